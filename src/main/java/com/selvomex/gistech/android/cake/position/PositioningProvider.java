/*
 * Start and stop contract for a positioning source; startProvider reports a boolean result.
 */
package com.selvomex.gistech.android.cake.position;

public interface PositioningProvider {
	public boolean startProvider();
	public void stopProvider();
}
