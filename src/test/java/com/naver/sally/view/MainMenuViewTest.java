/*
 * Builds the home screen, MainGridActivity, with Backend running, then taps rows of its side menu
 * and checks the screen, dialog or database change each row leads to. setUp idles the main looper
 * and clears the recorded starts, so only starts from the tests' own taps are read. next checks
 * that the next recorded start names the expected screen, and open builds that screen from the
 * intent.
 */
package com.naver.sally.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.naver.sally.LineMapConstant;
import com.naver.sally.activity.AboutActivity;
import com.naver.sally.activity.CustomNoticeBoardActivity;
import com.naver.sally.activity.MainGridActivity;
import com.naver.sally.activity.WebViewActivity;
import com.naver.sally.db.RecentSearchDBManager;
import com.naver.sally.model.RecentSearchModels.RecentSearchModel;
import com.naver.sally.preference.LineMapPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Backend;
import jp.linecorp.LINEMAPS.dev.R;

/** The side menu's rows, from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuViewTest {
    private Application app;
    private MainGridActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start(new File("."));
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainGridActivity.class).setup().get();
        // Work the home screen posts while starting runs here, and the clear below then drops any
        // starts it made.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent next(Class<? extends Activity> screen) {
        // Posted work runs first, so a start made from a posted task is recorded before it is
        // read. If no start was recorded, next is null and the following line throws.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps a row of the menu and shows the screen that it starts. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        main.findViewById(row).performClick();
        // The expected screen is checked in next before it is built, so a tap that starts a
        // different screen fails there.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void noticeBoardShowsItsHeaderThatCloses() {
        CustomNoticeBoardActivity board = open(R.id.LinearLayout_main_menu_view_notice, CustomNoticeBoardActivity.class);
        // The app's header comes first, above the board's notices.
        ((ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void helpShowsItsPageInTheDeviceLanguage() {
        WebViewActivity page = open(R.id.LinearLayout_main_menu_view_help, WebViewActivity.class);
        assertEquals("Help", text(page, R.id.TextView_webview_activity_title));
        // The page's URL is the help URL with lang=en, the test's English locale.
        assertEquals(LineMapConstant.LINEMAP_LAN_HELP_URL + "?lang=en",
                shadowOf((WebView) page.findViewById(R.id.WebView_about_webview_activity)).getLastLoadedUrl());
    }

    /** Also checks that the screen's layout inflates and each view its code looks up is there. */
    @Test
    public void aboutShowsBothVersionsOffersTheUpdateAndOpensTheTerms() {
        // The announced version is stored before the about screen opens; the screen shows it
        // beside the installed 1.0.0.
        LineMapPreferences.setLatestVersion("1.0.1"); // as the notice server announces it
        AboutActivity about = open(R.id.LinearLayout_main_menu_view_about, AboutActivity.class);
        assertEquals("1.0.0", text(about, R.id.TextView_about_view_current_version));
        assertEquals("1.0.1", text(about, R.id.TextView_about_view_latest_version));

        about.findViewById(R.id.Button_about_activity_update).performClick();
        // The update button starts a market details link for this app's own package name, read
        // straight off the app without idling.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        about.findViewById(R.id.LinearLayout_about_activity_tos).performClick();
        Intent terms = next(WebViewActivity.class);
        assertEquals(LineMapConstant.LINEMAP_LAN_TERM_URL + "?lang=en", terms.getStringExtra("URL"));
        assertEquals("Terms of use", terms.getStringExtra("TITLE"));
    }

    @Test
    public void inviteSendsTheInvitationBySms() {
        main.findViewById(R.id.LinearLayout_main_menu_view_share).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.TextView_invite_friend_dialog_sms).performClick();

        // The SMS choice goes through a chooser, so the SMS intent is the chooser's EXTRA_INTENT.
        // Its data is sms: with no number, and its body is the invitation string. The dialog must
        // close as well.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:", sms.getDataString());
        assertEquals(app.getString(R.string.menu_friend_msg), sms.getStringExtra("sms_body"));
        assertFalse(invite.isShowing());
    }

    @Test
    public void deleteHistoryEmptiesTheRecentSearchesOnlyOnConfirm() {
        RecentSearchDBManager db = RecentSearchDBManager.getInstance();
        db.insertRecentSearchModel(new RecentSearchModel("cafe", null));
        main.findViewById(R.id.LinearLayout_main_menu_view_history).performClick();
        // Cancel leaves the one saved search in place. The row is then tapped again, and
        // getLatestDialog returns the new dialog, whose OK empties the table.
        ShadowDialog.getLatestDialog().findViewById(R.id.TextView_search_history_delete_agree_cancle).performClick();
        assertEquals(1, db.getRecentSearchModelCount(null));

        main.findViewById(R.id.LinearLayout_main_menu_view_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.TextView_search_history_delete_agree_ok).performClick();
        assertEquals(0, db.getRecentSearchModelCount(null));
    }
}
