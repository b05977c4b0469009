// Stand-in for the API gateway's URL signer MACManager (com.naver.api.security.client; no registry
// here serves it). The backend stand-in checks no signature, so the URL to request is the URL
// given, unchanged.
package com.naver.api.security.client;

public final class MACManager {

	private MACManager() {
	}

	/** Nothing to set up: there is no key, as no URL is signed. */
	public static void initialize() {
	}

	public static String getEncryptUrl(String url) {
		return url;
	}
}
