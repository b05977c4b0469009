/*
 * Minimal transaction contract: callers can close it and ask whether it is closed.
 */
package com.naver.maroon;

public interface DataTransaction
{

	boolean isClosed();

	void close() throws Exception;

}
