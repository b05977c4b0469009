/*
 * Shows a no-title dialog with two text options about Wi-Fi control and reports when either is
 * tapped. show colors the two options according to whether the stored Wi-Fi control value is 1.
 * Tapping the off option stores 2 first. Tapping either option then calls onConfirm with this
 * dialog and dismisses it, so the listener already sees the updated preference while the dialog is
 * still showing.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.sally.preference.LineMapPreferences;

import jp.linecorp.LINEMAPS.dev.R;

public class WifiAutoRunAgreeDialog extends Dialog implements
        android.view.View.OnClickListener {

    public static final String TAG = WifiAutoRunAgreeDialog.class.getSimpleName();
    
    public interface WifiAutoRunAgreeDialogEventListener {
        void onConfirm(WifiAutoRunAgreeDialog dialog);
    }

    /**
     * No-op default so onClick can always call the listener; setEventListener maps null back to
     * it.
     */
    private static final WifiAutoRunAgreeDialogEventListener nullListener = 
            new WifiAutoRunAgreeDialogEventListener() {
        @Override
        public void onConfirm(WifiAutoRunAgreeDialog dialog) {
        }
    };

    private WifiAutoRunAgreeDialogEventListener fEventListener = nullListener;
    
    private TextView 
        fTextViewWifiCancle, 
        fTextViewWifiOff;

    public WifiAutoRunAgreeDialog(Context context) {
        super(context);

        initContentView();
    }

    public void setEventListener(WifiAutoRunAgreeDialogEventListener eventListener) {
        fEventListener = eventListener == null ? nullListener : eventListener;
    }
    
    private void initContentView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.wifi_auto_run_agree_dialog);

        fTextViewWifiOff = (TextView)findViewById(R.id.TextView_wifi_auto_run_agree_dialog_off);
        fTextViewWifiOff.setOnClickListener(this);
        fTextViewWifiCancle = (TextView)findViewById(R.id.TextView_wifi_auto_run_agree_dialog_cancle);
        fTextViewWifiCancle.setOnClickListener(this);

        // Outside taps can't close the dialog, so it only closes through one of the two options or
        // Back, and Back skips onConfirm.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // The cancel option, or any other view, leaves the preference untouched and only confirms.
        if (v.equals(fTextViewWifiOff)) {
            LineMapPreferences.setWifiControlAllow(2);
        }

        fEventListener.onConfirm(this);
        this.dismiss();
    }

    @Override
    public void show() {
        // The colors are recomputed from preferences on every show. A stored 1 gives the cancel
        // option the first color, while any other value, including 0 or 2, gives that color to the
        // off option.
        super.show();

        // highlight the option matching the current Wi-Fi control setting
        if (LineMapPreferences.getWifiControlAllow() == 1) {
            fTextViewWifiCancle.setTextColor(0xFF4188F0);
            fTextViewWifiOff.setTextColor(0xFF838592);
        }
        else {
            fTextViewWifiCancle.setTextColor(0xFF838592);
            fTextViewWifiOff.setTextColor(0xFF4188F0);
        }
    }

}
