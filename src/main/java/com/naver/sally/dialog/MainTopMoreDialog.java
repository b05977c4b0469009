/*
 * Small popup anchored to a view that fades in and out and holds a single settings entry; tapping
 * that entry opens MainSettingActivity from the dialog's context.
 */
package com.naver.sally.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.naver.sally.activity.MainSettingActivity;
import com.naver.sally.ga.GA;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class MainTopMoreDialog extends AnchorDialog implements android.view.View.OnClickListener {

	private TextView fTextViewSetting;

	public MainTopMoreDialog(Context aContext, View anchorView)
	{
		super(aContext, anchorView);
		
		// alignment flags interpreted by AnchorDialog
		setAnchorAlign(268435457);
		
		setShowingAnimation(AnimationUtils.loadAnimation(aContext, R.anim.fade_in));
		setHidingAnimation(AnimationUtils.loadAnimation(aContext, R.anim.fade_out));
		
		setMargin(0, UIUtil.pxFromDp(5), UIUtil.pxFromDp(5), 0);
		
		initContentView();
	}
	
	private void initContentView()
	{
		setContentView(R.layout.main_top_more_view);
		
		fTextViewSetting = (TextView) findViewById(R.id.TextView_main_top_more_view_setting);
		fTextViewSetting.setOnClickListener(this);
	}
	
	@Override
    public void onClick(View v)
    {		
		// Every click closes the popup first, so any tap inside it dismisses it; only a tap on the
		// settings entry also starts the settings screen.
		dismiss(false);
		
		if (v.equals(fTextViewSetting)) {
			GA.sendEvent("Main", "more_setting");
			Intent intent = new Intent(getContext(), MainSettingActivity.class);
			getContext().startActivity(intent);
		}
		
    }
	
	/**
	 * Passes the bottom status bar flag unchanged to AnchorDialog.show.
	 */
	@Override
	public void show(boolean aBottomStatusBar)
	{
		super.show(aBottomStatusBar);
	}
}
