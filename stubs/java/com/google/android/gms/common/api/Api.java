// Stand-in for Google Play services' Api (no registry here serves the SDK): names an API that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {

	private final String fName;

	public Api(String name) {
		fName = name;
	}

	@Override
	public String toString() {
		return fName;
	}
}
