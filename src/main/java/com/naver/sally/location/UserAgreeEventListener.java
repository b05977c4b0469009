/*
 * Listener with one callback for agreeing and one for disagreeing.
 */
package com.naver.sally.location;

public interface UserAgreeEventListener {
	public void onAgree();
	public void onDisagree();
}
