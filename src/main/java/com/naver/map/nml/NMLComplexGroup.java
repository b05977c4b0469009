/*
 * Group layer carrying a background colour, which fires an NML change when set; its override drops
 * every change listener instead of registering it.
 */
package com.naver.map.nml;

import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.layer.NMLGroupLayer;

public class NMLComplexGroup extends NMLGroupLayer {
    private static final long serialVersionUID = -7227894958792858747L;
    
    private int fBGColor;

    public void setBGColor(int bgColor) {
	fBGColor = bgColor;
	fireNMLChange();
    }

    public int getBGColor() {
	return fBGColor;
    }

    @Override
    public void addNMLChangeListener(NMLChangeListener listener) {
    }
}
