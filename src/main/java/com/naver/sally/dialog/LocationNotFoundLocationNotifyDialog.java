/*
 * Untitled notice with two buttons: confirm only closes it, while go-to-map calls the listener's
 * goToMapClick first and then closes it. Outside touches are ignored; closing it with the back key
 * notifies no listener.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class LocationNotFoundLocationNotifyDialog extends Dialog implements View.OnClickListener {

	public static final String TAG = LocationNotFoundLocationNotifyDialog.class.getSimpleName();
	private TextView fTextViewConfirm;
	private View fGoToMap;
    /**
     * Never null: it starts at and falls back to a no-op listener.
     */
    private NotFoundLocationNotifyDialogEventListener fEventListener = nullListener;

    public interface NotFoundLocationNotifyDialogEventListener {
        void goToMapClick();
    }

    private static final NotFoundLocationNotifyDialogEventListener nullListener = new NotFoundLocationNotifyDialogEventListener() {
        @Override
        public void goToMapClick() {
            // Do nothing
        }
    };

    public LocationNotFoundLocationNotifyDialog(Context context) {
        super(context);
        initContentView();
    }
    
    public void setEventListener(NotFoundLocationNotifyDialogEventListener eventListener) {
        fEventListener = eventListener == null ? nullListener : eventListener;
    }

	private void initContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.location_not_found_location_notify_dialog);
		fTextViewConfirm = (TextView) findViewById(R.id.TextView_not_found_location_notify_dialog_confirm);
		fGoToMap = findViewById(R.id.LinearLayout_not_found_location_notify_dialog_go_map);
		setCanceledOnTouchOutside(false);

		fTextViewConfirm.setOnClickListener(this);
		fGoToMap.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views with other ids are ignored.
		switch (v.getId()) {
		case R.id.TextView_not_found_location_notify_dialog_confirm:
			super.dismiss();
			break;
		case R.id.LinearLayout_not_found_location_notify_dialog_go_map:
			// The listener runs before the dialog closes, so the dialog is still showing during
			// the call.
			fEventListener.goToMapClick();
			super.dismiss();
			break;

		}
	}
}
