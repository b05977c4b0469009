/*
 * Base screen for the map app that runs the location flow, shows its progress and error dialogs,
 * and checks whether to show "new" badges. Location starts with
 * checkNeedToShowLocationAgreeDialog, which moves through the in-app agreement, the Android
 * location consent and Wi-Fi scanning before calling the listener's onAgree. Callers then use
 * startNipsTracking, which stores a LocationUpdateAction and hands it results from
 * onLocationUpdated, onNipsTimeout or the delayed fTimeoutHandler. These paths share
 * fLocationUpdateAction, fTrackingProgressDialog and the main-looper fHandler. A Wi-Fi state
 * receiver, registered between onResume and onPause, stops tracking when Wi-Fi can no longer be
 * used.
 */
package com.naver.sally.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.dialog.AnchorDialog;
import com.naver.sally.dialog.AndroidLocationConsentDialog;
import com.naver.sally.dialog.AskWifiOnDialog;
import com.naver.sally.dialog.ExceptionMessageDialog;
import com.naver.sally.dialog.LineMapProgressDialog;
import com.naver.sally.dialog.SearchNearSpotAgreeDialog;
import com.naver.sally.dialog.UserLocationAgreeDialog;
import com.naver.sally.dialog.UserLocationAgreeUnderJellyBeanDialog;
import com.naver.sally.location.LineMapLocationListener;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.location.LocationServiceIsNotAllowed;
import com.naver.sally.location.LocationUpdateAction;
import com.naver.sally.location.NIPSIsNotAvailable;
import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.location.WifiUtil;
import com.naver.sally.model.LocationModel;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.FacilityDataManager;
import com.naver.sally.util.UIUtil;
import com.naver.sally.util.VersionUtil;
import com.naver.sally.view.MainMenuView;
import com.naver.sally.view.MainTopView;

import jp.linecorp.LINEMAPS.dev.R;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeCallback;
import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.model.NoticeCallbackResult;

/**
 * Abstract base that receives location-manager callbacks and main-menu events. Subclasses override
 * the empty hooks (getMainTopView, displayNotFoundLocation, showNewBadgeFor..., searchByLocation)
 * to plug in their own views.
 */
public abstract class BaseActivity extends Activity implements LineMapLocationListener, MainMenuView.MainMenuViewEventListener {

    public static final int GOTO_MY_LOCATION = 1;
    public static final int SEARCH_NEAR_SPOT = 2;

    public static final String TAG = BaseActivity.class.getSimpleName();

    protected LineMapProgressDialog fTrackingProgressDialog;
    protected LineMapProgressDialog fTransparentProgressDialog;
    /**
     * Shared location manager singleton; this activity registers as its listener in onResume, and
     * onPause may remove it.
     */
    protected LineMapLocationManager fLocationManager = LineMapLocationManager.getInstance();
    /**
     * Action that receives the results of the current tracking run; each startNipsTracking call
     * replaces it, and onPause reads its isNavigation flag.
     */
    protected LocationUpdateAction fLocationUpdateAction;
    protected MainMenuView fMainMenuView;
    /**
     * Runs on the main looper so the delayed fTimeoutHandler touches dialogs on the UI thread;
     * every path removes the pending callback before running it directly, so the timeout logic
     * does not run a second time later.
     */
    protected Handler fHandler = new Handler(Looper.getMainLooper());
    protected ExceptionMessageDialog fExceptionMessageDialog;
    /**
     * Time in milliseconds of the last event accepted by isMultipleEvent; it starts at 0, so the
     * first event is always accepted.
     */
    protected long fLastEventTime;
    /**
     * Work to run when a settings screen started for result returns (request code 200 or 100); set
     * through setWifiPostHandler.
     */
    private Runnable fWifiPostHandler;

