/*
 * Modal cancel-or-confirm dialog with no title bar and a transparent window background. Each
 * button reports to the event listener with this dialog as the argument and then dismisses the
 * dialog.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteResultListSearchMyLocationDialog extends Dialog implements View.OnClickListener {
	public static final String TAG = RouteResultListSearchMyLocationDialog.class.getSimpleName();
	
	public static interface DialogEventListener {
		public void onCancel(RouteResultListSearchMyLocationDialog dialog);
		public void onConfirm(RouteResultListSearchMyLocationDialog dialog);
	}
	
	/**
	 * Empty default listener. The field starts with it and setEventListener puts it in place of
	 * null, so onClick can call the listener without checks.
	 */
	private static final DialogEventListener nullListener = new DialogEventListener() {
		
		@Override
		public void onConfirm(RouteResultListSearchMyLocationDialog dialog)
		{
			
		}
		
		@Override
		public void onCancel(RouteResultListSearchMyLocationDialog dialog)
		{
			
		}
	};
	
	private TextView fCancleTextView;
	private TextView fOkTextView;
	private DialogEventListener fEventListener = nullListener;
	
	public RouteResultListSearchMyLocationDialog(Context context) {
		super(context);
		initContentView();
	}
	
	public void setEventListener(DialogEventListener aEventListener) {
		fEventListener = aEventListener == null ? nullListener : aEventListener;
	}

	private void initContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.route_result_search_my_location_dialog);
		
		fCancleTextView = (TextView) findViewById(R.id.TextView_cancle);
		fCancleTextView.setOnClickListener(this);
		fOkTextView = (TextView) findViewById(R.id.TextView_ok);
		fOkTextView.setOnClickListener(this);
		
		// Touches outside do not close the dialog, so it ends through a button or a back press; a
		// back press calls neither listener method.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(fOkTextView)) {
			fEventListener.onConfirm(this);
		} else if (v.equals(fCancleTextView)) {
			fEventListener.onCancel(this);
		}
		// Dismissal comes after the callback for both buttons, so the listener sees the dialog
		// while it is still showing.
		dismiss();
	}
}
