/*
 * Inflates a title bar with a title text and a close button, and forwards a click on either to one
 * listener, which tells them apart by the clicked view's id. The close button is shown only while
 * the title is non-empty. The animation callbacks and setOpenMenuIcon have empty bodies.
 */
package com.naver.sally.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class MapTopView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

	public static final String TAG = MapTopView.class.getSimpleName();

	/**
	 * These constants equal the child view ids, so a listener compares the type argument of
	 * onTabMapTopViewButton against them directly.
	 */
	public static final int EVENT_TYPE_TITLE_VIEW = R.id.TextView_indoor_map_top_view_Title;
	public static final int EVENT_TYPE_CLOSE_BUTTON = R.id.ImageButton_indoor_map_top_view_Close;

	public interface IndoorMapTopViewEventListener {
		void onTabMapTopViewButton(MapTopView topView, int type);
	}

	private TextView titleView;
	private ImageButton closeButton;
	/**
	 * No-op listener used when none or null is set, so onClick never needs a null check.
	 */
	private IndoorMapTopViewEventListener nullListener = new IndoorMapTopViewEventListener() {
		@Override
		public void onTabMapTopViewButton(MapTopView topView, int type) {
		}
	};
	private IndoorMapTopViewEventListener eventListener = nullListener;


	public MapTopView(Context context) {
		super(context);
		initContentView();
	}

	public MapTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public void setEventListener(IndoorMapTopViewEventListener eventListener) {
		this.eventListener = eventListener == null ? nullListener : eventListener;
	}

	private void initContentView() {
		// Passing this as the root attaches the layout's views as children, so the findViewById
		// calls below find them.
		inflate(getContext(), R.layout.indoor_map_top_view, this);
		titleView = (TextView) findViewById(R.id.TextView_indoor_map_top_view_Title);
		closeButton = (ImageButton) findViewById(R.id.ImageButton_indoor_map_top_view_Close);
		titleView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// TextUtils.isEmpty treats null and "" alike; both hide the close button with GONE, so it
		// takes no layout space.
		if (!TextUtils.isEmpty(title)) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
	}

	public CharSequence getTitle() {
		return titleView.getText();
	}

	public void setOpenMenuIcon(boolean open) {
	}

	@Override
	public void onClick(View v) {
		// The type is the clicked view's resource id; only the title and close button are
		// registered, so it matches one of the two EVENT_TYPE constants.
		eventListener.onTabMapTopViewButton(this, v.getId());
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
