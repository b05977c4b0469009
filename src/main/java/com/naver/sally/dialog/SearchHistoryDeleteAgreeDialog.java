/*
 * Title-less confirmation dialog for clearing search history. The OK button deletes recent-search
 * records through RecentSearchDBManager, and both buttons close the dialog.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.sally.db.RecentSearchDBManager;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchHistoryDeleteAgreeDialog extends Dialog implements View.OnClickListener {
	public static final String TAG = SearchHistoryDeleteAgreeDialog.class.getSimpleName();
	
	public static interface SearchHistoryDeleteAgreeDialogEventListener {
		public void onConfirm(SearchHistoryDeleteAgreeDialog aDialog);
	}
	
	/**
	 * Empty default listener that setEventListener puts in place of null.
	 */
	private static final SearchHistoryDeleteAgreeDialogEventListener nullListener = new SearchHistoryDeleteAgreeDialogEventListener() {
		
		@Override
		public void onConfirm(SearchHistoryDeleteAgreeDialog aDialog)
		{
			
		}
	};
	
	private TextView fDeleteCancleTextView;
	private TextView fDeleteOkTextView;
	private SearchHistoryDeleteAgreeDialogEventListener fEventListener = nullListener;
	
	public SearchHistoryDeleteAgreeDialog(Context aContext)
	{
		super(aContext);
		initContentView();
	}
	
	public void setEventListener(SearchHistoryDeleteAgreeDialogEventListener aEventListener)
	{
		fEventListener = aEventListener == null ? nullListener : aEventListener;
	}
	
	private void initContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.search_history_delete_agree_dialog);

		fDeleteCancleTextView = (TextView) findViewById(R.id.TextView_search_history_delete_agree_cancle);
		fDeleteCancleTextView.setOnClickListener(this);
		fDeleteOkTextView = (TextView) findViewById(R.id.TextView_search_history_delete_agree_ok);
		fDeleteOkTextView.setOnClickListener(this);
		
		// Outside touches are ignored, so the deletion can happen only through the OK button.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.equals(fDeleteOkTextView)) {
			// The deletion runs on the click's thread before the dialog closes. What the null
			// argument selects is decided by RecentSearchDBManager.
			RecentSearchDBManager.getInstance().deleteRecentSearchModel(null);
		}
		dismiss();
	}
	
	/**
	 * Only delegates to Dialog.dismiss, with no extra steps.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
