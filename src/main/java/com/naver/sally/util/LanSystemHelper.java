/*
 * Configures the LineNotice notice library: initializes it with the context, then sets app id,
 * phase, domain, locale, market and notice board settings. The phase comes from
 * LineMapPropertyHelper.isDevVersion(), which reads that class's static properties.
 * LineMapPropertyHelper must therefore be loaded through getInstance before initLan runs, or that
 * call throws NullPointerException.
 */
package com.naver.sally.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.naver.sally.activity.CustomNoticeBoardActivity;

import java.util.HashMap;
import java.util.Locale;

import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.board.model.BoardInfo;
import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.LineNoticePhase;
import jp.naver.common.android.notice.res.NoticeLanguage;
import jp.naver.common.android.notice.util.LanguageUtil;

public class LanSystemHelper {

	public static void initLan(Context context) {

		// notice 설정
		LineNoticeConfig.setDebug(false);
		LineNotice.init(context);
		
        Locale current = Locale.getDefault();
        
        // notice 관련 설정값 입력
        Log.d("SALLY", "Before :: LineMapPropertyHelper.isDevVersion()");
		LineNoticeConfig.setAppId("YOUR_NOTICE_APP_ID");
        
        // Dev builds point the notices at the BETA phase, and all other builds at REAL.
        if(LineMapPropertyHelper.isDevVersion()){
        	Log.d("SALLY", "LineMapPropertyHelper.isDevVersion() is true");
            LineNoticeConfig.setPhase(LineNoticePhase.BETA);
        }else{
            LineNoticeConfig.setPhase(LineNoticePhase.REAL);
        }
        LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);
        LineNoticeConfig.setLanguage(LanguageUtil.getLanguageCode(current));
        LineNoticeConfig.setCountry(LanguageUtil.getCountryCode(current));
        LineNoticeConfig.setDefaultLanguage("en");
        LineNoticeConfig.setMarketCode("googleplay");
        LineNoticeConfig.setIsNewly(false);
        LineNoticeConfig.setExtras(new HashMap<String, String>());
        LineNoticeConfig.setNotificationOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        // notice 게시판 설정값 입력
        BoardInfo boardInfo = new BoardInfo();
        // The board shows the "notice" category with ten entries per list, through
        // CustomNoticeBoardActivity.
        boardInfo.category = "notice";
        boardInfo.headerTitle = NoticeLanguage.getString("board_title_notice");
        boardInfo.listSize = 10;
        
        LineNoticeConfig.setBoardActivity(CustomNoticeBoardActivity.class);
        
        LineNoticeConfig.setBoardInfo(boardInfo);
        
		// 단말설정 언어설정
		String lang = Locale.getDefault().getLanguage();
		// Language is passed a second time, after all other settings, now as the raw locale
		// language rather than LanguageUtil's code.
		LineNoticeConfig.setLanguage(lang);
	}
}
