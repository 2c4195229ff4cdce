/*
 * Package-private host URLs and versioned API paths; the request classes join a host and a path
 * with String.format. Every path starts with API_VERSION and ends in a slash, so an ID or a query
 * string can follow directly.
 */
package com.quadelin.android.model.client;

public class RequestTags {
	final static String CMS_PATH = "https://cms.backend.example";
	final static String USER_PATH = "https://user.backend.example";
	/**
	 * Used as a prefix test on lower-cased URLs, so it matches "https" as well as "http".
	 */
	final static String HTTP = "http";
		
	final static String API_VERSION = "/api/v3";
	final static String GET_FEATURED_CAMPAIGNS = API_VERSION + "/get_featured_campaigns/";
	final static String GET_DEMO_CAMPAIGNS = API_VERSION + "/get_demo_campaigns/";
	final static String GET_LOCAL_CAMPAIGNS = API_VERSION + "/get_local_campaigns/";
	final static String GET_GLOBAL_CAMPAIGNS = API_VERSION + "/get_global_campaigns/";	
	final static String GET_VISUALS = API_VERSION + "/get_visuals/";	
	final static String SHARE_UGC = API_VERSION + "/share_ugc/";
	final static String GET_TILE_ANGLE = API_VERSION + "/get_tile_angle/";
	final static String IS_DEMO = API_VERSION + "/is_demo/";
}