    /**
     * Receives Wi-Fi state changes while the activity is resumed.
     */
    private BroadcastReceiver fWifiChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Tethering stops tracking at once. If "scan always available" is on, nothing is done,
            // so turning Wi-Fi off there does not stop tracking. In every other case tracking
            // stops only when Wi-Fi is off.
            if (WifiUtil.isSharingWifi(context)) {

                stopLocationService();
            } else if (WifiUtil.isScanAlwaysAvailable(context)) {

            } else {

                if (!WifiUtil.isOnWifi(context)) {
                    stopLocationService();
                }
            }
        }
    };

    /**
     * 이벤트 중복 처리 관련 처리
     *
     * @return true : 중복됨, false : 신규
     */
    protected boolean isMultipleEvent() {
        // The window is 500 ms and is measured from the last accepted event; rejected events do
        // not move it. Example: accepted at 1000, then 1300 gives 300 < 500 (duplicate, time stays
        // 1000), then 1600 gives 600 (new, time becomes 1600).
        long cTime = System.currentTimeMillis();

        boolean result = false;

        // 1/2 초 이내에 발생
        if (cTime - fLastEventTime < 500) {

            result = true;
        } else {

            fLastEventTime = cTime;
        }

        return result;
    }

    /**
     * Chunk List 를 받은 상태인지 체크
     *
     * @return true : Chunk List를 받은상태, false : Chunk List를 받지 않은 상태
     */
    protected boolean checkChunkData() {

        // Both must hold: the chunk manager has recorded no exception and its instance exists.
        // checkUpdateComplex uses the same test.
        if (!ChunkDataManager.hasException() && ChunkDataManager.getInstance() != null) {

            return true;
        } else {

            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Spinner shown while waiting for a location fix. If the user dismisses it with back,
        // onCancelTracking runs the timeout runnable, which sees the back-press flag and reports
        // onCancel instead of onTimeout.
        fTrackingProgressDialog = new LineMapProgressDialog(BaseActivity.this);
        fTrackingProgressDialog.setEventListener(new LineMapProgressDialog.LineMapProgressDialogEventListener() {

            @Override
            public void onDismiss(LineMapProgressDialog dialog, boolean causeBackPress) {

                if (causeBackPress) {

                    onCancelTracking();
                }
            }
        });

        // See-through spinner that can hold an AsyncTask. Back press cancels that task with
        // interruption and detaches it from the dialog; other dismissals leave the task running.
        fTransparentProgressDialog = new LineMapProgressDialog(BaseActivity.this);
        fTransparentProgressDialog.setTransparentBackground();
        fTransparentProgressDialog.setEventListener(new LineMapProgressDialog.LineMapProgressDialogEventListener() {

            @Override
            public void onDismiss(final LineMapProgressDialog dialog, boolean causeBackPress) {

                if (causeBackPress) {

                    AsyncTask task = dialog.getAsyncTask();

                    if (task != null) {

                        task.cancel(true);
                        dialog.setAsyncTask(null);
                    }
                }
            }
        });
    }

    /**
     * Hook called from onPause. It cancels the scheduled timeout and runs it now, so a spinner
     * that is still showing ends in onTimeout (or onCancel after a back press).
     */
    protected void onCancelTrackingOnPause() {

        fHandler.removeCallbacks(fTimeoutHandler);
        fTimeoutHandler.run();
    }

    /**
     * Same steps as the pause hook, kept as a separate method so subclasses can override the
     * back-press case on its own.
     */
    protected void onCancelTracking() {
        fHandler.removeCallbacks(fTimeoutHandler);
        fTimeoutHandler.run();
    }

    /**
     * Ends any pending wait through the timeout runnable before stopping all providers, so the
     * current action still gets its onTimeout or onCancel.
     */
    protected void stopLocationService() {

        fHandler.removeCallbacks(fTimeoutHandler);
        fTimeoutHandler.run();
        fLocationManager.stopAll();
    }

    @Override
    protected void onResume() {

        try {

            // Any failure to register is swallowed; onPause also swallows the matching unregister
            // failure.
            registerReceiver(fWifiChangeReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        } catch(Throwable th) {

        }

        super.onResume();

        // Set again on every resume because onPause may have removed this activity as listener.
        fLocationManager.setLocationListener(this);
    }

    /**
     * @return content 가 정상적으로 초기화 되었는지 여부
     */
    protected boolean isContentInitialized() {
        // Default says content is ready; subclasses override it.
        return true;
    }

    /**
     * @return MainTopView Instance
     */
    protected MainTopView getMainTopView() {

        // Default has no top view, so onNetworkDisconnected falls back to a toast.
        return null;
    }

    @Override
    protected void onPause() {

        try {

            // Android throws IllegalArgumentException when a receiver is not registered, for
            // example when registration failed in onResume; ignoring it keeps pause from crashing.
            unregisterReceiver(fWifiChangeReceiver);
        } catch (Throwable th) {

            // do not handle exception
        }

        super.onPause();

        // Any tracking still waiting ends here, so no spinner or timer is left over after pause.
        onCancelTrackingOnPause();
        // Navigation actions keep receiving updates while paused; other actions are detached. If
        // no action was ever set, the listener stays registered.
        if (fLocationUpdateAction != null && !fLocationUpdateAction.isNavigation()) {

            fLocationManager.removeLocationListener(this);
        }

        if (fTrackingProgressDialog.isShowing()) {

            fTrackingProgressDialog.dismiss();
        }
    }

    @Override
    public void onStateChanged(LineMapLocationManager manager, boolean connected) {
    }

    /**
     * 이용자 동의 여부를 체크하여 이용자에게 동의를 받을 필요가 있는 경우 이용자 동의 화면을 display 한다.
     */
    public void checkNeedToShowLocationAgreeDialog(final UserAgreeEventListener listener) {

        // Defaults isUseOnlyGps to false, so the network-level Android consent and Wi-Fi scanning
        // are both needed.
        checkNeedToShowLocationAgreeDialog(listener, false);
    }

    /**
     * Builds the consent-dialog callbacks. Both buttons end in
     * checkNeedToShowLocationAgreeDialogInternal when Android location consent is now present, and
     * in displayNotFoundLocation otherwise. That re-check always uses the basic consent test, even
     * for GPS-only requests. "Setting" defers the re-check until onActivityResult by storing it as
     * the post handler.
     */
    protected AndroidLocationConsentDialog.AndroidLocationConsentDialogEventListener createAndroidLocationConsentDialogEventListener(final UserAgreeEventListener listener, final boolean isUseOnlyGps) {

            return new AndroidLocationConsentDialog.AndroidLocationConsentDialogEventListener() {

                @Override
                public void onSetting() {

                    try {
                        // The handler is stored before the settings screen opens, so it is ready
                        // when onActivityResult arrives for request code 200.
                        setWifiPostHandler(new Runnable() {

                            @Override
                            public void run() {
                                if (WifiUtil.checkAndroidLocationConsent(BaseActivity.this)) {
                                    checkNeedToShowLocationAgreeDialogInternal(listener, isUseOnlyGps);
                                } else {
                                    displayNotFoundLocation();
                                }
                            }
                        });

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Any exception here, such as no settings activity being available, is
                        // swallowed; the stored handler stays set.
                        startActivityForResult(intent, 200);
                    } catch (Exception e) {}
                }

                @Override
                public void onCancle() {

                    if (WifiUtil.checkAndroidLocationConsent(BaseActivity.this)) {

                        checkNeedToShowLocationAgreeDialogInternal(listener, isUseOnlyGps);
                    } else {

                        displayNotFoundLocation();
                    }
                }
            };
    }

    /**
     * Hook for when location consent is still missing after the consent dialog; empty by default.
     */
    protected void displayNotFoundLocation() {
    }

    /**
     * Without any Android location consent, the generic GPS message is shown. With consent present
     * (the GPS-only path lacking high accuracy), an accuracy title and message are used, and the
     * option text differs for API 19 and above versus older versions.
     */
    protected void setAndroidLocationConsentDialogText(AndroidLocationConsentDialog alcDialog) {

        if (!WifiUtil.checkAndroidLocationConsent(BaseActivity.this)) {

            alcDialog.setMessage(getResources().getString(R.string.popup_gps));
        } else {

            alcDialog.setMessageTitle(getResources().getString(R.string.popup_title_gps_accuracy));
            alcDialog.setMessage(getResources().getString(R.string.popup_gps_accuracy));
            if (Build.VERSION.SDK_INT >= 19) {

                alcDialog.setMessageOption(getResources().getString(R.string.popup_gps_accuracy_option));
            } else {

                alcDialog.setMessageOption(getResources().getString(R.string.popup_gps_accuracy_options));
            }
        }
    }

    /**
     * 이용자 동의 여부를 체크하여 이용자에게 동의를 받을 필요가 있는 경우 이용자 동의 화면을 display 한다.
     */
    public void checkNeedToShowLocationAgreeDialog(final UserAgreeEventListener listener, final boolean isUseOnlyGps) {

        // Stored values 2 and 0 send the user through the in-app agreement dialog first; any other
        // value goes straight to the system checks. A disagreement is passed to the caller and
        // goes no further.
        if (LineMapPreferences.getLocationServiceAllow() == 2 || LineMapPreferences.getLocationServiceAllow() == 0) {

            userLocationAgreeDialogByVersion(new UserAgreeEventListener() {

                @Override
                public void onDisagree() {
                    listener.onDisagree();
                }

                @Override
                public void onAgree() {
                    check(listener, isUseOnlyGps) ;
                }
            });
        } else {

            check(listener, isUseOnlyGps);
        }
    }

    /**
     * The non-GPS path needs basic Android location consent, while the GPS-only path needs the
     * high-accuracy consent. When consent is missing, any transparent spinner is dismissed before
     * the consent dialog appears, and the flow continues from that dialog's callbacks.
     */
    private void check(final UserAgreeEventListener listener, final boolean isUseOnlyGps) {

        if (!isUseOnlyGps && !WifiUtil.checkAndroidLocationConsent(BaseActivity.this)) {

            AndroidLocationConsentDialog alcDialog = new AndroidLocationConsentDialog(BaseActivity.this);
            alcDialog.setEventListener(createAndroidLocationConsentDialogEventListener(listener, isUseOnlyGps));
            fTransparentProgressDialog.dismiss();
            setAndroidLocationConsentDialogText(alcDialog);
            alcDialog.show();
        } else if (isUseOnlyGps && !WifiUtil.checkAndroidLocationConsentHigh(BaseActivity.this)) {
            AndroidLocationConsentDialog alcDialog = new AndroidLocationConsentDialog(BaseActivity.this);
            alcDialog.setEventListener(createAndroidLocationConsentDialogEventListener(listener, isUseOnlyGps));
            fTransparentProgressDialog.dismiss();
            setAndroidLocationConsentDialogText(alcDialog);
            alcDialog.show();
        } else {

            checkNeedToShowLocationAgreeDialogInternal(listener, isUseOnlyGps);
        }
    }

    /**
     * Final step. For non-GPS requests, Wi-Fi scanning must be enabled. If WifiUtil cannot enable
     * it, the user is asked in a way that depends on the OS version. GPS-only requests agree at
     * once.
     */
    private void checkNeedToShowLocationAgreeDialogInternal(final UserAgreeEventListener listener, boolean isUseOnlyGps) {

        if (!isUseOnlyGps && !WifiUtil.setEnableWifiScan(BaseActivity.this)) {

            // Below Jelly Bean, the app asks to turn Wi-Fi on. The dialog only sets a confirm
            // callback, so declining ends the flow without calling the listener.
            if (getCurrentOsVersion() < UIUtil.getJellyBeanApiVersion()) {

                AskWifiOnDialog askDialog = new AskWifiOnDialog(BaseActivity.this);
                askDialog.setEventListener(new AskWifiOnDialog.AskWifiOnDialogEventListener() {
                    @Override
                    public void onConfirm(AskWifiOnDialog dialog) {

                        final WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        // onAgree is called right after asking Wi-Fi to turn on, without waiting
                        // for the Wi-Fi state change.
                        manager.setWifiEnabled(true);
                        listener.onAgree();
                    }
                });
                askDialog.show();
            } else {

                // From Jelly Bean on, WifiUtil handles "scan always available" and calls back to
                // agree.
                WifiUtil.onScanAlwaysAvailable(BaseActivity.this, new Runnable() {

                    @Override
                    public void run() {

                        listener.onAgree();
                    }
                }) ;
            }

        } else {

            listener.onAgree();
        }
    }

    /**
     * Picks the in-app agreement dialog for the OS version; both dialogs receive the same
     * listener.
     */
    protected void userLocationAgreeDialogByVersion(UserAgreeEventListener listener) {

        final int osVersion = getCurrentOsVersion();

        if (osVersion < UIUtil.getJellyBeanApiVersion()) {

            // Under Jelly Bean...
            UserLocationAgreeUnderJellyBeanDialog userAgreeDialog = new UserLocationAgreeUnderJellyBeanDialog(BaseActivity.this);
            userAgreeDialog.setEventListener(listener);

            userAgreeDialog.show();
        } else {

            // Jelly Bean and above...
            UserLocationAgreeDialog userLocationAgreeDialog = new UserLocationAgreeDialog(BaseActivity.this);
            userLocationAgreeDialog.setEventListener(listener);

            userLocationAgreeDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both request codes run the same post handler, which is not cleared afterwards, so a
        // later result with either code runs it again. Other request codes skip super.
        if (requestCode == 200) {

            super.onActivityResult(requestCode, resultCode, data);

            if (fWifiPostHandler != null) {
                fWifiPostHandler.run();
            }

        } else if (requestCode == 100) {

            super.onActivityResult(requestCode, resultCode, data);

            if (fWifiPostHandler != null) {

                fWifiPostHandler.run();
            }
        }
    }

    /**
     * Android OS 버전을 체크한다.
     */
    protected int getCurrentOsVersion() {

        // Kept as an instance method so subclasses can change the version used for dialog choices.
        return UIUtil.getOsVersion();
    }

    /**
     * NIPS 를 사용해서 위치 추적을 한다.
     */
    protected synchronized void startNipsTracking(LocationUpdateAction locationUpdateAction, int timeout) {

        // Clears any earlier timer and providers first, so only one action is being tracked at a
        // time. Synchronized with the location callbacks, so an update cannot arrive while the
        // action is being swapped.
        fHandler.removeCallbacks(fTimeoutHandler);
        fLocationManager.stopAll();

        fLocationUpdateAction = locationUpdateAction;

        // While tethering, tracking does not start at all; the action gets onCancel right away,
        // after a toast.
        if (WifiUtil.isSharingWifi(BaseActivity.this)) {

            UIUtil.showShortToast(BaseActivity.this, getResources().getString(R.string.popup_tethering_alert));
            fLocationUpdateAction.onCancel(fLocationManager);
        } else {

            try {

                // Navigation uses only the NIPS-only flag; normal tracking passes the three flags
                // of the action.
                if (fLocationUpdateAction.isNavigation()) {

                    fLocationManager.startNavigation(locationUpdateAction.isNipsOnly());
                } else {

                    fLocationManager.startTracking(locationUpdateAction.isUseNips(), locationUpdateAction.isNipsOnly(), locationUpdateAction.isClientNipsOnly());
                }

                // When the manager already returns a last location for these arguments, it is
                // delivered at once with no spinner or timer. Otherwise the spinner is shown and
                // fTimeoutHandler fires after timeout ms (for example, onGoToMyLocation passes
                // 10000, which is 10 s).
                LocationModel lastLocation = fLocationManager.getLastLocation(true, 10000L);

                if (lastLocation != null) {

                    fLocationUpdateAction.onUpdate(fLocationManager, lastLocation);
                } else {

                     fTrackingProgressDialog.show(getString(R.string.popup_lodg_loc));

                    fHandler.postDelayed(fTimeoutHandler, timeout);
                }
            } catch (LocationServiceIsNotAllowed e) {

                // Both failure types are handled the same way: the spinner closes and the action
                // gets onLocationNotFound.
                fTrackingProgressDialog.dismiss();
                locationUpdateAction.onLocationNotFound(fLocationManager);
            } catch (NIPSIsNotAvailable e) {

                fTrackingProgressDialog.dismiss();
                locationUpdateAction.onLocationNotFound(fLocationManager);
            }
        }
    }

    /**
     * Final so subclasses cannot change timeout handling. The action is told about the NIPS
     * timeout first. NIPS-only actions end at once through the timeout runnable. Other actions get
     * the manager's last location only when it is not a timeout instance; otherwise the wait
     * continues until fTimeoutHandler fires.
     */
    @Override
    public final synchronized void onNipsTimeout(LineMapLocationManager manager) {

        if (fLocationUpdateAction != null) {

            fLocationUpdateAction.onNipsTimeout(manager);

            LocationModel lastLocation = fLocationManager.getLastLocation();

            if (fLocationUpdateAction.isNipsOnly()) {

                fHandler.removeCallbacks(fTimeoutHandler);
                fTimeoutHandler.run();
            } else {

                if (!lastLocation.isTimeoutInstance()) {

                    fTrackingProgressDialog.dismiss();
                    fHandler.removeCallbacks(fTimeoutHandler);
                    fLocationUpdateAction.onUpdate(manager, lastLocation);
                }
            }
        }
    }

    /**
     * Sends each update to the current action; updates are ignored when no action is set.
     */
    @Override
    public synchronized void onLocationUpdated(LineMapLocationManager manager, LocationModel lm) {

        if (fLocationUpdateAction != null) {

            // A timeout instance ends the wait now, with onTimeout if the spinner is still
            // showing.
            if (lm.isTimeoutInstance()) {

                fHandler.removeCallbacks(fTimeoutHandler);
                fTimeoutHandler.run();
            } else if (lm.isNipsLocation()) {
                // NIPS(Wi-Fi) 여부에 상관 없이 처리한다.

                if (fTrackingProgressDialog.isShowing()) {

                    fTrackingProgressDialog.dismiss();
                }

                // NIPS locations are always passed on. The scheduled timer is not removed; when it
                // fires with the spinner closed, it acts only if the spinner reports a back-press
                // dismissal.
                fLocationUpdateAction.onUpdate(manager, lm);
            } else {

                // Device (non-NIPS) locations: NIPS-only actions drop them. While the spinner is
                // up, they are accepted only if canUseDeviceLocation allows it. Once the spinner
                // is gone, every device location is passed on.
                if (fLocationUpdateAction.isNipsOnly()) {

                    // 무시
                } else {

                    if (fTrackingProgressDialog.isShowing()) {

                        if (fLocationUpdateAction.canUseDeviceLocation(lm)) {

                            fTrackingProgressDialog.dismiss();
                            fLocationUpdateAction.onUpdate(manager, lm);
                        }
                    } else {

                        fLocationUpdateAction.onUpdate(manager, lm);
                    }
                }
            }
        }
    }

    /**
     * Ends a wait. A back-press dismissal gives onCancel. Otherwise onTimeout is called only if
     * the spinner is still showing, so running this after a successful update, with the spinner
     * closed, does nothing.
     */
    protected Runnable fTimeoutHandler = new Runnable() {

        @Override
        public void run() {

            if (fTrackingProgressDialog.isDismissCauseBackPress()) {
                fTrackingProgressDialog.dismiss();
                if (fLocationUpdateAction != null) {
                    fLocationUpdateAction.onCancel(fLocationManager);
                }
            } else {

                if (fTrackingProgressDialog.isShowing()) {

                    fTrackingProgressDialog.dismiss();
                    if (fLocationUpdateAction != null) {
                        fLocationUpdateAction.onTimeout(fLocationManager);
                    }
                }
            }
        }
    };

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerClosed() {

    }

    @Override
    public void onGoToMyLocation() {

        // "My location" menu action: goes through the consent flow, then tracks with a 10000 ms
        // timeout. A disagreement only shows a toast.
        checkNeedToShowLocationAgreeDialog(new UserAgreeEventListener() {

            @Override
            public void onDisagree() {

                UIUtil.showShortToast(BaseActivity.this, getResources().getString(R.string.popup_no_current));
            }

            @Override
            public void onAgree() {

                fLocationManager.getNaviCtl().setNipsGrpId("", "");
                startNipsTracking(new LocationUpdateAction() {

                    @Override
                    public void onUpdate(LineMapLocationManager manager, LocationModel lm) {

                        // Tracking stops on the first usable fix, and the map opens for that
                        // location's complex.
                        manager.stopAll();
                        onChangeComplex(lm.fComplexId, true);
                    }

                    @Override
                    public void onLocationNotFound(LineMapLocationManager manager) {

                        manager.stopAll();
                        UIUtil.showShortToast(BaseActivity.this, getResources().getString(R.string.popup_no_current));
                    }

                    @Override
                    public void onTimeout(LineMapLocationManager manager) {

                        // When no fix arrives in time, the user is offered a nearby-spot search
                        // dialog whose events go to the main menu view.
                        manager.stopAll();
                        SearchNearSpotAgreeDialog agreeDialog = new SearchNearSpotAgreeDialog(BaseActivity.this);
                        agreeDialog.setEventListener(BaseActivity.this.fMainMenuView);
                        agreeDialog.show();
                    }

                    @Override
                    public void onCancel(LineMapLocationManager manager) {

                        manager.stopAll();
                    }

                }, 10000);
            }
        });
    }

    protected void onMoveToMyLocation(LocationModel lm) {

    }

    @Override
    public void onSearchNearSpotOnMain() {

        // Opens the grid screen flagged as coming from "near by". FLAG_ACTIVITY_CLEAR_TOP brings
        // an existing grid instance to the front and clears the activities above it.
        Intent intent = new Intent(BaseActivity.this, MainGridActivity.class);
        intent.putExtra("fromNearByKey", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    // 네트워크가 끊김
    @Override
    public void onNetworkDisconnected() {

        // Shows the message anchored under the top view when a subclass provides one, and as a
        // toast otherwise.
        final String errorMsg = getResources().getString(R.string.popup_network);

        if (getMainTopView() != null) {

            showMessageInCaseOfException(errorMsg, getMainTopView());
        } else {

            UIUtil.showShortToast(BaseActivity.this, errorMsg);
        }
    }

    protected void searchByLocation(LocationModel lm) {
    }

    protected void searchDefaultTown() {
    }

    protected void showMessageInCaseOfException(String message, View anchorView) {

        showMessageInCaseOfException(message, anchorView, false);
    }

    /**
     * Each call creates a new anchored dialog and replaces the field. With useEventListener,
     * outside touches do not close it, and closing it with back also runs this activity's
     * onBackPressed.
     */
    protected void showMessageInCaseOfException(String message, View anchorView, boolean useEventListener) {

        if (anchorView == null) {

            UIUtil.showShortToast(this, message);
        } else {

            fExceptionMessageDialog = new ExceptionMessageDialog(this, anchorView);
            if (useEventListener) {

                fExceptionMessageDialog.setCanceledOnTouchOutside(false);
                fExceptionMessageDialog.setPassTouchEvent(new AnchorDialog.AnchorDialogEventListener() {

                    @Override
                    public void onDismiss(AnchorDialog dialog, boolean causeBackPress) {

                        if (causeBackPress) {

                            onBackPressed();
                        }
                    }
                });
            }

            if (fExceptionMessageDialog.isShowing()) {

                fExceptionMessageDialog.dismiss();
            }

            fExceptionMessageDialog.show(message);
        }
    }

    /**
     * Same as the anchored overload but with an alignment and no dismiss listener; a null anchor
     * falls back to a toast.
     */
    protected void showMessageInCaseOfException(String message, View anchorView, int align) {

        if (anchorView == null) {

            UIUtil.showShortToast(this, message);
        } else {

            fExceptionMessageDialog = new ExceptionMessageDialog(this, anchorView);
            fExceptionMessageDialog.setAnchorAlign(align);
            fExceptionMessageDialog.show(message);
        }
    }

    /**
     * Starts the default map screen for complexId through MapLoadingController, with clear-top and
     * a startTracking extra that is always true.
     */
    protected void onChangeComplex(final String complexId, boolean startTracking) {

        Intent intent = new Intent(BaseActivity.this, DefaultMapActivity.class);
        intent.putExtra("complexId", complexId);
        intent.putExtra("startTracking", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        MapLoadingController controller = new MapLoadingController(this, intent);
        controller.startActivity();
    }

    public void setWifiPostHandler(Runnable listener) {

        fWifiPostHandler = listener;
    }

    /**
     * Runs three badge checks. The complex check finishes at once; the version and notice checks
     * report later through network callbacks.
     */
    protected void checkToShowNewBadge() {

        checkUpdateComplex();
        checkNewArrivalVersion();
        checkNewArrivalNotice();
    }

    /**
     * Runs only when chunk data loaded without error. A needed update sets the stored flag to
     * true, and this method never sets it back to false, so the badge follows the stored value.
     */
    private void checkUpdateComplex() {

        if (!ChunkDataManager.hasException() && ChunkDataManager.getInstance() != null) {

            if (FacilityDataManager.hasToUpdateComplex()) {

                LineMapPreferences.setUpdateOrDownloadMapDataState(true);
            }

            boolean showBadge = LineMapPreferences.getUpdateOrDownloadMapDataState();
            showNewBadgeForComplex(showBadge);
        }
    }

    protected void showNewBadgeForComplex(boolean show) {

    }

    protected void checkNewArrivalVersion() {

        // On success the latest version is saved. The badge is worked out from stored values
        // either way, so a failed request reuses the version saved before.
        LineNotice.getAppInfo(new LineNoticeCallback<AppInfoData>() {

            @Override
            public void onResult(boolean successCode, NoticeCallbackResult<AppInfoData> result) {

                if (successCode) {

                    LineMapPreferences.setLatestVersion(result.getData().version);
                }

                showNewBadgeForVersion(VersionUtil.needToShowNewBageForLatestVersion());
            }
        });
    }

    protected void showNewBadgeForVersion(final boolean newBadge) {
    }

    protected void checkNewArrivalNotice() {

        // Asks for the new-item count of the "notice" board. The count is saved only on success,
        // and the badge shows when the stored count is above 0.
        LineNotice.getBoardNewCount("notice", new LineNoticeCallback<BoardNewCount>() {

            @Override
            public void onResult(boolean successCode, NoticeCallbackResult<BoardNewCount> result) {

                if (successCode) {

                    BoardNewCount newCountData = result.getData();
                    int newArrivalCount = newCountData.getNewCount();

                    LineMapPreferences.setNewArrivalBoardCount(newArrivalCount);
                }

                showNewBadgeForNotice(LineMapPreferences.getBoardNewCount() > 0);
            }
        });
    }

    protected void showNewBadgeForNotice(boolean show) {
    }

}
