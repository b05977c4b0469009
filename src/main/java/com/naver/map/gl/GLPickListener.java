/*
 * Callback receiving the map context and the collection of picked objects.
 */
package com.naver.map.gl;

import java.util.Collection;

public interface GLPickListener {
	public void onPicked(GLMapContext context, Collection<GLPickable> result);
}
