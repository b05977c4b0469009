/*
 * Empty marker interface with no members for floating renderables.
 */
package com.naver.map.gl.floating;

public interface GLOrderedRenderable {
}
