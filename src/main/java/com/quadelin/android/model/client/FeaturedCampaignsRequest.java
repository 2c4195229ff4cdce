/*
 * Fetches the featured-campaign list from the CMS on a background thread and downloads each
 * campaign image that MediaManager does not already hold. It then passes the parsed list, or a
 * failure, to a RequestListener on the UI thread. The static execute entry point checks the static
 * isRequesting flag, so no new task starts while an earlier one has set the flag and not yet
 * cleared it in onPostExecute.
 */
package com.quadelin.android.model.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.client.http.BytesRequest;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.client.http.StringRequest;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.data.FeaturedCampaign;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.util.VersionedURL;

import java.util.List;

public class FeaturedCampaignsRequest extends AsyncTask<Void, Void, List<FeaturedCampaign>> {
	/**
	 * Static, so every instance shares it; it is set in onPreExecute and cleared in onPostExecute,
	 * and both run on the UI thread.
	 */
	static boolean isRequesting = false;
	private Context context;
	private RequestListener<List<FeaturedCampaign>> listener;
	private boolean useCache = false;
	
	private FeaturedCampaignsRequest(Context context, RequestListener<List<FeaturedCampaign>> listener, boolean useCache) {
		this.context = context;
		this.listener = listener;
		this.useCache = useCache;
	}
	
	@Override
	protected void onPreExecute() {
		isRequesting = true;
	}

	@Override
	protected List<FeaturedCampaign> doInBackground(Void... params) {
		List<FeaturedCampaign> result = null;
		
		try {
			// The URL carries an app_key query parameter only when the manager's key is non-empty.
			String url = String.format("%s%s", RequestTags.CMS_PATH, RequestTags.GET_FEATURED_CAMPAIGNS);
			if (!"".equals(QuadeLinManager.appKey))
				url = String.format("%s%s?app_key=%s", RequestTags.CMS_PATH, RequestTags.GET_FEATURED_CAMPAIGNS, QuadeLinManager.appKey);
			
			String response = StringRequest.request(url, useCache);
			result = ModelParser.toFeaturedCampaigns(response);
				
			// If the parser returns null, this loop throws, and the catch below turns that into a
			// failure.
			for (FeaturedCampaign campaign : result) {
				VersionedURL imageURL = campaign.getImageURL();
				
				if (!MediaManager.containsFile(context, imageURL)) {
					Bitmap bitmap = null;
					byte[] data = null;
					String imageURLString = imageURL.url;
					
					// Any URL starting with "http", which also matches "https", is fetched as
					// given; others are treated as paths under CMS_PATH, e.g. "img/a.png" becomes
					// CMS_PATH + "/img/a.png".
					if (imageURLString.toLowerCase().startsWith(RequestTags.HTTP))
						data = BytesRequest.request(imageURLString);
					else
						data = BytesRequest.request(String.format("%s/%s", RequestTags.CMS_PATH, imageURLString));
					
					// A failed image download leaves that image uncached but does not fail the
					// request.
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						MediaManager.setBitmap(context, bitmap, imageURL);
					}
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any exception, whether from the network, the parser or image handling, discards the
			// partial list, so the listener sees a failure instead of a partial result.
			result = null;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(List<FeaturedCampaign> result) {
		isRequesting = false;
		
		// The only failure code reported is -1.
		if (result != null)
			listener.onRequestSuccess(result);
		else
			listener.onRequestFailed(-1);
	}
	
	/**
	 * A call made while an earlier task is still running is dropped, and its listener is never
	 * called.
	 */
	public static void execute(Context context, RequestListener<List<FeaturedCampaign>> modelServerListener, boolean useCache) {
		if (!isRequesting)
			new FeaturedCampaignsRequest(context, modelServerListener, useCache).execute();		
	}
	
	public static boolean isRequesting() {
		return isRequesting;
	}
}
