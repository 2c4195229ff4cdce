/*
 * Fetches the demo campaigns for an encoded email and caches any of their icons that MediaManager
 * does not already hold. asyncExec runs the work as an AsyncTask and reports through the listener
 * on completion: a null collection becomes onRequestFailed(-1). syncExec does the same work
 * directly on the calling thread. The static isRequesting flag makes asyncExec ignore calls while
 * a task is running.
 */
package com.quadelin.android.model.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.client.http.BytesRequest;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.client.http.StringRequest;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CampaignCollection;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.util.VersionedURL;

public class DemoCampaignsRequest extends AsyncTask<Void, Void, CampaignCollection> {
	static boolean isRequesting = false;
	
	DemoCampaignsRequestArgs requestArgs;
	RequestListener<CampaignCollection> listener;
	
	private DemoCampaignsRequest( DemoCampaignsRequestArgs requestArgs, RequestListener<CampaignCollection> listener ){
		this.requestArgs = requestArgs;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute(){
		// Cleared again in onPostExecute, so isRequesting spans the whole task including the icon
		// downloads.
		isRequesting = true;
	}
	
	@Override
	protected CampaignCollection doInBackground(Void... params) {
		return syncExec( requestArgs );
	}
	
	@Override
	protected void onPostExecute( CampaignCollection result ){
		isRequesting = false;
		
		if ( result != null ){
			listener.onRequestSuccess( result );
		}else{
			listener.onRequestFailed( -1 );
		}
	}
	
	/**
	 * Blocking, so call it only off the main thread. The result is null when the URL request or
	 * the parsing throws; an exception during icon downloads still returns the parsed campaigns.
	 */
	public static CampaignCollection syncExec( DemoCampaignsRequestArgs requestArgs ){
		CampaignCollection campaigns = null;
		
		try{
	    	// The encoded email is appended directly to the path, and the app_key query parameter
	    	// is added when appKey is not the empty string.
	    	String urlString = String.format("%s%s%s", "https://cms.campaigns.example", RequestTags.GET_DEMO_CAMPAIGNS, requestArgs.encodedEmail );
	    	if ( !"".equals( QuadeLinManager.appKey ) ){
	    		urlString = String.format("%s%s%s?app_key=%s", "https://cms.campaigns.example", RequestTags.GET_DEMO_CAMPAIGNS, requestArgs.encodedEmail, QuadeLinManager.appKey );
	    	}
	    	
	    	String jsonStr = StringRequest.request( urlString, requestArgs.useCache );
	        
			campaigns = ModelParser.toCampaigns( jsonStr );
			
			for ( Campaign campaign : campaigns ){
				VersionedURL imageURL = campaign.getIconURL();
				
				if ( imageURL != null && !MediaManager.containsFile( requestArgs.context, imageURL ) ){
					String imagePath = imageURL.url;
					byte[] bytes = null;
					
					// Full URLs are used as they are; relative paths are joined to the server base
					// with a slash, as in CampaignsRequest.
					if( imagePath.toLowerCase().startsWith(RequestTags.HTTP) ){
						// imagePath is a full path
						bytes = BytesRequest.request( imagePath );
					}else{
						// imagePath is a common path
						bytes = BytesRequest.request( String.format("%s/%s", "https://cms.campaigns.example", imagePath ) );
					}
					
					if( bytes != null ){
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						MediaManager.setBitmap( requestArgs.context, bitmap, imageURL );
					}
				}
			}
			
		}catch ( Exception ex ){
			// On failure, whatever was parsed so far (possibly null) is returned
		}
		
		return campaigns;
	}
	
	/**
	 * Does nothing if a demo task is already running, so no listener callback comes from this
	 * call.
	 */
	public static void asyncExec( DemoCampaignsRequestArgs requestArgs, RequestListener<CampaignCollection> requestListener ){
		if ( !isRequesting ){
			new DemoCampaignsRequest( requestArgs, requestListener ).execute();
		}
	}
	
	public static boolean isRequesting(){
		return isRequesting;
	}
}
