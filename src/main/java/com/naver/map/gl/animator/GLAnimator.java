/*
 * Per-frame animation: call next while hasNext holds; stop ends it, optionally at the target.
 */
package com.naver.map.gl.animator;

public interface GLAnimator {

	void stop(boolean completeAnimation);

	boolean hasNext();

	void next();

}
