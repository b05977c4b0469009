/*
 * Holds a pick rectangle given by x, y, width and height, and collects into a hash set every
 * pickable added to it. getResult returns that same set, not a copy. release wakes all threads
 * waiting on this request's monitor.
 */
package com.naver.map.gl;

import java.util.HashSet;
import java.util.Set;

public class GLPickRequest {
  private int                fX;
  private int                fY;
  private int                fWidth;
  private int                fHeight;
  private Set<GLPickable>    fPickables = new HashSet<GLPickable>();

  public GLPickRequest(int x, int y, int width, int height) {
    this.fX = x;
    this.fY = y;
    this.fWidth = width;
    this.fHeight = height;
  }

  public float getX() {
    return fX;
  }

  public void setX(int x) {
    this.fX = x;
  }

  public int getY() {
    return fY;
  }

  public void setY(int y) {
    this.fY = y;
  }

  public void add(GLPickable renderable) {
    fPickables.add(renderable);
  }

  public Set<GLPickable> getResult() {
    return fPickables;
  }
  
  /**
   * notifyAll must be called while holding this object's lock, hence the synchronized block.
   */
  public void release() {
    synchronized (this) {
      notifyAll();
    }
  }

  public int getWidth() {
    return fWidth;
  }

  public int getHeight() {
    return fHeight;
  }
}
