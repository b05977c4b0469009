/*
 * A list row for a search result in route search, showing the title, the floor (optionally with a
 * zone) and the last category, plus an optional border line. The cell is itself the click listener
 * for two regions: the whole row reports onTapCell and the route-search area reports
 * onTapRightButton, each passing the cell so the receiver can read the bound model through
 * getModel. isShowZoneName sets a flag that setModel reads, so it must be called before setModel
 * to affect the floor text.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteSearchResultListContentViewCell extends RelativeLayout implements View.OnClickListener
{
	public static final String TAG = RouteSearchResultListContentViewCell.class.getSimpleName();
	
    public interface RouteSearchResultListContentViewCellEventListener
    {
        void onTapCell(RouteSearchResultListContentViewCell routeSearchResultListContentViewCell);

        void onTapRightButton(RouteSearchResultListContentViewCell routeSearchResultListContentViewCell);
    }

    private TextView fTileView;
    private TextView fFloorView;
    private TextView fCategoryView;
    private View fBorderView;
    /**
     * The result bound by setModel; it is null until then and is what getModel returns.
     */
    private LocalSearchModel fLocalSeachModel;

    private RouteSearchResultListContentViewCellEventListener fEventListener;
    
    /**
     * Set by isShowZoneName and read only when setModel builds the floor text.
     */
    private boolean fIsShowZoneName;

    public void setEventListener(RouteSearchResultListContentViewCellEventListener eventListener)
	{
		this.fEventListener = eventListener;
	}

	public RouteSearchResultListContentViewCell( Context context ) 
	{
		super(context);
		initContentView();
	}
	
   public RouteSearchResultListContentViewCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initContentView();
    }
	
	private void initContentView() {
		inflate(getContext(), R.layout.route_search_result_list_content_view_cell, this);
		// Both regions share this cell as their listener; onClick tells them apart by view id.
		findViewById(R.id.LinearLayout_RouteSearchResultListContentViewCell_cell).setOnClickListener(this);
		findViewById(R.id.LinearLayout_RouteSearchResultListContentViewCell_route_search).setOnClickListener(this);

		fTileView = (TextView)findViewById(R.id.TextView_RouteSearchResultListContentViewCell_title);
        fFloorView = (TextView)findViewById(R.id.TextView_RouteSearchResultListContentViewCell_floor);
        fCategoryView = (TextView)findViewById(R.id.TextView_RouteSearchResultListContentViewCell_category);
        fBorderView = findViewById(R.id.View_RouteSearchResultListContentViewCell_border);
	}
	
	public void setModel(LocalSearchModel localSeachModel, boolean isShowBorderLine)
	{
        if ( isShowBorderLine ) {
            this.fBorderView.setVisibility( View.VISIBLE );
        } else {
            this.fBorderView.setVisibility( View.GONE );
        }

		this.fLocalSeachModel = localSeachModel;
		this.fTileView.setText( this.fLocalSeachModel.title );
		
		if( this.fIsShowZoneName ) {
			// With the flag set, the floor text takes the second '^'-separated part of the zone,
			// so floor 3 with zone "Main^East" gives "3F East"; zone must then be non-null and
			// contain a '^'.
			this.fFloorView.setText( this.fLocalSeachModel.floor + "F " + this.fLocalSeachModel.zone.split("\\^")[1] );
		} else {
			this.fFloorView.setText( fLocalSeachModel.floor + "F" );
		}
		this.fCategoryView.setText(this.fLocalSeachModel.getLastCategory());
	}

	public LocalSearchModel getModel() {
		return fLocalSeachModel;
	}
	
	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so it must be set before a click arrives;
		// any other id is ignored.
		int id = v.getId();

		switch (id) {

		case R.id.LinearLayout_RouteSearchResultListContentViewCell_cell: 
			fEventListener.onTapCell(this);
			break;

		case R.id.LinearLayout_RouteSearchResultListContentViewCell_route_search:
			fEventListener.onTapRightButton(this);
			break;
		}
	}

	public void isShowZoneName(boolean isShowZone) {
		fIsShowZoneName = isShowZone;	
	}

}
