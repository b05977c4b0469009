// Stand-in for the notice SDK's NoticeLanguage (jp.naver.common.android.notice; no registry here
// serves it): the SDK's own texts, in English; an unknown key is returned as it is.
package jp.naver.common.android.notice.res;

import java.util.HashMap;
import java.util.Map;

public final class NoticeLanguage {

	private static final Map<String, String> TEXTS = new HashMap<String, String>();
	static {
		TEXTS.put("board_title_notice", "Notice");
		TEXTS.put("board_no_article", "There are no notices.");
	}

	private NoticeLanguage() {
	}

	public static String getString(String key) {
		String text = TEXTS.get(key);
		return text != null ? text : key;
	}
}
