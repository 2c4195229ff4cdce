/*
 * Background task that gathers campaigns and caches their icons. With a location it first reads
 * the tile angle, then requests campaigns tile by tile on a four-thread pool in up to three
 * growing tile maps around the location, keeps those inside each map's incircle, and finally adds
 * the global campaigns. Without a location it fetches only the global campaigns. doInBackground
 * waits until the inner listener sets isFinished, downloads icons not yet in MediaManager, and
 * returns a result or null; onPostExecute then reports success or failure with code -1.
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
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.Tile;
import com.quadelin.android.model.data.TileUtility;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.util.VersionedURL;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CampaignsRequest extends AsyncTask<Object, Void, CampaignsRequestResult> {
	/**
	 * Shared by all instances: set in onPreExecute, cleared in onPostExecute, and checked by
	 * execute so that a second call while one task runs does nothing.
	 */
	static boolean isRequesting = false;
	
	private CampaignsRequestArgs requestArgs;
	private RequestListener<CampaignsRequestResult> requestListener;
	
	private boolean isSuccess;
	/**
	 * volatile because the waiting loop in doInBackground reads it while listener callbacks on
	 * other threads write it.
	 */
	private volatile boolean isFinished;
	/**
	 * Stays 0.0 when there is no location, because only the tile-angle response sets it.
	 */
	private double resultTileAngle;
	private CampaignCollection resultCampaigns = new CampaignCollection();
	
	public CampaignsRequest( CampaignsRequestArgs requestArgs, RequestListener<CampaignsRequestResult> requestListener ){
		this.requestArgs = requestArgs;
		this.requestListener = requestListener;
	}
	
	@Override
	protected void onPreExecute(){
		isRequesting = true;
		isFinished = false;
	}
	
	@Override
	protected CampaignsRequestResult doInBackground(Object... params) {
		CampaignsRequestListener jsonRequestListener = new CampaignsRequestListener();
		
		if ( requestArgs.location != null ){
			StringRequest tileAngleReq = new StringRequest( String.format("%s%s", "https://cms.campaigns.example", RequestTags.GET_TILE_ANGLE), jsonRequestListener, requestArgs.useCache );
			tileAngleReq.run();
		}else{
			jsonRequestListener.requestGlobalCampaigns();
		}
		
		// Releases only when the global-campaign response is handled or when a request fails, both
		// of which set isFinished.
		while ( !isFinished ){
			Thread.yield();
		}
		
		if ( isSuccess ){
			for ( Campaign campaign : resultCampaigns ){
				// Some campaigns have no icon
				VersionedURL imageURL = campaign.getIconURL();
				if ( imageURL != null && !MediaManager.containsFile( requestArgs.context, imageURL ) ){
					String imagePath = imageURL.url;
					byte[] bytes = null;
					
					// Paths that start with RequestTags.HTTP are used as full URLs; any other path
					// is joined to the server base with a slash.
					if( imagePath.toLowerCase().startsWith(RequestTags.HTTP) ){
						// imagePath is a full path
						bytes = BytesRequest.request( imagePath );
					}else{
						// imagePath is a common path
						bytes = BytesRequest.request( String.format("%s/%s", "https://cms.campaigns.example", imagePath ) );
					}
					
					// A download that returns null is skipped, so that campaign just has no cached
					// icon.
					if( bytes != null ){
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						MediaManager.setBitmap( requestArgs.context, bitmap, imageURL );
					}
				}
			}
			
			return new CampaignsRequestResult( resultTileAngle, resultCampaigns );
		}
		
		// Null makes onPostExecute call onRequestFailed(-1).
		return null;
	}
	
	@Override
	protected void onPostExecute( CampaignsRequestResult requestResult ){
		isRequesting = false;
		
		if ( requestResult != null ){
			requestListener.onRequestSuccess( requestResult );
		}else{
			requestListener.onRequestFailed( -1 );
		}
	}
	
	/**
	 * State machine for every string response in this task. Its callbacks are synchronized because
	 * tile responses arrive from several pool threads at once.
	 */
	private class CampaignsRequestListener implements RequestListener<String>{
		static final int STATE_REQUESTING_TILEANGLE = 0;
		static final int STATE_REQUESTING_TILECAMPAIGNS = 1;
		static final int STATE_REQUESTING_GLOBALCAMPAIGNS = 2;
		
		/**
		 * Number of tile maps processed at most before switching to global campaigns.
		 */
		static final int TILEMAP_TO_PROCESS = 3;
		static final int THREAD_POOL_SIZE = 4;
		
		/**
		 * Once the merged result has this many campaigns, no further tile maps are requested.
		 */
		static final int CAMPAIGN_TO_LOAD = 10;
		
		private int requestState;
		private double tilemapIncircleRadius, tilemapSelectionRadius;
		private int tilemapToProcessCount;
		private ExecutorService threadPool = null;
		private CampaignCollection tilemapCampaigns = new CampaignCollection();
		/**
		 * Increased once per scheduled tile and decreased once per tile response; reaching 0 means
		 * the current tile map has fully answered.
		 */
		private int tileToRequestCount = 0;
		
		public CampaignsRequestListener(){
			if ( requestArgs.location != null ){
				requestState = STATE_REQUESTING_TILEANGLE;
			}else{
				requestState = STATE_REQUESTING_GLOBALCAMPAIGNS;
			}
		}
		
		@Override
		synchronized public void onRequestSuccess(String jsonStr){
			switch( requestState ){
			case STATE_REQUESTING_TILEANGLE:{
				resultTileAngle = ModelParser.toTileAngle( jsonStr );
				// The first map covers a radius of 10% of the tile angle; for example, angle 0.01
				// gives 0.001, the second map is the ring from 0.001 to 0.011, and the third is
				// the ring from 0.011 to 0.021.
				tilemapSelectionRadius = resultTileAngle * 0.1;
				
				tileToRequestCount = 0;
				tilemapToProcessCount = TILEMAP_TO_PROCESS;
				
				requestState = STATE_REQUESTING_TILECAMPAIGNS;
				// Tiles are scheduled while this synchronized method holds the lock, so pool
				// threads' callbacks wait until every tile has been counted and the count cannot
				// reach 0 early.
				startCampainThreadPool( requestArgs.location, tilemapSelectionRadius, resultTileAngle, this );
			}break;
			case STATE_REQUESTING_TILECAMPAIGNS:{
				tileToRequestCount--;
				
				CampaignCollection tileCampaigns = ModelParser.toCampaigns( jsonStr );
				// tilemapCampaigns is never reset, so it keeps collecting campaigns across all
				// tile maps of this request.
				tilemapCampaigns.merge( tileCampaigns );
				
				if ( tileToRequestCount <= 0 ){
					// This is the last campaign to be processed in this tile map
					
					// Extract all campaigns within the "inCircle" with radius "tilemapIncircleRadius"
					CampaignCollection inRangeCampaign = tilemapCampaigns.extractCampaigns( requestArgs.location, tilemapIncircleRadius );
					resultCampaigns.merge( inRangeCampaign );
					
						
					tilemapToProcessCount--;
					// For example, after the first map the count goes from 3 to 2, so a ring is
					// requested if fewer than 10 campaigns were found; after the third map it
					// reaches 0 and the global step follows.
					if ( tilemapToProcessCount > 0 && resultCampaigns.size() < CAMPAIGN_TO_LOAD ){
						tileToRequestCount = 0;
						
						startCampainThreadPool( requestArgs.location, tilemapSelectionRadius, tilemapSelectionRadius + resultTileAngle, resultTileAngle, this );
						// Raised only after the ring is scheduled, because the ring's inner edge
						// must be the old radius.
						tilemapSelectionRadius += resultTileAngle;
					}else{
						requestState = STATE_REQUESTING_GLOBALCAMPAIGNS;
						
						requestGlobalCampaigns();
					}
				}
			}break;
			case STATE_REQUESTING_GLOBALCAMPAIGNS:{
				try{
					// A parse error turns the whole request into a failure, even if tile campaigns
					// were already merged.
					CampaignCollection globalCampaigns = ModelParser.toCampaigns( jsonStr );
					resultCampaigns.merge( globalCampaigns );
					
					isSuccess = true;
					
				}catch ( Exception ex ){
					ex.printStackTrace();
					isSuccess = false;
				}
				isFinished = true;
			}break;
			}
		}
		
		@Override
		synchronized public void onRequestFailed(int errorCode){
			if ( this.threadPool != null ){
				this.threadPool.shutdownNow();
				this.threadPool = null;
			}
			
			isSuccess = false;
			isFinished = true;
		}
		
		public void requestGlobalCampaigns(){
			String urlString;
			
			// The app_key query parameter is added only when QuadeLinManager.appKey is not the
			// empty string.
			if ( "".equals( QuadeLinManager.appKey ) ){
				urlString = String.format("%s%s", "https://cms.campaigns.example", RequestTags.GET_GLOBAL_CAMPAIGNS );
			}else{
				urlString = String.format("%s%s?app_key=%s", "https://cms.campaigns.example", RequestTags.GET_GLOBAL_CAMPAIGNS, QuadeLinManager.appKey );
			}
			
			new StringRequest( urlString, this, requestArgs.useCache ).run();
		}
		
		/**
		 * Each tile map gets a new fixed pool; shutdown lets the queued tile requests finish but
		 * accepts no new ones. The incircle radius returned by foreachTile is what later decides
		 * which campaigns are kept.
		 */
		private void startCampainThreadPool( GeoLocation middlePoint, double tileSelectionRadius, double targetTileAngle, final RequestListener<String> listener ){
			threadPool = Executors.newFixedThreadPool( THREAD_POOL_SIZE );
			
			this.tilemapIncircleRadius = TileUtility.foreachTile( middlePoint, tileSelectionRadius, targetTileAngle, new TileUtility.ForeachTile(){
				@Override
				public void execute(Tile tile) {
					tileToRequestCount++;
					threadPool.execute( createCampainRequest( tile, listener ) );
				}
			} );
			
			threadPool.shutdown();
		}
		
		/**
		 * Same as the method above, but over the ring between the two radii instead of a full
		 * disc.
		 */
		private void startCampainThreadPool( GeoLocation middlePoint, double tileSelectionRadius1, double tileSelectionRadius2, double targetTileAngle, final RequestListener<String> listener ){
			threadPool = Executors.newFixedThreadPool( THREAD_POOL_SIZE );
			
			this.tilemapIncircleRadius = TileUtility.foreachTile( middlePoint, tileSelectionRadius1, tileSelectionRadius2, targetTileAngle, new TileUtility.ForeachTile(){
				@Override
				public void execute(Tile tile) {
					tileToRequestCount++;
					threadPool.execute( createCampainRequest( tile, listener ) );
				}
			} );
			
			threadPool.shutdown();
		}
		
		/**
		 * The tile centre is sent as lat and lng query parameters, plus app_key when one is set.
		 */
		private StringRequest createCampainRequest( Tile tile, RequestListener<String> thisListener ){
			String myLatitudeString = String.format("lat=%s", tile.getLatitude() );
			String myLongitudeString = String.format("lng=%s", tile.getLongitude() );
			
			String campaignRequestMessage = String.format("%s%s?%s&%s", "https://cms.campaigns.example", RequestTags.GET_LOCAL_CAMPAIGNS, myLatitudeString, myLongitudeString );
			
			if ( !"".equals( QuadeLinManager.appKey ) ){
				campaignRequestMessage = String.format("%s%s?%s&%s&app_key=%s", "https://cms.campaigns.example", RequestTags.GET_LOCAL_CAMPAIGNS, myLatitudeString, myLongitudeString, QuadeLinManager.appKey );
			}
			
			return new StringRequest( campaignRequestMessage, thisListener, requestArgs.useCache );
		}
	}
	
	public static void execute( CampaignsRequestArgs requestArgs, RequestListener<CampaignsRequestResult> requestListener ){
		if ( !isRequesting ){
			new CampaignsRequest( requestArgs, requestListener ).execute();
		}
	}
	
	public static boolean isRequesting(){
		return isRequesting;
	}
}
