/*
 * Keeps a running total of the amounts passed to work, beside a total hint that is set separately;
 * nothing bounds or clamps either value.
 */
package com.naver.map.util;

public class ProgressMonitor
{

	public void setTotalHint(int value)
	{
		fTotalHint = value;
	}

	public void work(int amount)
	{
		fProgress += amount;
	}

	public int getTotalHint()
	{
		return fTotalHint;
	}

	public int getProgress()
	{
		return fProgress;
	}

	private int fTotalHint;
	private int fProgress;

}
