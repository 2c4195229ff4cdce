package com.quadelin.android.model.client;

import android.content.Context;

/**
 * Fixed inputs for a demo campaign request: the context for icon caching, the email appended to
 * the URL path as given, and the cache flag.
 */
public class DemoCampaignsRequestArgs{
	public final Context context;
	public final String encodedEmail;
	public final boolean useCache;
	
	public DemoCampaignsRequestArgs( Context context, String encodedEmail, boolean useCache ){
		this.context = context;
		this.encodedEmail = encodedEmail;
		this.useCache = useCache;
	}
}
