/*
 * Shows a no-title consent dialog with two checkboxes, one for location use and one for Wi-Fi
 * control, and records the answer when it closes. Closing through the confirm row writes 1 for a
 * checked box and 2 for an unchecked one into LineMapPreferences. It then calls onAgree or
 * onDisagree based only on the location box. Closing through Back keeps any stored nonzero answer,
 * turns stored zeros into 2 and calls onDisagree. The flag set in onBackPressed is what dismiss
 * reads to choose between these paths, so it has to be set before the superclass closes the
 * dialog.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.preference.LineMapPreferences;

import jp.linecorp.LINEMAPS.dev.R;

public class UserLocationAgreeUnderJellyBeanDialog extends Dialog implements
        android.view.View.OnClickListener {

    public static final String TAG = UserLocationAgreeUnderJellyBeanDialog.class.getSimpleName();
    
    /**
     * No-op listener used whenever none is given, so dismiss can call the listener without a null
     * check.
     */
    private static final UserAgreeEventListener nullListener = 
            new UserAgreeEventListener() {
        @Override
        public void onAgree() {
        }
        @Override
        public void onDisagree() {
        }
    };

    private UserAgreeEventListener fEventListener = nullListener;
    
    private CheckBox 
        fLocationAgreeCheckBox,
        fWifiControlAgreeCheckBox;

    private LinearLayout fLinearLayoutConfirm;

    /**
     * Set by onBackPressed and read by dismiss to pick the back-press branch over the checkbox
     * branch.
     */
    private boolean fDismissCauseBackPress;
    
    public UserLocationAgreeUnderJellyBeanDialog(Context context) {
        super(context);

        initContentView();
    }

    public void setEventListener(UserAgreeEventListener eventListener) {
        fEventListener = eventListener == null ? nullListener : eventListener;
    }

    private void initContentView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.user_agree_dialog);

        fLocationAgreeCheckBox = (CheckBox)findViewById(R.id.CheckBox_user_agree_dialog_AgreeLocation);
        fWifiControlAgreeCheckBox = (CheckBox)findViewById(R.id.CheckBox_user_agree_dialog_AgreeWifiControl);
        
        fLinearLayoutConfirm = (LinearLayout)findViewById(R.id.LinearLayout_user_agree_dialog_confirm);
        fLinearLayoutConfirm.setOnClickListener(this);
        
        // Outside taps can't close the dialog, so the confirm row and Back are the ways the user
        // reaches the recording logic in dismiss.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (fDismissCauseBackPress) {
            // Only a stored 0 is replaced, so a 1 or 2 saved earlier survives a back press.
            if (LineMapPreferences.getLocationServiceAllow() == 0) {
                LineMapPreferences.setLocationServiceAllow(2);
            }
            if (LineMapPreferences.getWifiControlAllow() == 0) {
                LineMapPreferences.setWifiControlAllow(2);
            }
            fEventListener.onDisagree();
        }
        else {
            // Example: location checked and Wi-Fi unchecked stores 1 and 2, then calls onAgree
            // because only the location box decides the callback.
            int allow = fLocationAgreeCheckBox.isChecked() ? 1 : 2;
            LineMapPreferences.setLocationServiceAllow(allow);

            allow = fWifiControlAgreeCheckBox.isChecked() ? 1 : 2;
            LineMapPreferences.setWifiControlAllow(allow);

            if (fLocationAgreeCheckBox.isChecked()) {
                fEventListener.onAgree();
            }
            else {
                fEventListener.onDisagree();
            }
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        fDismissCauseBackPress = true;
        // The superclass cancels the dialog, which ends in dismiss with the flag already true.
        super.onBackPressed();
    }

}
