// Stand-in for the notice SDK's LineNoticeConfig (jp.naver.common.android.notice; no registry here
// serves it): keeps the settings; LineNotice reads the listener and the board activity.
package jp.naver.common.android.notice;

import android.app.Activity;

import java.util.Map;

import jp.naver.common.android.notice.board.NoticeBoardActivity;
import jp.naver.common.android.notice.board.model.BoardInfo;
import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.LineNoticePhase;

public final class LineNoticeConfig {

	private static boolean sDebug;
	private static String sAppId;
	private static LineNoticePhase sPhase = LineNoticePhase.REAL;
	private static LineNoticeDomain sDomain = LineNoticeDomain.LINE3RD;
	private static String sLanguage;
	private static String sCountry;
	private static String sDefaultLanguage;
	private static String sMarketCode;
	private static boolean sIsNewly;
	private static Map<String, String> sExtras;
	private static int sNotificationOrientation;
	private static Class<? extends Activity> sBoardActivity = NoticeBoardActivity.class;
	private static BoardInfo sBoardInfo;
	private static AbstractLineNoticeListener sListener;

	private LineNoticeConfig() {
	}

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void setAppId(String appId) {
		sAppId = appId;
	}

	public static String getAppId() {
		return sAppId;
	}

	public static void setPhase(LineNoticePhase phase) {
		sPhase = phase;
	}

	public static void setDomain(LineNoticeDomain domain) {
		sDomain = domain;
	}

	public static void setLanguage(String language) {
		sLanguage = language;
	}

	public static void setCountry(String country) {
		sCountry = country;
	}

	public static void setDefaultLanguage(String language) {
		sDefaultLanguage = language;
	}

	public static void setMarketCode(String marketCode) {
		sMarketCode = marketCode;
	}

	public static void setIsNewly(boolean isNewly) {
		sIsNewly = isNewly;
	}

	public static void setExtras(Map<String, String> extras) {
		sExtras = extras;
	}

	public static void setNotificationOrientation(int orientation) {
		sNotificationOrientation = orientation;
	}

	public static void setBoardActivity(Class<? extends Activity> boardActivity) {
		sBoardActivity = boardActivity;
	}

	static Class<? extends Activity> getBoardActivity() {
		return sBoardActivity;
	}

	public static void setBoardInfo(BoardInfo boardInfo) {
		sBoardInfo = boardInfo;
	}

	public static void setListener(AbstractLineNoticeListener listener) {
		sListener = listener;
	}

	static AbstractLineNoticeListener getListener() {
		return sListener;
	}
}
