/*
 * Shows an untitled confirm/cancel dialog whose title and option line stay hidden until their
 * setters are called. Either button reports to the listener and then closes the dialog; back press
 * closes it and reports onCancle. Outside touches do not close it.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class ConfirmDialog extends Dialog implements
		View.OnClickListener
{

	/** The Constant TAG. */
	public static final String TAG = ConfirmDialog.class
			.getSimpleName();

	
	private TextView fTextViewTitle;
	private View fViewTitleBottomLine;
	private TextView fMessageTextView;
	private TextView fMessageOptionTextView;
	private TextView fCancleTextView;
	private TextView fConfirmTextView;

	/**
	 * Starts as the shared no-op listener, so clicks never need a null check.
	 */
	private ConfirmDialogEventListener fEventListener = nullListener;
	
	private static final ConfirmDialogEventListener nullListener  = new ConfirmDialogEventListener(){
		@Override
		public void onCancle(){
		}			
		@Override
		public void onConfirm(){
		}
		
	};

	public interface ConfirmDialogEventListener
	{
		public void onCancle();
		public void onConfirm();
	};
	
	public ConfirmDialog(Context context)
	{
		super(context);
		initContentView();
	}

	public void setEventListener(
			final ConfirmDialogEventListener eventListener)
	{
		// Passing null restores the no-op listener.
		fEventListener = eventListener == null ? nullListener : eventListener;
	}

	private void initContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Runs after requestWindowFeature, which has to come before content is set.
		setContentView(R.layout.confirm_dialog);
		
		fTextViewTitle = (TextView) findViewById(R.id.title);
		fViewTitleBottomLine = findViewById(R.id.title_bottom_line);
		fMessageTextView = (TextView) findViewById(R.id.message);
		fMessageOptionTextView = (TextView) findViewById(R.id.message_option);
		fCancleTextView = (TextView)findViewById(R.id.cancel);
		fCancleTextView.setOnClickListener(this);
		fConfirmTextView = (TextView)findViewById(R.id.confirm);
		fConfirmTextView.setOnClickListener(this);
		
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
		if(view.equals(fConfirmTextView))
			fEventListener.onConfirm();		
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
