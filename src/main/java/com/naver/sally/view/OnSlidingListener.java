/*
 * Declares one callback that receives the drawer, a finger position and a height.
 */
package com.naver.sally.view;

public interface OnSlidingListener {
	/**
	 * 드로어가 슬라이딩할때마다 호출된다.
	 */
	public void onSliding(SlidingDrawer drawer, int fingerPosition, int height);
}
