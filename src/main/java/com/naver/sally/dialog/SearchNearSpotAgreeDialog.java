/*
 * Title-less prompt asking whether to search nearby spots. The near button calls onSearchNearSpot,
 * and either button closes the dialog.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchNearSpotAgreeDialog extends Dialog implements View.OnClickListener {
	public static final String TAG = SearchNearSpotAgreeDialog.class.getSimpleName();
	
	public static interface SearchNearSpotAgreeDialogEventListener {
		public void onCancle();
		public void onSearchNearSpot();
	}
	
	/**
	 * No-op default that the field starts with and that setEventListener falls back to for null,
	 * so fEventListener is never null.
	 */
	private static final SearchNearSpotAgreeDialogEventListener nullListener = new SearchNearSpotAgreeDialogEventListener() {
		
		@Override
		public void onSearchNearSpot()
		{
			
		}
		
		@Override
		public void onCancle()
		{
			
		}		
	};
	
	private TextView fCancleTextView;
	private TextView fNearTextView;	
	private SearchNearSpotAgreeDialogEventListener fEventListener = nullListener;
	
	public SearchNearSpotAgreeDialog(Context aContext)
	{
		super(aContext);
		initContentView();
	}
	
	public void setEventListener(SearchNearSpotAgreeDialogEventListener aEventListener)
	{
		fEventListener = aEventListener == null ? nullListener : aEventListener;
	}
	
	private void initContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.search_near_spot_agree_dialog);
		
		fCancleTextView = (TextView) findViewById(R.id.TextView_search_near_spot_agree_dialog_cancle);
		fCancleTextView.setOnClickListener(this);		
		fNearTextView = (TextView) findViewById(R.id.TextView_search_near_spot_agree_dialog_near);
		fNearTextView.setOnClickListener(this);		
		
		// Outside touches are ignored, so only the two buttons or a back press can close it.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the near button notifies the listener; a cancel tap just closes the dialog without
		// calling onCancle.
		if (v.equals(fNearTextView)) {
			fEventListener.onSearchNearSpot();
		}		
		// Closes through Dialog.dismiss via super.
		super.dismiss();
	}	
}
