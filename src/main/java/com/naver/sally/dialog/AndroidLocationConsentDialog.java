/*
 * Shows a fixed-layout, untitled location-consent dialog with a message and cancel and setting
 * buttons. Title and option text show only after their setters run. Either button forwards to the
 * listener and then closes the dialog; back press closes it and reports onCancle.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class AndroidLocationConsentDialog extends Dialog implements
		View.OnClickListener
{

	/** The Constant TAG. */
	public static final String TAG = AndroidLocationConsentDialog.class
			.getSimpleName();

	
	private TextView fTextViewTitle;
	private View fViewTitleBottomLine;
	private TextView fMessageTextView;
	private TextView fMessageOptionTextView;
	private TextView fCancleTextView;
	private TextView fSettingTextView;

	/**
	 * Starts as the shared no-op listener, so callbacks never need a null check.
	 */
	private AndroidLocationConsentDialogEventListener fEventListener = nullListener;
	
	private static final AndroidLocationConsentDialogEventListener nullListener  = new AndroidLocationConsentDialogEventListener(){
		@Override
		public void onCancle(){
		}			
		@Override
		public void onSetting(){
		}
		
	};

	public interface AndroidLocationConsentDialogEventListener
	{
		public void onCancle();
		public void onSetting();
	};
	
	public AndroidLocationConsentDialog(Context context)
	{
		super(context);
		initContentView();
	}

	public void setEventListener(
			final AndroidLocationConsentDialogEventListener eventListener)
	{
		// Passing null restores the no-op listener.
		fEventListener = eventListener == null ? nullListener : eventListener;
	}

	private void initContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Runs after requestWindowFeature, which has to come before content is set.
		setContentView(R.layout.android_location_consent_dialog);
		
		fTextViewTitle = (TextView) findViewById(R.id.TextView_android_location_consent_dialog_title);
		fViewTitleBottomLine = findViewById(R.id.View_android_location_consent_dialog_title_bottom_line);
		fMessageTextView = (TextView) findViewById(R.id.TextView_android_location_consent_dialog_message);
		fMessageOptionTextView = (TextView) findViewById(R.id.TextView_android_location_consent_dialog_message_option);
		fCancleTextView = (TextView)findViewById(R.id.TextView_android_location_consent_cancle);
		fCancleTextView.setOnClickListener(this);
		fSettingTextView = (TextView)findViewById(R.id.TextView_android_location_consent_setting);
		fSettingTextView.setOnClickListener(this);
		
		// Touches outside do not close it; a button or back press must be used.
		setCanceledOnTouchOutside(false);
	}
	
	public void setMessageOption(String sMsgOption)
	{
		fMessageOptionTextView.setText(sMsgOption);
		fMessageOptionTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * The title and its divider line are made visible together.
	 */
	public void setMessageTitle(String sTitle)
	{
		fTextViewTitle.setText(sTitle);
		fTextViewTitle.setVisibility(View.VISIBLE);
		fViewTitleBottomLine.setVisibility(View.VISIBLE);
	}
	
	public void setMessage(String sMsg)
	{
		// A null message keeps the text from the layout.
		if(sMsg != null)
			fMessageTextView.setText(sMsg);
	}

	@Override
	public void onClick(View view)
	{
		if(view.equals(fSettingTextView))
			fEventListener.onSetting();
		else if(view.equals(fCancleTextView))
			fEventListener.onCancle();
		// Closes after either button, once the listener has been called.
		super.dismiss();
	}
	
	@Override
	public void onBackPressed()
	{
		// Closes first, then reports it as a cancel.
		super.onBackPressed();
		fEventListener.onCancle();
	}
	

}
