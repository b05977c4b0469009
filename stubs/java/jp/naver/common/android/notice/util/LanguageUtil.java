// Stand-in for the notice SDK's LanguageUtil (jp.naver.common.android.notice; no registry here
// serves it): the codes of a locale, as the help and terms pages take them in "?lang=".
package jp.naver.common.android.notice.util;

import java.util.Locale;

public final class LanguageUtil {

	private LanguageUtil() {
	}

	public static String getLanguageCode(Locale locale) {
		return locale.getLanguage();
	}

	public static String getCountryCode(Locale locale) {
		return locale.getCountry();
	}
}
