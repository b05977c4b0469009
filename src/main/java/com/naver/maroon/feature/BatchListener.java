/*
 * Callback told when a batch flushes and when it closes.
 */
package com.naver.maroon.feature;

public interface BatchListener
{

	void onFlush();

	void onClose();

}
