/*
 * Builds the side drawer menu: it inflates its layout, sends every menu row to one shared click
 * handler, and routes each tap to a dialog, a new activity, or the host's
 * MainMenuViewEventListener. The host must attach the DrawerListener from getDrawerListener to its
 * DrawerLayout. Each time the drawer opens, that listener re-reads the notice, map-data and
 * version badges and the Wi-Fi checkbox from LineMapPreferences, so what the menu shows reflects
 * the preferences at the last open. A dragging flag shared between the drawer callbacks tells a
 * swipe apart from a tap in the events sent on open and close.
 */
package com.naver.sally.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.sally.LineMapApplication;
import com.naver.sally.activity.AboutActivity;
import com.naver.sally.activity.MainGridActivity;
import com.naver.sally.activity.MapDownLoadAndUpdateActivity;
import com.naver.sally.activity.WebViewActivity;
import com.naver.sally.dialog.InviteFriendDialog;
import com.naver.sally.dialog.SearchHistoryDeleteAgreeDialog;
import com.naver.sally.dialog.SearchNearSpotAgreeDialog;
import com.naver.sally.dialog.WifiAutoRunAgreeDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.location.WifiUtil;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.util.LanSystemHelper;
import com.naver.sally.util.UIUtil;
import com.naver.sally.util.VersionUtil;

import java.util.Locale;

import jp.linecorp.LINEMAPS.dev.R;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.util.LanguageUtil;

/**
 * Implements the listener interfaces of the dialogs it shows, so each dialog built in
 * initContentView reports back to this view; onSearchNearSpot is the one callback that is
 * forwarded on to the host.
 */
