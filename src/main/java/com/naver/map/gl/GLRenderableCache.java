/*
 * Wraps an LRU cache of at most 3000 floating renderables. Every method is synchronized on this
 * wrapper, so each cache call runs under the same lock.
 */
package com.naver.map.gl;

import com.naver.map.gl.floating.GLFloatingRenderable;
import com.naver.maroon.util.LruCache;

import java.util.Map;
import java.util.Set;

public class GLRenderableCache {
  private final LruCache<Object, GLFloatingRenderable> fCaches;

  public GLRenderableCache() {
    fCaches = new LruCache<Object, GLFloatingRenderable>(3000);
  }

  /**
   * Returns the entry set of the cache's snapshot, taken while holding the lock.
   */
  public synchronized Set<Map.Entry<Object, GLFloatingRenderable>> entrySet() {
    return fCaches.snapshot().entrySet();
  }

  public synchronized void remove(Object key) {
    fCaches.remove(key);
  }

  public synchronized boolean hasCache(Object key) {
    return fCaches.getSilent(key) != null;
  }

  public synchronized void putCache(Object key, GLFloatingRenderable renderable) {
    fCaches.put(key, renderable);
  }

  public synchronized void clearCaches() {
    fCaches.evictAll();
  }

  /**
   * Uses getSilent, like hasCache; use hitCache when the lookup should go through the cache's
   * plain get.
   */
  public synchronized GLFloatingRenderable getCache(Object renderableKey) {
    return fCaches.getSilent(renderableKey);
  }

  /**
   * Looks the key up with get rather than getSilent, and discards the result.
   */
  public synchronized void hitCache(Object renderableKey) {
    fCaches.get(renderableKey);
  }
}
