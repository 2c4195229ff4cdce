/*
 * Immutable arguments for ShareImageRequest.syncExec. Each field becomes one POST parameter,
 * except context, which is used only to look up and store the reward logo in MediaManager.
 */
package com.quadelin.android.model.client;

import android.content.Context;

public class ShareImageRequestArgs {
	
		
	/**
	 * Sets the share_method parameter; any value other than facebook or twitter is sent as Email.
	 */
	public enum ShareMethod { facebook, twitter, email };
	
	public final Context context;
	/**
	 * True sends accessToken as the Facebook token and ignores accessSecret; false sends
	 * accessToken and accessSecret as the Twitter token and secret.
	 */
	public final boolean isFacebookSignedIn;
	public final String accessToken;
	public final String accessSecret;
	public final int campaignId;
	public final int visualId;
	public final int zoneId;
	public final double latitude;
	public final double longitude;
	public final String desc;
	public final ShareMethod share_method;
	
	public ShareImageRequestArgs(Context context, boolean isFacebookSignedIn, String accessToken, String accessSecret,
									int campaignId, int visualId, int zoneId, double latitude, double longitude, String desc, ShareMethod share_method) {
		this.context = context;
		this.isFacebookSignedIn = isFacebookSignedIn;
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
		this.campaignId = campaignId;
		this.visualId = visualId;
		this.zoneId = zoneId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.desc = desc;
		this.share_method = share_method;
	}
}
