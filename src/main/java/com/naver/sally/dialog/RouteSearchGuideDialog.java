/*
 * Guide overlay anchored to a view that pushes in from the top and pops back out. A tap on the
 * close icon or on the root layout, or a back press, dismisses it and then calls the listener's
 * onGuideDismiss.
 */
package com.naver.sally.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteSearchGuideDialog extends AnchorDialog implements View.OnClickListener {

	public static interface OnRouteSearchGuideDialogListener {
		public void onGuideDismiss();
	}
	
	private RelativeLayout fRootView;
	private ImageView fImageViewClose;
	private OnRouteSearchGuideDialogListener fListener;
	
	public RouteSearchGuideDialog(Context aContext, View aAnchorView)
	{
		super(aContext, aAnchorView);
		initContentView();
				
		// alignment flags interpreted by AnchorDialog
		setAnchorAlign(268500993);		
		
		setShowingAnimation(AnimationUtils.loadAnimation(aContext, R.anim.push_from_top));
		setHidingAnimation(AnimationUtils.loadAnimation(aContext, R.anim.pop_to_top));		
		
		setMargin(0, UIUtil.pxFromDp(-1.0f), 0, 0);
		
		// The root lookup must follow initContentView, because findViewById needs the layout to be
		// set first.
		fRootView = (RelativeLayout)findViewById(R.id.RelativeLayout_RouteSearchGuideDialog_root);
		fRootView.setOnClickListener(this);
	}
	
	private void initContentView()
	{
		setContentView(R.layout.route_search_guide_dialog);
		
		fImageViewClose = (ImageView) findViewById(R.id.ImageView_RouteSearchGuideDialog_close);
		fImageViewClose.setOnClickListener(this);
	}
	
	@Override
    public void onClick(View v)
    {		
		// Both the close icon and the whole root area act as close targets; any other click does
		// nothing.
		if (v.equals(fImageViewClose) || v.equals(fRootView)) {
			dismiss();
			fListener.onGuideDismiss();
		}
    }
	
	/**
	 * A back press is routed through onClick with the root view instead of the default handling,
	 * so it also notifies the listener.
	 */
	@Override
    public void onBackPressed()
    {
		onClick(fRootView);
    }
	
	/**
	 * Must be called before any close, because onClick calls the listener without a null check.
	 */
	public void setEventListener(OnRouteSearchGuideDialogListener aListener)
	{
		fListener = aListener;
	}
}
