/*
 * Shows an untitled dialog with a single confirm button; clicking it reports onConfirm with this
 * dialog, then closes it. Outside touches do not close it, and back press uses the plain Dialog
 * behaviour without calling the listener.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class AskWifiOnDialog extends Dialog implements
		View.OnClickListener
{

	/** The Constant TAG. */
	public static final String TAG = AskWifiOnDialog.class
			.getSimpleName();

	private TextView fConfirmTextView;

	private AskWifiOnDialogEventListener fEventListener = nullListener;
	
	private static final AskWifiOnDialogEventListener nullListener  = new AskWifiOnDialogEventListener(){
		@Override
		public void onConfirm(AskWifiOnDialog dialog){
		}			
	};

	public interface AskWifiOnDialogEventListener
	{
		public void onConfirm(AskWifiOnDialog dialog);
	};
	
	public AskWifiOnDialog(Context context)
	{
		super(context);
		initContentView();
	}

	public void setEventListener(
			final AskWifiOnDialogEventListener eventListener)
	{
		// Passing null restores the no-op listener.
		fEventListener = eventListener == null ? nullListener : eventListener;
	}

	private void initContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.ask_wifi_on_dialog);
		
		fConfirmTextView = (TextView) findViewById(R.id.TextView_ask_wifi_on_dialog_confirm);
		fConfirmTextView.setOnClickListener(this);
		
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view)
	{
		// The listener runs before the dialog closes, so it still receives a showing dialog.
		if(view.equals(fConfirmTextView))
		{
			fEventListener.onConfirm(this);		
			super.dismiss();
		}
	}

}
