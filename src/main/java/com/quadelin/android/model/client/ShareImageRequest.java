/*
 * Posts the details of a shared user image to the user server's share endpoint: campaign, visual,
 * zone, location, device model, social credentials, share method and description. It then parses
 * the JSON reply into a ShareImageRequestResult with an S3 URL, S3 data and an optional reward. If
 * the reward has a logo that MediaManager does not yet hold, the logo is downloaded and cached
 * before the result is returned. syncExec does the work and returns null on any exception.
 * asyncExec runs it on an AsyncTask whose onPostExecute turns null into onRequestFailed(-1).
 */
package com.quadelin.android.model.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.client.http.BytesRequest;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.client.http.StringRequest;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.data.Reward;
import com.quadelin.android.model.data.S3Data;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.util.VersionedURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShareImageRequest extends AsyncTask<Void,Void,ShareImageRequestResult> {
	private final ShareImageRequestArgs requestArgs;
	private final RequestListener<ShareImageRequestResult> modelServerListener;
	
	
	public ShareImageRequest(ShareImageRequestArgs requestArgs, RequestListener<ShareImageRequestResult> modelServerListener) {
		this.modelServerListener = modelServerListener;
		this.requestArgs = requestArgs;		
	}
	
	@Override
	protected ShareImageRequestResult doInBackground(Void... params) {
		return syncExec(requestArgs);
	}

	@Override
	protected void onPostExecute(ShareImageRequestResult result) {
		if (result != null)
			modelServerListener.onRequestSuccess(result);
		else
			modelServerListener.onRequestFailed(-1);
	}
	
	public static void asyncExec(ShareImageRequestArgs requestArgs, RequestListener<ShareImageRequestResult> requestListener) {
		new ShareImageRequest(requestArgs, requestListener).execute();
	}
	
	public static ShareImageRequestResult syncExec(ShareImageRequestArgs requestArgs) {
		List<NameValuePair> postAttributes = new ArrayList<NameValuePair>();
		
		postAttributes.add(new BasicNameValuePair("campaign_id", Integer.toString(requestArgs.campaignId)));				
		postAttributes.add(new BasicNameValuePair("visual_id", Integer.toString(requestArgs.visualId)));
		postAttributes.add(new BasicNameValuePair("zone_id", Integer.toString(requestArgs.zoneId)));
		postAttributes.add(new BasicNameValuePair("lat", Double.toString(requestArgs.latitude)));
		postAttributes.add(new BasicNameValuePair("lng", Double.toString(requestArgs.longitude)));
		postAttributes.add(new BasicNameValuePair("device_info", Build.MODEL));
		
		// Only one set of credentials is sent, whatever the share method: the Facebook token when
		// signed in to Facebook, otherwise the Twitter token and secret.
		if (requestArgs.isFacebookSignedIn)
			postAttributes.add(new BasicNameValuePair("facebook_access_token", requestArgs.accessToken));
		else {
			postAttributes.add(new BasicNameValuePair("twitter_access_token", requestArgs.accessToken));
			postAttributes.add(new BasicNameValuePair("twitter_access_secret", requestArgs.accessSecret));
		}
		
		// Any method other than facebook or twitter, null included, is reported as "Email".
		if(requestArgs.share_method == ShareImageRequestArgs.ShareMethod.facebook){
			postAttributes.add(new BasicNameValuePair("share_method", "Facebook"));
		}
		else if(requestArgs.share_method == ShareImageRequestArgs.ShareMethod.twitter){
			postAttributes.add(new BasicNameValuePair("share_method", "Twitter"));
		}
		else{
			postAttributes.add(new BasicNameValuePair("share_method", "Email"));
		}
		
		postAttributes.add(new BasicNameValuePair("desc", requestArgs.desc));
		
		// app_key is left out of the POST when the manager's key is empty.
		if (!"".equals(QuadeLinManager.appKey))
			postAttributes.add(new BasicNameValuePair("app_key", QuadeLinManager.appKey));		
		
		ShareImageRequestResult result = null;
		
		try {
			String url = String.format("%s%s", RequestTags.USER_PATH, RequestTags.SHARE_UGC);
			String response = StringRequest.PostRequest(url, postAttributes);
			JSONTokener jtokener = new JSONTokener(response);
			// The cast throws ClassCastException if the reply's top-level value is not a JSON
			// object; the catch below turns that into a null result.
			JSONObject jObject = (JSONObject) jtokener.nextValue();
			
			Reward reward = null;
			String s3url = ModelParser.toString(jObject, "s3_url", "");
			// getJSONArray throws when "s3_data" is missing or is not an array, so that case fails
			// the whole request.
			S3Data s3data = ModelParser.toS3Data(jObject.getJSONArray("s3_data"));
			
			// optJSONObject returns null when "reward" is absent, so a reply with no reward still
			// succeeds, with a null reward.
			JSONObject jReward = jObject.optJSONObject("reward");
			
			if (jReward != null) {
				reward = ModelParser.toReward(jReward);
				VersionedURL logoURL = reward.getLogoURL();
				
				if (logoURL != null && !MediaManager.containsFile(requestArgs.context, logoURL)) {
					byte[] data = null;					
					String logoURLString = logoURL.url;
											
					// Same rule as the other requests: "http"-prefixed URLs are fetched as given,
					// others are resolved under CMS_PATH.
					if (logoURLString.toLowerCase().startsWith(RequestTags.HTTP))							
						data = BytesRequest.request(logoURLString);
					else
						data = BytesRequest.request(String.format("%s/%s", RequestTags.CMS_PATH, logoURLString));
					
					// A failed logo download skips caching but still yields a result.
					if (data != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);					
						MediaManager.setBitmap(requestArgs.context, bitmap, logoURL);
					}
				}
			}
			
			result = new ShareImageRequestResult(reward, s3url, s3data);
		} catch (Exception e) {
			// result stays null here, which callers read as failure.
			e.printStackTrace();
		}
		
		return result;
	}
}
