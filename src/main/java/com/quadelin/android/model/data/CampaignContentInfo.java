/*
 * Holds a version, a date and a countdown, and converts them to and from the string
 * "version;millis;countdown", e.g. version 3, countdown 5 and a date of t milliseconds give
 * "3;t;5".
 */
package com.quadelin.android.model.data;

import java.util.Date;

public class CampaignContentInfo {
	int version;
	Date date;
	int countdown;
	
	public CampaignContentInfo(int version, Date date, int countDown)
	{
		this.version = version;
		this.date = date;
		this.countdown = countDown;
	}
	
	public static CampaignContentInfo fromString(String contentInfo)
	{
		// Fewer than three fields throw ArrayIndexOutOfBoundsException, and non-numeric fields
		// throw NumberFormatException.
		String []infos = contentInfo.split(";");
		int version = Integer.parseInt(infos[0]);
		Date date = new Date(Long.parseLong(infos[1]));
		int countDown = Integer.parseInt(infos[2]);
		
		CampaignContentInfo info = new CampaignContentInfo(version, date, countDown);
		
		return info;
	}
	
	public static String toString(CampaignContentInfo contentInfo)
	{
		String result = String.format("%s;%s;%s", contentInfo.version, contentInfo.date.getTime(), contentInfo.countdown);
		return result;
	}
	
	public int getVersion() {
		return version;
	}
	
	public int getCountDown() {
		return countdown;
	}
	
	
	public int decCountDown()
	{
		// Stops at zero: 1 becomes 0 and 0 stays 0.
		countdown = countdown > 0 ? countdown - 1 : 0;
		return countdown;
	}
	
	public Date getDate()
	{
		return date;
	}
	
	public void clearCountDown() {
		countdown = 0;
	}
}
