/*
 * Asks the user to agree to location use, with a checkbox that is checked again each time the
 * dialog shows. On dismissal it writes the decision to LineMapPreferences and informs the
 * UserAgreeEventListener. A back press counts as disagreement. A confirm tap stores allowed or
 * denied from the checkbox, and when allowed it may first go through WifiUtil's scan-always step
 * before onAgree.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.naver.sally.activity.BaseActivity;
import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.location.WifiUtil;
import com.naver.sally.preference.LineMapPreferences;

import jp.linecorp.LINEMAPS.dev.R;

public class UserLocationAgreeDialog extends Dialog implements android.view.View.OnClickListener {	
	public interface UserLocationAgreeDialogEventListener {
		public void onConfirm(UserLocationAgreeDialog aDialog);
	}
	
	/**
	 * No-op listener that setEventListener puts in place of null.
	 */
	private static final UserAgreeEventListener nullListener = new UserAgreeEventListener() {
		@Override
		public void onAgree()  { }		
		@Override
		public void onDisagree() { }
	};
	
	private CheckBox 	fLocationAgreeCheckBox;
	private LinearLayout fLinearLayoutConfirm;		
	private BaseActivity fBaseActivity;
	private UserAgreeEventListener fEventListener;
	/**
	 * Set by onBackPressed before the dismissal it triggers, so dismiss can tell a back press from
	 * a confirm tap.
	 */
	private boolean fDismissCauseBackPress;
	
	public UserLocationAgreeDialog(BaseActivity aActivity)
	{
		super(aActivity);
		
		fBaseActivity = aActivity;
		
		initContentView();
	}
	
	private void initContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.user_location_agree_dialog);
		
		fLocationAgreeCheckBox = (CheckBox) findViewById(R.id.CheckBox_user_location_agree_dialog);
		fLinearLayoutConfirm = (LinearLayout) findViewById(R.id.LinearLayout_user_location_agree_dialog_Confirm);
		fLinearLayoutConfirm.setOnClickListener(this);
		
		setCanceledOnTouchOutside(false);
	}
	
	public void setEventListener(UserAgreeEventListener aEventListener)
	{
		fEventListener = aEventListener == null ? nullListener : aEventListener;
	}
	
	public void show()
	{
		// The checkbox is reset to checked on every show, so agreement is the default each time.
		fLocationAgreeCheckBox.setChecked(true);
		
		super.show();
	}
	
	public void dismiss()
	{
		super.dismiss();
		
		// location service allow values: 0 undecided, 1 allowed, 2 denied
		if (fDismissCauseBackPress) {
			// A back press turns only an undecided value (0) into denied (2); an earlier 1 or 2 is
			// kept.
			if (LineMapPreferences.getLocationServiceAllow() == 0) {
				LineMapPreferences.setLocationServiceAllow(2);
			}
			fEventListener.onDisagree();			
		} else {
			// On confirm the checkbox decides: checked stores 1 and unchecked stores 2.
			LineMapPreferences.setLocationServiceAllow(fLocationAgreeCheckBox.isChecked() ? 1 : 2);
			if (fLocationAgreeCheckBox.isChecked()) {
				// When Wi-Fi scanning is not always available, onAgree moves into the Runnable
				// handed to WifiUtil.onScanAlwaysAvailable, and whether and when it runs depends
				// on that call.
				if (!WifiUtil.isScanAlwaysAvailable(fBaseActivity)) {
					WifiUtil.onScanAlwaysAvailable(fBaseActivity, new Runnable(){

						@Override
						public void run()
						{
							fEventListener.onAgree();
						}
					});
				} else {
					fEventListener.onAgree();
				}
			} else {
				fEventListener.onDisagree();
			}
		}
		
	}
	
	@Override
    public void onBackPressed()
    {
		// The flag is set before super.onBackPressed, which for a cancelable dialog leads to
		// dismiss, where the flag is read.
		fDismissCauseBackPress = true;
		super.onBackPressed();
    }

	/**
	 * The confirm layout is the only view wired to this listener, so every click here is a
	 * confirmation.
	 */
	@Override
	public void onClick(View v)
	{
		dismiss();
	}
}
