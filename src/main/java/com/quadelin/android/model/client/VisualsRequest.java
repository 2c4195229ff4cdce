/*
 * Loads one campaign's visuals on an AsyncTask. It first caches the campaign watermark if it is
 * missing, then fetches and parses the visuals list from the CMS. Every uncached visual image is
 * downloaded through an executor running BytesRequest tasks, and each visual's cached bytes are
 * attached before the collection goes to the listener. The download callbacks and
 * startImageThreadPool share imageToRequestCount, threadPool and isFinished under one lock.
 * doInBackground spins on isFinished until every download succeeds or one fails, and a null parse
 * result becomes onRequestFailed(-1).
 */
package com.quadelin.android.model.client;

import android.os.AsyncTask;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.client.http.BytesRequest;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.client.http.StringRequest;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.data.Visual;
import com.quadelin.android.model.data.Watermark;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.util.VersionedURL;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VisualsRequest extends AsyncTask<Void, Void, Collection<Visual>> {
	/**
	 * With one thread, images download one at a time in the order they were queued.
	 */
	final static int THREAD_POOL_SIZE = 1;	
	
	VisualsRequestArgs vrArgs;
	RequestListener<Collection<Visual>> vrListener;	
	
	private ExecutorService threadPool = null;
	private final Lock lock = new ReentrantLock();
	int imageToRequestCount;
	/**
	 * Volatile so the yield loop in doInBackground sees writes made by the download threads.
	 */
	volatile boolean isFinished;
	
	Collection<Visual> visuals;
	
	private VisualsRequest(VisualsRequestArgs vrArgs, RequestListener<Collection<Visual>> vrListener) {
		this.vrArgs = vrArgs;
		this.vrListener = vrListener;
	}
	
	@Override
	protected void onPreExecute() {
		// startImageThreadPool sets this to true, then back to false only if it queued at least
		// one download.
		isFinished = false;
	}

	@Override
	protected Collection<Visual> doInBackground(Void... params) {
		/// watermark
		Watermark watermark = vrArgs.campaign.getWatermark();

		if (watermark != null) {
			VersionedURL watermarkURL = watermark.getImageURL();

			// The watermark URL is fetched exactly as given, without resolving it under CMS_PATH,
			// and only non-empty data is stored.
			if (watermarkURL != null && !MediaManager.containsFile(vrArgs.context, watermarkURL)) {
				byte[] data = BytesRequest.request(watermarkURL.url);

				if (data != null && data.length > 0)
					MediaManager.setBinaryObject(vrArgs.context, data, watermarkURL);
			}

		}
		
		// visuals request
		String url = String.format("%s%s?campaign=%s", RequestTags.CMS_PATH, RequestTags.GET_VISUALS, vrArgs.campaign.getID());
		if (!"".equals(QuadeLinManager.appKey))
			url = String.format("%s%s?campaign=%s&app_key=%s", RequestTags.CMS_PATH, RequestTags.GET_VISUALS, vrArgs.campaign.getID(), QuadeLinManager.appKey);
		
		String response = StringRequest.request(url, false);
		visuals = ModelParser.toVisuals(response);

		// load images
		if (visuals != null) {
			startImageThreadPool();

			// Busy-waits until a callback reports the last success or any failure.
			while (!isFinished) {
				Thread.yield();
			}

			// This runs even after a failed download, so each visual gets whatever MediaManager
			// holds for its URL at this point.
			for (Visual visual : visuals) {
				byte[] image = MediaManager.getBinaryObject(vrArgs.context, visual.getImageURL());
				visual.setImageData(image);
			}
		}
		return visuals;
	}

	@Override
	protected void onPostExecute(Collection<Visual> result) {
		if (result != null)
			vrListener.onRequestSuccess(result);
		else
			vrListener.onRequestFailed(-1);
	}

	private class BytesRequestListener implements RequestListener<byte[]> {
		Visual visual;

		public BytesRequestListener(Visual visual) {
			this.visual = visual;
		}

		@Override
		public void onRequestSuccess(byte[] result) {
			lock.lock();
			
			try {
				MediaManager.setBinaryObject(vrArgs.context, result, visual.getImageURL());

				// startImageThreadPool holds the lock while queuing, so callbacks wait until the
				// full count is set. For example, with three images queued, the third success
				// takes the count from 1 to 0 and ends the wait.
				imageToRequestCount--;
				if (imageToRequestCount <= 0)
					isFinished = true;
			}			
			finally {
				lock.unlock();		
			}
		}

		@Override
		public void onRequestFailed(int errorCode) {
			lock.lock();
			
			try {
				// One failure stops the pool and abandons the downloads still pending; images
				// already cached are kept.
				if (threadPool != null) {
					threadPool.shutdownNow();
					threadPool = null;
				}
				
				isFinished = true;
			}			
			finally {
				lock.unlock();		
			}
			
		}		
	}
		
	private void startImageThreadPool() {
		// Any pool left from an earlier run is stopped before a new one is built.
		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
		
		// Starts as finished so that an empty list, or visuals whose images are all cached, skips
		// the wait.
		isFinished = true;
		
		if (visuals.size() > 0) {
			lock.lock();
			
			try {
				imageToRequestCount = 0;
				
				for (Visual visual : visuals) {					
					VersionedURL versionedURL = visual.getImageURL();
					
					if (!MediaManager.containsFile(vrArgs.context, versionedURL)) {
						String imageURL = versionedURL.url;
						
						// Relative image paths are resolved under CMS_PATH, e.g. "v/1.png" becomes
						// CMS_PATH + "/v/1.png".
						if (!imageURL.toLowerCase().startsWith(RequestTags.HTTP))
							imageURL = String.format("%s/%s", RequestTags.CMS_PATH, imageURL);
						
						imageToRequestCount++;
						
						if (threadPool == null)
							threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
						
						threadPool.execute(new BytesRequest(imageURL, new BytesRequestListener(visual)));
					}
				}
				
				// shutdown lets the queued downloads finish but accepts no new tasks.
				if (threadPool != null) {
					isFinished = false;
					threadPool.shutdown();
				}
			}			
			finally {
				lock.unlock();		
			}
		}
	}
	
	/**
	 * Unlike FeaturedCampaignsRequest, there is no guard, so each call starts a new task.
	 */
	public static void execute(VisualsRequestArgs vrArgs, RequestListener<Collection<Visual>> vrListener) {
		new VisualsRequest(vrArgs, vrListener).execute();
	}
}
