/*
 * Anchored popup that shows a message with a close icon, sliding in from the top of its anchor and
 * back out to it. Callers build it against an anchor view, may call setPassTouchEvent, then call
 * show(msg); AnchorDialog places and animates it.
 */
package com.naver.sally.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class ExceptionMessageDialog extends AnchorDialog implements View.OnClickListener {
	
	private TextView fTextViewMessage;
	private ImageView fImageViewClose;

	public ExceptionMessageDialog(Context context, View anchorView) {
		super(context, anchorView);
		initContentView();
		setAnchorAlign(268501248);
		setShowingAnimation(AnimationUtils.loadAnimation(context, R.anim.push_from_top));
        setHidingAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_to_top));
        // Shifts the popup up by 1 dp; initMargin removes this offset.
        setMargin(0, UIUtil.pxFromDp(-1), 0, 0);
	}
	
	public void initMargin(){
		setMargin(0, 0, 0, 0);
	}

	private void initContentView() {
		setContentView(R.layout.route_popup_view_bad_signal);
		fTextViewMessage = (TextView) findViewById(R.id.TextView_route_popup_view_message);
		fImageViewClose = (ImageView) findViewById(R.id.ImageView_close);
		fImageViewClose.setOnClickListener(this);
	}
	
	/**
	 * A null message keeps whatever text was set before.
	 */
	public void show(String msg) {
		if (msg != null) {
			fTextViewMessage.setText(msg);
		}
		show();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(fImageViewClose)) {
			dismiss();
		}
	}
	
	/**
	 * FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it while the
	 * popup stays up; the listener is then registered for its dismiss events.
	 */
	public void setPassTouchEvent(AnchorDialogEventListener listener){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		setEventListener(listener);
	}
	

}