public class MainMenuView extends RelativeLayout implements View.OnClickListener, InviteFriendDialog.InviteFriendDialogEventListener,
    WifiAutoRunAgreeDialog.WifiAutoRunAgreeDialogEventListener, SearchHistoryDeleteAgreeDialog.SearchHistoryDeleteAgreeDialogEventListener,
    SearchNearSpotAgreeDialog.SearchNearSpotAgreeDialogEventListener {

    private LinearLayout fLinearLayoutTopLayer;
    private LinearLayout fLinearLayoutShare;
    private LinearLayout fLinearLayoutWifi;
    private CheckBox fCheckBoxWifi;
    private LinearLayout fLinearLayoutHome;
    private LinearLayout fLinearLayoutLocation;
    private LinearLayout fLinearLayoutDownloadAndUpdate;
    private ImageView fImageViewDownloadNewBadge;
    private LinearLayout fLinearLayoutHistoryView;
    private LinearLayout fLinearLayoutNotice;
    private ImageView fImageViewNoticeNewBadge;
    private LinearLayout fLinearLayoutHelp;
    private LinearLayout fLinearLayoutAbout;
    private TextView fTextViewVersion;
    private ImageView fImageViewVersionNewBadge;

    private WifiAutoRunAgreeDialog fwifiAutoRunAgreeDialog;
    private InviteFriendDialog fInviteFriendDialog;
    private SearchHistoryDeleteAgreeDialog fSearchHistoryDeleteAgreeDialog;

    /**
     * No-op listener used in place of null, so host callbacks can be fired whether or not a host
     * has registered.
     */
    private MainMenuViewEventListener nullListener = new MainMenuViewEventListener() {

        @Override
        public void onDrawerOpened() {
        }

        @Override
        public void onDrawerClosed() {
        }

        @Override
        public void onGoToMyLocation() {
        }

        @Override
        public void onSearchNearSpotOnMain() {
        }

        @Override
        public void onNetworkDisconnected() {

        }
    };

    private MainMenuViewEventListener fMainMenuViewEventListener = nullListener;
    /**
     * Threshold compared with UIUtil.getOsVersion(); for example, a version of 17 shows the Wi-Fi
     * row and 18 hides it.
     */
    private final int WIFI_AUTO_RUN_DISPLAY_VERSION = 18;
    /**
     * Set when the drawer enters STATE_DRAGGING and cleared after every open or close, so it
     * records whether the current transition began with a drag.
     */
    private boolean fDrawerLayoutDragging;

    private DrawerLayout.DrawerListener fDrawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerStateChanged(int state) {
            Log.d("drag", "onDrawerStateChanged :: " + state);
            // Only the dragging state is recorded; idle and settling states leave the flag as it
            // is, so a drag followed by settling still counts as a flick.
            if (state == DrawerLayout.STATE_DRAGGING) {
                fDrawerLayoutDragging = true;
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Badges and the checkbox are re-read from preferences on every open, so the menu
            // shows whatever the preferences hold at that moment.
            checkToShowNewBadge();
            checkForWifiAutoRun();

            Log.d("drag", "onDrawerOpened :: ");
            if (fDrawerLayoutDragging) {
                // A drag that led to opening is reported as flickopen; a drawer opened without
                // dragging sends no event here.
                GA.sendEvent("SideMenu", "flickopen");
            }
            fDrawerLayoutDragging = false;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Log.d("drag", "onDrawerClosed :: ");
            // Every close sends an event: flickclose after a drag, tapclose otherwise.
            if (fDrawerLayoutDragging) {
                GA.sendEvent("SideMenu", "flickclose");
            } else {
                GA.sendEvent("SideMenu", "tapclose");
            }
            fDrawerLayoutDragging = false;
        }
    };

    /**
     * Inflation must come before initWifiAutoRunDisplay, which reads the Wi-Fi row that inflation
     * creates.
     */
    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
        initWifiAutoRunDisplay();
    }

    private void initContentView() {
        // Inflates into this view itself, so the findViewById calls below search the menu's own
        // children.
        inflate(getContext(), R.layout.main_menu_view, this);

        fLinearLayoutTopLayer =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_top_layer);
        // Swallow touches so they don't reach the views beneath the menu
        fLinearLayoutTopLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Every tappable row shares this view's onClick, which tells the rows apart by identity.
        fLinearLayoutShare = (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_share);
        fLinearLayoutShare.setOnClickListener(this);

        fLinearLayoutWifi = (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_wifi);
        fLinearLayoutWifi.setOnClickListener(this);

        // The checkbox gets no click listener; taps land on its row, and its checked state is set
        // only from preferences when the drawer opens.
        fCheckBoxWifi =
            (CheckBox) findViewById(R.id.CheckBox_main_menu_view_wifi);

        fLinearLayoutHome =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_home);
        fLinearLayoutHome.setOnClickListener(this);

        fLinearLayoutLocation =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_location);
        fLinearLayoutLocation.setOnClickListener(this);

        fLinearLayoutDownloadAndUpdate =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_downloadAndUpdate);
        fLinearLayoutDownloadAndUpdate.setOnClickListener(this);
        fImageViewDownloadNewBadge =
            (ImageView) findViewById(R.id.ImageView_main_menu_view_download_newbadge);

        fLinearLayoutHistoryView =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_history);
        fLinearLayoutHistoryView.setOnClickListener(this);

        fLinearLayoutNotice =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_notice);
        fLinearLayoutNotice.setOnClickListener(this);
        fImageViewNoticeNewBadge =
            (ImageView) findViewById(R.id.ImageView_main_menu_view_notice_newbadge);

        fLinearLayoutHelp =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_help);
        fLinearLayoutHelp.setOnClickListener(this);

        fLinearLayoutAbout =
            (LinearLayout) findViewById(R.id.LinearLayout_main_menu_view_about);
        fLinearLayoutAbout.setOnClickListener(this);

        fTextViewVersion =
            (TextView) findViewById(R.id.TextView_main_menu_view_version);

        fImageViewVersionNewBadge =
            (ImageView) findViewById(R.id.ImageView_main_menu_view_update_newbadge);

        // Each dialog is created once here and reused by every later tap, with this view as its
        // listener.
        fwifiAutoRunAgreeDialog = new WifiAutoRunAgreeDialog(getContext());
        fwifiAutoRunAgreeDialog.setEventListener(this);

        fInviteFriendDialog = new InviteFriendDialog(getContext());
        fInviteFriendDialog.setEventListener(this);

        fSearchHistoryDeleteAgreeDialog = new SearchHistoryDeleteAgreeDialog(getContext());
        fSearchHistoryDeleteAgreeDialog.setEventListener(this);
    }

    private void initWifiAutoRunDisplay() {
        if (UIUtil.getOsVersion() < WIFI_AUTO_RUN_DISPLAY_VERSION) {
            fLinearLayoutWifi.setVisibility(View.VISIBLE);
        } else {
            fLinearLayoutWifi.setVisibility(View.GONE);
        }
    }

    private void checkForWifiAutoRun() {
        if (UIUtil.getOsVersion() <= WIFI_AUTO_RUN_DISPLAY_VERSION) {
            // A stored Wi-Fi control value of exactly 1 checks the box; any other value, such as 0
            // or 2, unchecks it.
            if (LineMapPreferences.getWifiControlAllow() == 1)
                fCheckBoxWifi.setChecked(true);
            else
                fCheckBoxWifi.setChecked(false);
        }
    }

    private void checkToShowNewBadge() {
        // A positive unread board count shows the notice badge; zero or a negative count hides it.
        if (LineMapPreferences.getBoardNewCount() > 0) {
            fImageViewNoticeNewBadge.setVisibility(View.VISIBLE);
        } else {
            fImageViewNoticeNewBadge.setVisibility(View.GONE);
        }

        if (LineMapPreferences.getUpdateOrDownloadMapDataState()) {
            fImageViewDownloadNewBadge.setVisibility(View.VISIBLE);
        } else {
            fImageViewDownloadNewBadge.setVisibility(View.GONE);
        }
        // The version badge is refreshed in the same pass, so it is also updated only when the
        // drawer opens.
        checkVersion();
    }

    private void checkVersion() {

        String myVersionName = LineMapApplication.getVersion();
        // When a newer version is flagged, the badge replaces the version text. Otherwise the
        // current version name is shown, unless it is empty, in which case both views keep their
        // previous visibility.
        if (VersionUtil.needToShowNewBageForLatestVersion()) {
            // 신규버전으로 업데이트가 필요함
            fImageViewVersionNewBadge.setVisibility(View.VISIBLE);
            fTextViewVersion.setVisibility(View.GONE);
        } else {
            // 신규버전 없음
            if (fTextViewVersion != null && !myVersionName.isEmpty()) {
                fImageViewVersionNewBadge.setVisibility(View.GONE);
                fTextViewVersion.setVisibility(View.VISIBLE);
                fTextViewVersion.setText(myVersionName);
            }
        }
    }

    public DrawerLayout.DrawerListener getDrawerListener() {
        return fDrawerListener;
    }

    /**
     * Null restores the no-op listener, so the field is never null after this call.
     */
    public void setMainMenuViewEventListener(MainMenuViewEventListener fMainMenuViewEventListener) {
        this.fMainMenuViewEventListener =
            fMainMenuViewEventListener == null ? nullListener : fMainMenuViewEventListener;
    }

    public static interface MainMenuViewEventListener {
        void onDrawerOpened();

        void onDrawerClosed();

        void onGoToMyLocation();

        void onSearchNearSpotOnMain();

        void onNetworkDisconnected();
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity in a fixed order. Each passes a named event to GA.sendEvent
        // before acting, except the Wi-Fi row, which only opens its dialog.
        if (v.equals(fLinearLayoutHome)) {
            GA.sendEvent("SideMenu", "home");
            home();
        } else if (v.equals(fLinearLayoutLocation)) {
            GA.sendEvent("SideMenu", "gomyloc");
            onGoToMyLocation();
        } else if (v.equals(fLinearLayoutDownloadAndUpdate)) {
            GA.sendEvent("SideMenu", "mapdata");
            downLoadAndUpdate();
        } else if (v.equals(fLinearLayoutHistoryView)) {
            GA.sendEvent("SideMenu", "delete");
            history();
        } else if (v.equals(fLinearLayoutNotice)) {
            GA.sendEvent("SideMenu", "notice");
            notice();
        } else if (v.equals(fLinearLayoutHelp)) {
            GA.sendEvent("SideMenu", "help");
            help();
        } else if (v.equals(fLinearLayoutAbout)) {
            GA.sendEvent("SideMenu", "appinfo");
            about();
        } else if (v.equals(fLinearLayoutShare)) {
            GA.sendEvent("SideMenu", "friends");
            inviteFriend();
        } else if (v.equals(fLinearLayoutWifi)) {
            wifi();
        }
    }

    private void notice() {
        // The notice board reads an app id from LineNoticeConfig; when it is null or empty,
        // LanSystemHelper.initLan is called with this view's context before the board is shown.
        if (LineNoticeConfig.getAppId() == null || LineNoticeConfig.getAppId().isEmpty()) {
            LanSystemHelper.initLan(getContext());
        }
        LineNotice.showBoard("notice");
    }

    private void help() {
        Locale locale = Locale.getDefault();
        // The help page address carries the device's default locale as a lang query parameter,
        // converted by LanguageUtil.
        String ln = LanguageUtil.getLanguageCode(locale);
        String url ="https://help2.line.me/line_Inmap/android/sp";
        url += "?lang=" + ln;
        String title = getResources().getString(R.string.menu_help);
        // WebViewActivity receives the address and the localized menu title through the URL and
        // TITLE extras.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        getContext().startActivity(intent);
    }

    private void about() {
        Intent intent = new Intent(getContext(), AboutActivity.class);
        getContext().startActivity(intent);
    }

    private void history() {
        fSearchHistoryDeleteAgreeDialog.show();
    }

    private void home() {
        Context context = getContext();
        Intent intent = new Intent(context, MainGridActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainGridActivity to the front,
        // closing the activities above it, instead of stacking a new copy; fromHomeButton marks
        // the launch as coming from this menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fromHomeButton", true);
        context.startActivity(intent);

        // The hosting activity is finished unless it is the grid itself, so the current screen
        // does not stay on the back stack behind the grid.
        if (!(context instanceof MainGridActivity) && (context instanceof Activity)) {
            ((Activity) context).finish();
        }
    }

    public void onGoToMyLocation() {
        if (fMainMenuViewEventListener != null) {
            // With no network connection the host is told so, and is not asked to move to the
            // user's location.
            if (!WifiUtil.isConnectedToNetwork(getContext())) {
                fMainMenuViewEventListener.onNetworkDisconnected();
            } else {
                fMainMenuViewEventListener.onGoToMyLocation();
            }
        }
    }

    @Override
    public void onConfirm(SearchHistoryDeleteAgreeDialog dialog) {

    }

    @Override
    public void onSearchNearSpot() {
        if (fMainMenuViewEventListener != null)
            fMainMenuViewEventListener.onSearchNearSpotOnMain();
    }

    private void downLoadAndUpdate() {
        Intent intent = new Intent(getContext(), MapDownLoadAndUpdateActivity.class);
        getContext().startActivity(intent);
    }

    private void wifi() {
        fwifiAutoRunAgreeDialog.show();
    }

    private void inviteFriend() {
        fInviteFriendDialog.show();
    }

    @Override
    public void onConfirm(InviteFriendDialog dialog) {
    }

    @Override
    public void onConfirm(WifiAutoRunAgreeDialog dialog) {
    }

    @Override
    public void onCancle() {
    }

}
