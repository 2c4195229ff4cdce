/*
 * Immutable inputs for VisualsRequest: the campaign whose visuals and watermark are loaded, and
 * the context MediaManager caches them under.
 */
package com.quadelin.android.model.client;

import android.content.Context;

import com.quadelin.android.model.data.Campaign;

public class VisualsRequestArgs {
	public final Context context;
	public final Campaign campaign;
	
	public VisualsRequestArgs(Context context, Campaign campaign) {
		this.context = context;
		this.campaign = campaign;
	}
}
