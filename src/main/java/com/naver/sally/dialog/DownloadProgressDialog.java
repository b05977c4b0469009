/*
 * Shows an untitled, borderless modal that draws a download percentage with up to three digit
 * images and has a cancel button. The owner sets a listener, calls show() (which resets the digits
 * to a lone 0), then calls progress() as the download advances. Dismissal goes to
 * DownloadProgressDialogEventListener.onDismiss, whose causeBackPress tells back-key dismissal
 * apart from the rest. The fInBackPress and fDismissCauseBackPress flags keep the back-key path
 * from also sending a false report. An AsyncTask reference can be kept on the dialog and is
 * cleared in onDismiss.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class DownloadProgressDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
	public static final String TAG = DownloadProgressDialog.class.getSimpleName();

	/**
	 * Never null: it starts at nullListener and falls back to it, so callbacks are called without
	 * null checks.
	 */
	private DownloadProgressDialogEventListener fEventListener = nullListener;
	/**
	 * Set after a back-key dismissal so onDismiss(DialogInterface) skips its own false report;
	 * onDismiss clears it again.
	 */
	private boolean fDismissCauseBackPress;
	/**
	 * True only while super.onBackPressed() runs, which dismisses through the overridden
	 * dismiss(); it keeps that call from reporting causeBackPress=false before onBackPressed
	 * reports true.
	 */
	private boolean fInBackPress;

	private LinearLayout fLinearLayout;
	private ImageView fImageViewFirstDigit;
	private ImageView fImageViewSecondDigit;
	private ImageView fImageViewThirdDigit;
	private TextView fCancleTextView;
    /**
     * Held only so the owner can fetch it again; this class neither runs nor cancels it, and
     * onDismiss clears it.
     */
    private AsyncTask fAsyncTask;

	private static final DownloadProgressDialogEventListener nullListener = new DownloadProgressDialogEventListener() {
		public void onDismiss(DownloadProgressDialog downloadProgressDialog, boolean causeBackPress) {
			// Do nothing
		}

		@Override
		public void onCancle() {
			// Do nothing
		}
	};

	public DownloadProgressDialog(Context context) {
		super(context);
		initContentView();
	}
	
	public void setEventListener(DownloadProgressDialogEventListener eventListener) {
		if (eventListener == null) {
			fEventListener = nullListener;
		} else {
			fEventListener = eventListener;
		}
	}

	// //////////////// Initialization ////////////////
	private void initContentView() {
		// The title feature must be requested before setContentView, and the transparent window
		// background leaves only the layout's own drawing visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.download_progress_dialog);

		fLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout_download_progress_dialog_digit_area);
		
		fImageViewFirstDigit = (ImageView) findViewById(R.id.ImageView_download_progress_dialog_digit1);
		fImageViewSecondDigit = (ImageView) findViewById(R.id.ImageView_download_progress_dialog_digit2);
		fImageViewThirdDigit = (ImageView) findViewById(R.id.ImageView_download_progress_dialog_digit3);
		
		fCancleTextView = (TextView) findViewById(R.id.TextView_download_progress_dialog_cancle);
		fCancleTextView.setOnClickListener(this);
		// Outside touches are ignored.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		initProgressImageView();
		super.show();
	}
	
	/**
	 * The images are preloaded as 1, 0, 0, so reaching 100 only needs the hidden views made
	 * visible; the first two stay invisible until progress needs them.
	 */
	private void initProgressImageView() {
		fImageViewFirstDigit.setImageResource(getMatchImageResourceId(1));
		fImageViewFirstDigit.setVisibility(View.INVISIBLE);
		fImageViewSecondDigit.setImageResource(getMatchImageResourceId(0));
		fImageViewSecondDigit.setVisibility(View.INVISIBLE);
		fImageViewThirdDigit.setImageResource(getMatchImageResourceId(0));
	}
	
	/**
	 * Any value of 100 or more shows 1-0-0, 0 to 9 changes only the last image, and 10 to 99 is
	 * split into tens and units, e.g. 42 puts 4 in the second view and 2 in the third. A view made
	 * visible stays visible until the next show().
	 */
	public void progress(int percent) {
		// three digits
		if(percent > 99){
			fImageViewFirstDigit.setVisibility(View.VISIBLE);
			fImageViewFirstDigit.setImageResource(getMatchImageResourceId(1));
			fImageViewSecondDigit.setImageResource(getMatchImageResourceId(0));
			fImageViewThirdDigit.setImageResource(getMatchImageResourceId(0));			
			fLinearLayout.requestLayout();
		}else if(percent < 10){ // one digit
			fImageViewThirdDigit.setImageResource(getMatchImageResourceId(percent));
		}else{  // two digits
			fImageViewSecondDigit.setVisibility(View.VISIBLE);
			fImageViewSecondDigit.setImageResource(getMatchImageResourceId(percent / 10));
			fImageViewThirdDigit.setImageResource(getMatchImageResourceId(percent % 10));
		}
	}

	/**
	 * Builds the drawable name from the digit and resolves it at runtime, e.g. 7 becomes
	 * indoormap_popup_img_number_7, so each digit needs a drawable with that name.
	 */
	private int getMatchImageResourceId(int digit) {
		Context context = getContext();
		Resources res = context.getResources();
		String drawableName = String.format("indoormap_popup_img_number_%d", digit);
		return UIUtil.getIdentifier(res, drawableName, "drawable");
	}

	/**
	 * Order matters: when the dialog is cancelable, super.onBackPressed() cancels and so calls the
	 * overridden dismiss() while fInBackPress is set. That call stays silent, and the listener
	 * then hears onDismiss(this, true).
	 */
	@Override
	public void onBackPressed() {
		fInBackPress = true;
		super.onBackPressed();
		fInBackPress = false;
		fEventListener.onDismiss(this, true);
		fDismissCauseBackPress = true;
	}

	@Override
	public void onClick(View v) {
		// The listener gets onDismiss(this, false) from dismiss() first and onCancle second.
		if(v.equals(fCancleTextView)){
			dismiss();
			fEventListener.onCancle();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Skips the false report when the back key already reported true, then resets the flag and
		// drops the task reference for the next use.
		if (!fDismissCauseBackPress) { 
			fEventListener.onDismiss(this, false);
		}
		fDismissCauseBackPress = false;		
        fAsyncTask = null;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (!fInBackPress) {
			fEventListener.onDismiss(this, false);
		}
	}

    public AsyncTask getAsyncTask() {
        return fAsyncTask;
    }

    public void setAsyncTask(AsyncTask at) {
        fAsyncTask = at;
    }

	/**
	 * Callbacks for dismissal and the cancel button; setEventListener replaces a null listener
	 * with a no-op one.
	 */
	public interface DownloadProgressDialogEventListener {
		void onDismiss(DownloadProgressDialog downloadProgressDialog, boolean causeBackPress);

		void onCancle();
	}

}
