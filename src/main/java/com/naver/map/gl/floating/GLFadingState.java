/*
 * Three constants with no fields or behaviour; only their declaration order carries meaning.
 */
package com.naver.map.gl.floating;

/**
 * The fade of a drawn item. Floating items are sorted in this order, so those fading in (shown)
 * claim screen space before those fading out; Gone is only the state before the first fade.
 */
public enum GLFadingState
{
	FadingIn, FadingOut, Gone
}
