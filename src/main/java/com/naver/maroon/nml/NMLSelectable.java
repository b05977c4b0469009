/*
 * Objects that can be switched on or off by a flag.
 */
package com.naver.maroon.nml;

public interface NMLSelectable
{
	public boolean isEnabled();
	
	public void setEnabled(boolean enabled);
}
