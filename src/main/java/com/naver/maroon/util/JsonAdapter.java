/*
 * Marks types whose initialized is called after JsonAdapterFactory has deserialized them.
 */
package com.naver.maroon.util;

public interface JsonAdapter {
	public void initialized();
}
