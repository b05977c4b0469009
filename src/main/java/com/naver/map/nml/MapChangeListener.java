/*
 * Callback that receives each map change event an NMLMap dispatches.
 */
package com.naver.map.nml;

public interface MapChangeListener {
    public void onMapChanged(MapChangeEvent e);
}
