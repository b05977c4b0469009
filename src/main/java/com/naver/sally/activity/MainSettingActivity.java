/*
 * Drives the main settings screen: initContent binds the layout's rows, and onClick sends each row
 * tap to a screen, a dialog or the notice board, logging most actions with GA. Two check boxes,
 * geofence and Wi-Fi, mirror stored preferences. onResume reloads them from LineMapPreferences,
 * and user changes flow back through onCheckedChanged. Touches on both boxes are consumed in
 * onTouch, which tells a tap from a horizontal drag using the shared fLastX and sets the box
 * itself. The geofence box changes only after the location agreement check answers.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.sally.LineMapApplication;
import com.naver.sally.dialog.InviteFriendDialog;
import com.naver.sally.dialog.SearchHistoryDeleteAgreeDialog;
import com.naver.sally.dialog.WifiAutoRunAgreeDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.util.LanSystemHelper;
import com.naver.sally.util.UIUtil;

import java.util.Locale;

import jp.linecorp.LINEMAPS.dev.R;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.util.LanguageUtil;

public class MainSettingActivity extends BaseActivity implements View.OnClickListener,
		WifiAutoRunAgreeDialog.WifiAutoRunAgreeDialogEventListener,
		SearchHistoryDeleteAgreeDialog.SearchHistoryDeleteAgreeDialogEventListener,
		InviteFriendDialog.InviteFriendDialogEventListener, CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener {

	private CheckBox fCheckBoxGeofence;
	private LinearLayout fLinearLayoutBack;
	private LinearLayout fLinearLayoutWifi;
	private CheckBox fCheckBoxWifi;
	private RelativeLayout fRelativeLayoutMapManager;
	private TextView fTextViewVersion;
	private TextView fTextViewDeleteHistory;
	private SearchHistoryDeleteAgreeDialog fSearchHistoryDeleteAgreeDialog;
	private TextView fTextViewHistory;
	private TextView fTextViewInvite;
	private InviteFriendDialog fInviteFriendDialog;
	private WifiAutoRunAgreeDialog fwifiAutoRunAgreeDialog;
	private RelativeLayout fRelativeLayoutNotice;
	private RelativeLayout fRelativeLayoutAbout;
	private ImageView fImageViewMapNewBadge;
	private ImageView fImageViewNoticeNewBadge;
	private ImageView fImageViewAboutNewBadge;
	/**
	 * X position of the last ACTION_DOWN on either check box, shared by both; onTouch subtracts it
	 * at ACTION_UP to get the drag distance.
	 */
	private float fLastX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onResume, which reads the check boxes and views this assigns.
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A state change here also runs onCheckedChanged, which writes the same value back and
		// logs a GA event.
		checkGeofenceAgreement();
		checkForWifiAutoRun();
		checkToShowNewBadge();
	}

	@Override
	public final void onStart() {
		super.onStart();
		GA.sendView(this);
	}

	private void initContent() {
		setContentView(R.layout.main_setting_view);

		fLinearLayoutBack = (LinearLayout) findViewById(R.id.LinearLayout_main_setting_view_back);
		fLinearLayoutBack.setOnClickListener(this);

		fCheckBoxGeofence = (CheckBox) findViewById(R.id.CheckBox_main_setting_view_geofence);
		// Both listeners are set: onTouch consumes the gesture and calls setChecked, and
		// onCheckedChanged then stores the result.
		fCheckBoxGeofence.setOnCheckedChangeListener(this);
		fCheckBoxGeofence.setOnTouchListener(this);

		fLinearLayoutWifi = (LinearLayout) findViewById(R.id.LinearLayout_main_setting_wifi);
		fCheckBoxWifi = (CheckBox) findViewById(R.id.CheckBox_main_setting_view_wifi);
		fCheckBoxWifi.setOnCheckedChangeListener(this);
		fCheckBoxWifi.setOnTouchListener(this);

		// Dialogs are built once and reused by every later show call; their confirm callbacks come
		// back to this activity.
		fwifiAutoRunAgreeDialog = new WifiAutoRunAgreeDialog(this);
		fwifiAutoRunAgreeDialog.setEventListener(this);

		fRelativeLayoutMapManager = (RelativeLayout) findViewById(R.id.RelativeLayout_main_setting_view_map_manager);
		fRelativeLayoutMapManager.setOnClickListener(this);

		fImageViewMapNewBadge = (ImageView) findViewById(R.id.ImageView_main_setting_view_map_new_badge);

		fRelativeLayoutNotice = (RelativeLayout) findViewById(R.id.RelativeLayout_main_setting_view_notice);
		fRelativeLayoutNotice.setOnClickListener(this);

		fImageViewNoticeNewBadge = (ImageView) findViewById(R.id.ImageView_main_setting_view_notice_new_badge);

		fTextViewDeleteHistory = (TextView) findViewById(R.id.TextView_main_setting_view_history);
		fTextViewDeleteHistory.setOnClickListener(this);

		fSearchHistoryDeleteAgreeDialog = new SearchHistoryDeleteAgreeDialog(this);
		fSearchHistoryDeleteAgreeDialog.setEventListener(this);

		fTextViewHistory = (TextView) findViewById(R.id.TextView_main_setting_view_help);
		fTextViewHistory.setOnClickListener(this);

		fTextViewInvite = (TextView) findViewById(R.id.TextView_main_setting_view_invite);
		fTextViewInvite.setOnClickListener(this);

		fInviteFriendDialog = new InviteFriendDialog(this);
		fInviteFriendDialog.setEventListener(this);

		fRelativeLayoutAbout = (RelativeLayout) findViewById(R.id.RelativeLayout_main_setting_view_about);
		fRelativeLayoutAbout.setOnClickListener(this);

		fImageViewAboutNewBadge = (ImageView) findViewById(R.id.ImageView_main_setting_view_about_new_badge);

		fTextViewVersion = (TextView) findViewById(R.id.TextView_main_setting_view_version);
	}

	@Override
	public void onClick(final View v) {
		// Each case matches a view ID bound in initContent; the back row closes the screen without
		// a GA event.
		switch (v.getId()) {
		case R.id.LinearLayout_main_setting_view_back:
			finish();
			break;

		case R.id.RelativeLayout_main_setting_view_map_manager:
			GA.sendEvent("Setting", "mapdata");
			mapManager();
			break;

		case R.id.TextView_main_setting_view_history:
			GA.sendEvent("Setting", "delete");
			deleteHistory();
			break;

		case R.id.RelativeLayout_main_setting_view_notice:
			GA.sendEvent("Setting", "notice");
			notice();
			break;
		case R.id.TextView_main_setting_view_help:
			GA.sendEvent("Setting", "help");
			help();
			break;

		case R.id.TextView_main_setting_view_invite:
			GA.sendEvent("Setting", "friends");
			invite();
			break;

		case R.id.RelativeLayout_main_setting_view_about:
			GA.sendEvent("Setting", "appinfo");
			about();
			break;

		default:
			break;
		}
	}

	private void notice() {
		try {
			// Initialises the notice library only while it has no app ID, so later opens skip
			// LanSystemHelper.initLan.
			if (LineNoticeConfig.getAppId() == null || LineNoticeConfig.getAppId().isEmpty()) {
				LanSystemHelper.initLan(this);
			}

			LineNotice.showBoard("notice");
		} catch (Throwable e) {
			throw e;
		}
	}

	private void about() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void invite() {
		fInviteFriendDialog.show();
	}

	private void help() {
		final Locale locale = Locale.getDefault();
		final String language = LanguageUtil.getLanguageCode(locale);
		String url = "https://help.example/maps/android/sp";
		// The device language goes in as a query parameter, e.g. a code "xx" yields the base
		// address followed by "?lang=xx".
		url += "?lang=" + language;
		final String title = getResources().getString(R.string.menu_help);

		final Intent intent = new Intent(MainSettingActivity.this, WebViewActivity.class);
		// Passed under the keys URL and TITLE; the title is the app's help menu string.
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", title);
		startActivity(intent);
	}

	private void deleteHistory() {
		fSearchHistoryDeleteAgreeDialog.show();
	}

	private void mapManager() {
		final Intent intent = new Intent(this, DownloadSwipeActivity.class);
		startActivity(intent);
	}

	@Override
	public void onConfirm(final WifiAutoRunAgreeDialog dialog) {
		// Resyncs the box from the stored preference rather than keeping whatever state it had
		// when the dialog opened.
		checkForWifiAutoRun();
	};

	@Override
	public void onConfirm(final SearchHistoryDeleteAgreeDialog dialog) {
	}

	@Override
	public void onConfirm(final InviteFriendDialog dialog) {
	}

	private void wifi() {
		fwifiAutoRunAgreeDialog.show();
	}

	private void checkGeofenceAgreement() {
		fCheckBoxGeofence.setChecked(LineMapPreferences.isAllowedGeofence());
	}

	private void checkForWifiAutoRun() {
		// API level 18 or above hides the whole Wi-Fi row. Below it, the box is checked only when
		// the stored value is exactly 1, so any other value shows it unchecked.
		if (UIUtil.getOsVersion() >= 18) {
			// Hidden on API 18 (Android 4.3) and later
			fLinearLayoutWifi.setVisibility(View.GONE);
		} else {
			fCheckBoxWifi.setChecked(LineMapPreferences.getWifiControlAllow() == 1);
		}
	}

	@Override
	protected void showNewBadgeForVersion(final boolean showNewBadge) {
		// Overrides a base-class hook. The flag only toggles the about badge, while the version
		// text is filled in on every call when the version string is non-empty.
		final String myVersion = LineMapApplication.getVersion();

		if (showNewBadge) {
			fImageViewAboutNewBadge.setVisibility(View.VISIBLE);
		} else {
			fImageViewAboutNewBadge.setVisibility(View.GONE);
		}

		if (fTextViewVersion != null && !myVersion.isEmpty()) {
			fTextViewVersion.setText(myVersion);
		}
	}

	@Override
	protected void showNewBadgeForComplex(final boolean showNewBadge) {
		if (showNewBadge) {
			fImageViewMapNewBadge.setVisibility(View.VISIBLE);
		} else {
			fImageViewMapNewBadge.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showNewBadgeForNotice(final boolean showNewBadge) {
		if (showNewBadge) {
			fImageViewNoticeNewBadge.setVisibility(View.VISIBLE);
		} else {
			fImageViewNoticeNewBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Reached both from user touches, through setChecked in onTouch, and from the reloads in
		// onResume and onConfirm.
		if (buttonView.equals(fCheckBoxGeofence)) {
			LineMapPreferences.setGeofenceAllow(isChecked);
			String eventLabel = "setting_notification_off";
			if (isChecked) {
				eventLabel = "setting_notification_on";
			}

			GA.sendEvent("Setting", eventLabel);
		} else if (buttonView.equals(fCheckBoxWifi)) {
			// Checking stores 1 directly. Unchecking stores nothing here and opens the Wi-Fi
			// agreement dialog instead.
			if (isChecked) {
				LineMapPreferences.setWifiControlAllow(1);
			} else {
				wifi();
			}
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Returning true for both boxes consumes the whole gesture, so the box's own click toggle
		// never runs and the state changes only through the setChecked calls below.
		if (v.equals(fCheckBoxGeofence)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fLastX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The toggle waits until the location agreement check reports back. A refusal
				// always leaves the box unchecked. dx is taken now, as the event is recycled after
				// this call.
				final float dx = event.getX() - fLastX;
				// The listener may run later, so it uses the captured dx rather than fLastX, which
				// a new touch could overwrite.
				checkNeedToShowLocationAgreeDialog(new UserAgreeEventListener() {
					@Override
					public void onDisagree() {
						fCheckBoxGeofence.setChecked(false);
					}

					@Override
					public void onAgree() {
						// dx is truncated to whole pixels and converted to dp. Under 10 dp counts
						// as a tap and flips the box; anything longer sets it by direction, so a
						// rightward drag of 10 dp or more checks it and a leftward one unchecks
						// it.
						if (UIUtil.dpFromPx((int) Math.abs(dx)) < 10) {
							fCheckBoxGeofence.setChecked(!fCheckBoxGeofence.isChecked());
						} else {
							if (dx > 0) {
								// drag right
								fCheckBoxGeofence.setChecked(true);
							} else if (dx < 0) {
								// drag left
								fCheckBoxGeofence.setChecked(false);
							}
						}
					}
				}, true);
			}

			return true;
		} else if (v.equals(fCheckBoxWifi)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fLastX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				final float dx = event.getX() - fLastX;
				// Same tap-or-drag rule as the geofence box, applied at once with no agreement
				// step; unchecking then opens the dialog through onCheckedChanged.
				if (UIUtil.dpFromPx((int) Math.abs(dx)) < 10) {
					fCheckBoxWifi.setChecked(!fCheckBoxWifi.isChecked());
				} else {
					if (dx > 0) {
						// drag right
						fCheckBoxWifi.setChecked(true);
					} else if (dx < 0) {
						// drag left
						fCheckBoxWifi.setChecked(false);
					}

				}
				// The GA label follows the box's state after the change, so a drag that leaves the
				// state as it was still logs an event.
				if (fCheckBoxWifi.isChecked()) {
					GA.sendEvent("Setting", "setting_wifi_on");
				} else {
					GA.sendEvent("Setting", "setting_wifi_off");
				}
			}

			return true;
		}
		// Other views keep their default touch handling.
		return false;
	}
}
