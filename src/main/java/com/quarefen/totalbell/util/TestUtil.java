/*
 * A static stopwatch: setStart records the current milliseconds, and getTime and printTime report
 * the seconds since then, so 1530 ms elapsed reads 1.53.
 */
package com.quarefen.totalbell.util;

import android.util.Log;

import java.util.Date;

public class TestUtil
{
	public static boolean	bLog = true;
	/**
	 * Zero until setStart runs, so earlier readings count from the epoch.
	 */
	public static long	 lStartTime	= 0;
	
	public static void setStart()
	{
		lStartTime = new Date().getTime();
	}
	
	public static double getTime()
	{
		long lTmp = new Date().getTime() - lStartTime;
		double dTmp = (double)lTmp / 1000;
		return dTmp;
	}
	public static void printTime(String strLabel)
	{
		long lTmp = new Date().getTime() - lStartTime;
		double dTmp = (double)lTmp / 1000;
		Log.v("zxl", "-------------> " + dTmp + "   " + strLabel);
	}
}
