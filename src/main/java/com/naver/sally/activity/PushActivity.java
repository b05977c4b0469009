/*
 * Presents a geofence alert for a complex, whose id arrives as the "complexId" extra. It posts a
 * system notification and vibrates, then shows an in-app card whose message names the complex.
 * When the screen is on, the card slides in at the top and leaves on its own; when it is off, the
 * card sits centred on a black background. Tapping the card opens SplashActivity with tracking
 * enabled, and tapping the background just closes; both taps send an analytics event. When the
 * window attaches, it adds flags that let it appear over the lock screen and wake the display.
 */
package com.naver.sally.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.map.model.ComplexNode;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.ga.GA;

import java.text.SimpleDateFormat;

import jp.linecorp.LINEMAPS.dev.R;

public class PushActivity extends Activity {

	private TextView fTitleView;
	private TextView fTextView;
	private TextView fTimeView;

	private View fParentView;
	private View fPushView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.push);

		fParentView = findViewById(R.id.push_bg);
		fParentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GA.sendEvent("GeofencePush", "geofence_push_cancel");
				finish();
			}
		});
		fPushView = findViewById(R.id.push_view);
		fPushView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GA.sendEvent("GeofencePush", "geofence_push_confirm");
				String complexId = getIntent().getStringExtra("complexId");

				Intent intent = new Intent(PushActivity.this, SplashActivity.class);
				intent.putExtra("startTracking", true);
				intent.putExtra("complexId", complexId);
				startActivity(intent);

				finish();
			}
		});

		fTimeView = (TextView) findViewById(R.id.time);
		fTextView = (TextView) findViewById(R.id.message);
		fTitleView = (TextView) findViewById(R.id.title);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Read in onCreate, before onAttachedToWindow adds the turn-screen-on flag, so it reflects
		// the state when the push arrived.
		boolean isScreenOn = pm.isScreenOn();

		// An am/pm marker followed by 24-hour time, in the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("aa HH:mm");
		fTimeView.setText(formatter.format(System.currentTimeMillis()));

		String complexId = getIntent().getStringExtra("complexId");
		ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(complexId);
		fTextView.setText(this.getResources().getString(R.string.common_push_geofence, cn.getName().toFullNameString()));

		// notification으로 설정한다.
		this.showNotification();

		// Dialog로 나타낼지 fadeIn 버전으로 나타낼지 결정한다.
		if (isScreenOn) {
			// Screen on: the card is pinned to the top over a transparent background, slides in,
			// stays for 5000 ms after the entry animation ends, then slides out and finishes the
			// activity.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			fParentView.setBackgroundColor(Color.TRANSPARENT);
			fPushView.setLayoutParams(lp);
			fPushView.requestLayout();
			fPushView.invalidate();

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_from_top);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fPushView.postDelayed(new Runnable() {

						@Override
						public void run() {
							Animation popPushAnimation = AnimationUtils.loadAnimation(PushActivity.this,
									R.anim.pop_to_top);
							popPushAnimation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									finish();
								}
							});

							fPushView.startAnimation(popPushAnimation);
						}
					}, 5000);
				}
			});
			this.fPushView.startAnimation(animation);
		} else {
			// Screen off: the card is centred over black and stays until one of the click handlers
			// closes the activity.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			fParentView.setBackgroundColor(Color.BLACK);
			fPushView.setLayoutParams(lp);
			fPushView.requestLayout();
			fPushView.invalidate();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

		GA.sendView(this);
	}

	/**
	 * Copies its title and text from the views, so it must run after onCreate has filled them.
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent with the newest extras,
	 * and notification id 0 replaces any earlier alert.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification() {
		String complexId = getIntent().getStringExtra("complexId");
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("complexId", complexId);
		intent.putExtra("startTracking", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Builder builder = new Notification.Builder(this);
		builder.setContentTitle(this.fTitleView.getText());
		builder.setContentText(this.fTextView.getText());
		builder.setSmallIcon(R.drawable.ic_stat_notify_msg);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.indoormap_push_icon_map));
		builder.setContentIntent(pendingIntent);

		NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = builder.getNotification();

		// Hides the platform's right_icon view inside the notification's content view, found by
		// resource name.
		int id = getResources().getIdentifier("right_icon", "id", "android");
		noti.contentView.setViewVisibility(id, View.GONE);
		n.notify(0, noti);

		// 진동
		vibrate();
	}

	private void vibrate() {
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Waits 0 ms, vibrates 100 ms, pauses 10 ms, then vibrates 200 ms. The -1 repeat index
		// plays the pattern once.
		long[] pattern = { 0, 100, 10, 200 };

		v.vibrate(pattern, -1);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Window window = this.getWindow();
		// The window is half-dimmed behind the card, and the added flags show it over the lock
		// screen, turn the screen on and dismiss the keyguard.
		window.setDimAmount(0.5f);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
}
