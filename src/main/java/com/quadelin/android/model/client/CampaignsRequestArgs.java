package com.quadelin.android.model.client;

import android.content.Context;

import com.quadelin.android.model.data.GeoLocation;

/**
 * Fixed inputs for one CampaignsRequest: the context used for icon caching, the search centre
 * (null means only global campaigns), and the cache flag.
 */
public class CampaignsRequestArgs {
	public final Context context;
	public final GeoLocation location;
	public final boolean useCache;
	
	public CampaignsRequestArgs( Context context, GeoLocation location, boolean useCache ){
		this.context = context;
		this.location = location;
		this.useCache = useCache;
	}
}
