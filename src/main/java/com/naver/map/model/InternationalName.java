/*
 * Stores a name for each language tag plus a default name, with full names kept in the same map
 * under a "full_" prefix. The first name set in either form becomes the default if none was given.
 * Lookups try the requested tag, then the tag of the JVM default locale, then the default name.
 */
package com.naver.map.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InternationalName {
	private Map<String, String> fNames;
	private String fDefaultName;
	
	public InternationalName() {
		
	}
	
	public InternationalName(String defaultName) {
		fDefaultName = defaultName;
	}
	
	public void setFullNameString(String lang, String name) {
		if (fDefaultName == null) {
			fDefaultName = name;
		}
		if (fNames == null) {
			fNames = new HashMap<String, String>();
		}
		// The prefix keeps a full name apart from the short name of the same language, for example
		// "en" and "full_en".
		fNames.put("full_" + lang, name);
	}
	
	public void setString(String lang, String name) {
		if (fDefaultName == null) {
			fDefaultName = name;
		}
		if (fNames == null) {
			fNames = new HashMap<String, String>();
		}
		fNames.put(lang, name);
	}
	
	
	/**
	 * Falls back to toString, which tries the default locale's tag before the default name.
	 */
	public String toString(String lang) {
		String name;
		if (fNames == null) {
			name = toString();
		} else {
			name = fNames.get(lang);
			if (name == null) {
				name = toString();
			}
		}
		return name;
	}
	

	public String toFullNameString(String lang) {
		String name;
		if (fNames == null) {
			name = toFullNameString();
		} else {
			name = fNames.get("full_" + lang);
			if (name == null) {
				name = toFullNameString();
			}
		}
		return name;
	}
	
	public String toFullNameString() {
		String name;
		if (fNames == null) {
			name = fDefaultName;
		} else {
			Locale lo = Locale.getDefault();
			// The key is built as language-country, for example full_en-US. A locale with no
			// country gives full_en-, which matches only a key stored in exactly that form.
			String lang = "full_" + lo.getLanguage() + "-" + lo.getCountry();
			name = fNames.get(lang);
			if (name == null) {
				name = fDefaultName;
			}
		}
		return name;
	}
	
	public String toString() {		
		String name;
		if (fNames == null) {
			name = fDefaultName;
		} else {
			Locale lo = Locale.getDefault();
			String lang = lo.getLanguage() + "-" + lo.getCountry();
			name = fNames.get(lang);
			if (name == null) {
				name = fDefaultName;
			}
		}
		return name;
	}
}
