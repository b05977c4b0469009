/*
 * Untitled modal that spins an image without end, with an optional message, while work runs.
 * show() restarts the spin and clears the back-key flag. The dialog registers itself as its own
 * dismiss listener, so dismissals reach onDismiss, which reports causeBackPress=false unless
 * onBackPressed set the flag and reported true. An AsyncTask reference can be kept on the dialog
 * and is dropped on dismiss.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.util.AsyncTask;

import jp.linecorp.LINEMAPS.dev.R;

public class LineMapProgressDialog extends Dialog implements DialogInterface.OnDismissListener{
	private static final String TAG = LineMapProgressDialog.class.getSimpleName();
	
	private boolean fDismissCauseBackPress;
	
    /**
     * An instance field, so it has to be declared before listener, whose initializer reads it.
     */
    private LineMapProgressDialogEventListener nullListener = new LineMapProgressDialogEventListener() {
		@Override
		public void onDismiss(LineMapProgressDialog progressDialog, boolean causeBackPress) {
			//Nothing do
		}
	};

    private LineMapProgressDialogEventListener listener = nullListener;
	private ImageView fProgress;
	private TextView fMessageView;
	private Animation fRotateAnimation;
	private LinearLayout fLinearLayout;
	/**
	 * Held for the owner only; onDismiss clears it.
	 */
	private AsyncTask fAsyncTask;

	public LineMapProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.line_map_progress_dialog);
		fLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout_line_map_progress_dialog);
		fProgress = (ImageView) findViewById(R.id.ImageView_line_map_progress_dialog);
		fMessageView = (TextView) findViewById(R.id.TextView_line_map_progress_dialog_Message);

		initAnimation();
		setOnDismissListener(this);
	}
	
    public void setEventListener(LineMapProgressDialogEventListener listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = nullListener;
        }
    } 
	
	private void initAnimation() {
		// One full turn about the image's centre every 500 ms at constant speed, repeated without
		// end.
		fRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		fRotateAnimation.setInterpolator(new LinearInterpolator());
		fRotateAnimation.setRepeatCount(Animation.INFINITE);
		fRotateAnimation.setDuration(500);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag makes onDismiss skip its false report, so the listener hears only this true
		// one.
		fDismissCauseBackPress = true;
		listener.onDismiss(this, true);
	}
	
	public void setMessage(CharSequence msg) {
		fMessageView.setText(msg);
	}
	
	public void setMessage(int resId) {
		fMessageView.setText(resId);
	}
	
	/**
	 * Turns the dialog into a bare spinner: nothing dimmed behind it, no box background and no
	 * message.
	 */
	public void setTransparentBackground() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		fLinearLayout.setBackgroundResource(android.R.color.transparent);
		fMessageView.setVisibility(View.GONE);
	}
	
	public void show(CharSequence msg) {
		setMessage(msg);
		show();
	}
	
	public void show(int resId) {
		setMessage(resId);
		show();
	}
	
	@Override
	public void show() {
		// Resetting here keeps an earlier back-key dismissal from muting the next report.
		fDismissCauseBackPress = false;
		fProgress.startAnimation(fRotateAnimation);
		super.show();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(!fDismissCauseBackPress){ 
			listener.onDismiss(this, false);
		}
		fAsyncTask = null;
	}
	
	/**
	 * Stays true after a back-key dismissal until the next show().
	 */
	public boolean isDismissCauseBackPress(){
		return fDismissCauseBackPress;
	}

    public AsyncTask getAsyncTask() {
        return fAsyncTask;
    }

    public void setAsyncTask(AsyncTask at) {
        fAsyncTask = at;
    }
    
    public interface LineMapProgressDialogEventListener {
		void onDismiss(LineMapProgressDialog progressDialog, boolean causeBackPress);
	}
}
