/*
 * Forwards map change events to a delegate listener on the Android main thread. Each event, from
 * whatever thread reported it, is posted to a Handler bound to the main looper.
 */
package com.naver.sally.util;

import android.os.Handler;
import android.os.Looper;

import com.naver.map.nml.MapChangeEvent;
import com.naver.map.nml.MapChangeListener;

public class MapChangeHandler implements MapChangeListener {

	private MapChangeListener fMapChangeListener;
	private Handler fHandler = new Handler(Looper.getMainLooper());

	public MapChangeHandler() {
	}

	public MapChangeHandler(MapChangeListener delegate) {
		fMapChangeListener = delegate;
	}

	@Override
	public void onMapChanged(final MapChangeEvent mce) {
		fHandler.post(new Runnable() {
			@Override
			public void run() {
				onMapChangedFromHandler(mce);
			}
		});
	}

	/**
	 * Runs on the main thread; with no delegate, as after the no-argument constructor, the event
	 * is dropped.
	 */
	public void onMapChangedFromHandler(MapChangeEvent mce) {
		if (fMapChangeListener != null) {
			fMapChangeListener.onMapChanged(mce);
		}
	}
}
