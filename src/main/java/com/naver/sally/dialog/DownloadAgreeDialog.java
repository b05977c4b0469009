/*
 * Asks the user to agree to a data download, filling the message with a size hint when shown.
 * Agree reports onDownload and leaves the dialog open, so the listener decides when to close it.
 * Disagree closes it and reports onDismiss with false; back press reports onDismiss with true.
 * Outside touches do not close it.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class DownloadAgreeDialog extends Dialog implements View.OnClickListener
{

	/** The Constant TAG. */
	public static final String TAG = DownloadAgreeDialog.class.getSimpleName();

	private TextView fAgreeTextView;
	private TextView fDisAgreeTextView;
	private TextView fTextViewMessage;
	
	private DownloadAgreeDialogEventListener fEventListener = nullListener;
	
	/**
	 * Size in bytes, turned into text by getFormattedSize each time show() runs.
	 */
	private long fDataSizeHint;
	
	private static final DownloadAgreeDialogEventListener nullListener  = new DownloadAgreeDialogEventListener(){
		@Override
		public void onDownload(DownloadAgreeDialog dialog){
		}			
		@Override
		public void onDismiss(DownloadAgreeDialog dialog, boolean causeBackPressed){
		}
		
	};

	public interface DownloadAgreeDialogEventListener
	{
		public void onDownload(final DownloadAgreeDialog dialog);
		public void onDismiss(final DownloadAgreeDialog dialog, final boolean causeBackPressed);
	};
	
	public DownloadAgreeDialog(Context context)
	{
		super(context);
		initContentView();
	}

	public void setEventListener(
			final DownloadAgreeDialogEventListener eventListener)
	{
		// Passing null restores the no-op listener.
		fEventListener = eventListener == null ? nullListener : eventListener;
	}

	private void initContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.data_download_agree_dialog);
		
		fTextViewMessage = (TextView) findViewById(R.id.TextView_data_download_agree_dialog_message);
		fAgreeTextView = (TextView)findViewById(R.id.TextView_data_download_agree);
		fAgreeTextView.setOnClickListener(this);
		fDisAgreeTextView = (TextView)findViewById(R.id.TextView_data_download_disagree);
		fDisAgreeTextView.setOnClickListener(this);
		
		setCanceledOnTouchOutside(false);
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		fEventListener.onDismiss(this, true);
	}

	@Override
	public void onClick(View view)
	{
		if(view.equals(fAgreeTextView))
		{
			// The dialog stays open here; closing it is left to the listener.
			fEventListener.onDownload(this);		
		}
		else if(view.equals(fDisAgreeTextView))
		{
			// Closes before notifying, so the listener sees a dialog that is already dismissed.
			dismiss();
			fEventListener.onDismiss(this, false);
		}
	}

	public void setDataSizeHint(long size) {
		fDataSizeHint = size;
	}
	
	private String getFormattedSize()
	{
		// Long division happens before the double conversion, so the fraction is dropped, e.g.
		// 1,500 bytes gives 1.0.
		final double sizeInKb = fDataSizeHint / 1024;	
		String retVal;
		
		// display in KB
		if (sizeInKb < 1024)
		{			
			// Only negative hints keep the double form, e.g. -2048 bytes prints -2.0KB; others
			// print whole KB, e.g. 500,000 bytes prints 488KB.
			if (sizeInKb < 0)
				retVal = sizeInKb + "KB";			
			else 
				retVal = (int)sizeInKb + "KB";			
		}
		else
		{		
			// Rounds down to whole MB, e.g. 1,572,864 bytes is 1536 KB and prints 1MB.
			final long sizeInMb = (long) (sizeInKb / 1024);
			retVal = sizeInMb + "MB";
		}
		
		return retVal;
	}
	
	@Override
	public void show()
	{
		try
		{		
			// Any exception while formatting is ignored and the dialog still shows, keeping the
			// message it already had.
			fTextViewMessage.setText(getContext().getString(R.string.popup_download, getFormattedSize()));
		}
		catch(Exception e) {}
		
		super.show();
	}

}
