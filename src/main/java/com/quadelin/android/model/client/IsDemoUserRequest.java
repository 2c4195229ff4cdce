/*
 * Asks the CMS whether the user with a given encoded email is a demo user. syncExec does the work
 * on the calling thread, and asyncExec runs the same check on an AsyncTask. onPostExecute passes a
 * non-null Boolean to onRequestSuccess and turns null into onRequestFailed(-1).
 */
package com.quadelin.android.model.client;

import android.os.AsyncTask;

import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.client.http.StringRequest;
import com.quadelin.android.model.parser.ModelParser;

public class IsDemoUserRequest extends AsyncTask<Void, Void, Boolean> {
	private IsDemoUserRequestArgs requestArgs;
	private RequestListener<Boolean> requestListener; 
	
	public IsDemoUserRequest(IsDemoUserRequestArgs requestArgs, RequestListener<Boolean> requestListener) {
		this.requestArgs = requestArgs;
		this.requestListener = requestListener;
	}
	
	@Override
	protected void onPreExecute() { }

	@Override
	protected Boolean doInBackground(Void... params) {
		return syncExec(requestArgs);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result != null)
			requestListener.onRequestSuccess(result);
		else
			requestListener.onRequestFailed(-1);
	}
	
	/** Null when the check failed. */
	public static Boolean syncExec(IsDemoUserRequestArgs requestArgs) {
		Boolean result = null;
		
		try {
			// The email goes straight after the IS_DEMO path, which ends in a slash; no encoding
			// is applied here.
			String url = String.format("%s%s%s", RequestTags.CMS_PATH, RequestTags.IS_DEMO, requestArgs.encodedEMail);
			String response = StringRequest.request(url, false);
			result = ModelParser.toIsDemo(response);
		} 
		catch (Exception e) { }	
		
		// Exceptions are swallowed without logging, so any failure shows up only as a null return.
		return result;
	}
	
	public static void asyncExec(IsDemoUserRequestArgs requestArgs, RequestListener<Boolean> requestListener) {
		new IsDemoUserRequest(requestArgs, requestListener).execute();
	}
}
