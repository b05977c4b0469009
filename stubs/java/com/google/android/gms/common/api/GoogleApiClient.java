// Stand-in for Google Play services' GoogleApiClient (no registry here serves the SDK). There is
// no Play services process to bind: connect() succeeds at once and calls back on the main
// thread, as the real client does, unless disconnect() came first.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final Context fContext;
		private final ConnectionCallbacks fCallbacks;
		private final OnConnectionFailedListener fFailedListener;
		private final List<Api> fApis = new ArrayList<Api>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			fContext = context;
			fCallbacks = callbacks;
			fFailedListener = failedListener;
		}

		public Builder addApi(Api api) {
			fApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context fContext;
	private final ConnectionCallbacks fCallbacks;
	private final OnConnectionFailedListener fFailedListener;
	private final List<Api> fApis;
	private boolean fConnecting;
	private boolean fConnected;
	private final List<Runnable> fOnDisconnect = new ArrayList<Runnable>();

	private GoogleApiClient(Builder builder) {
		fContext = builder.fContext;
		fCallbacks = builder.fCallbacks;
		fFailedListener = builder.fFailedListener;
		fApis = new ArrayList<Api>(builder.fApis);
	}

	/** The context the client was built with; the location stand-in reads the device through it. */
	public Context getContext() {
		return fContext;
	}

	public void connect() {
		if (fConnected || fConnecting) {
			return;
		}
		fConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!fConnecting) {
					return;
				}
				fConnecting = false;
				// A client built without any API has nothing to connect to.
				if (fApis.isEmpty()) {
					// Here a client with no API fails only when connecting, while Play services'
					// Builder rejects it already in build().
					fFailedListener.onConnectionFailed(new ConnectionResult());
					return;
				}
				fConnected = true;
				fCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		fConnecting = false;
		fConnected = false;
		for (Runnable action : fOnDisconnect) {
			action.run();
		}
		fOnDisconnect.clear();
	}

	/** Runs once, when the client next disconnects: the location stand-in ends its requests so. */
	public void addOnDisconnect(Runnable action) {
		fOnDisconnect.add(action);
	}

	public boolean isConnected() {
		return fConnected;
	}

	public boolean isConnecting() {
		return fConnecting;
	}
}
