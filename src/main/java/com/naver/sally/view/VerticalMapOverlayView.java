package com.naver.sally.view;

/**
 * Implemented by views that report the height of their overlay.
 */
public interface VerticalMapOverlayView {
    /**
     * @return Overlay의 높이 값을 리턴한다.
     */
    int getOverlayHeight();
}
