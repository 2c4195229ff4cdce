/*
 * Static facade over one shared instance that holds the campaigns, featured campaigns, visuals,
 * user location and tile angle shown by the app. Each request method tells its listeners onBegin,
 * starts an asynchronous request, and in the result callback replaces the stored data and then
 * calls onFinished; on failure it shows a toast and clears the stored list. Campaign results go
 * through _setCampaigns, which deletes cached icon files for campaigns reported by differences and
 * records per-campaign version info in PersistentData. Call setMyLocation before requestCampaigns,
 * because the location is captured into the request arguments when the request starts.
 */
package com.quadelin.android.model;

import android.content.Context;
import android.widget.Toast;

import com.quadelin.android.R;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.client.CampaignsRequest;
import com.quadelin.android.model.client.CampaignsRequestArgs;
import com.quadelin.android.model.client.CampaignsRequestResult;
import com.quadelin.android.model.client.DemoCampaignsRequest;
import com.quadelin.android.model.client.DemoCampaignsRequestArgs;
import com.quadelin.android.model.client.FeaturedCampaignsRequest;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CampaignCollection;
import com.quadelin.android.model.data.CampaignContentInfo;
import com.quadelin.android.model.data.FeaturedCampaign;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.Visual;
import com.quadelin.android.persistent.PersistentData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class ModelManager {
	/**
	 * Created eagerly at class load; every static method reads or writes this one object.
	 */
	private static ModelManager instance = new ModelManager();
	
	/**
	 * Default used until a successful requestCampaigns overwrites it; when the request had no
	 * location, the value received is the request's unset 0.0.
	 */
	private double tileAngle = 0.01;
	/**
	 * Refilled in place by _setCampaigns, so this collection object is never replaced, only
	 * cleared and filled again.
	 */
	private CampaignCollection campaigns = new CampaignCollection();

	private List<FeaturedCampaign> featuredCampaigns = new ArrayList<FeaturedCampaign>();
	private List<Visual> visuals = new ArrayList<Visual>();
	
	/**
	 * Null until setMyLocation is called; a null location makes requestCampaigns fetch only global
	 * campaigns.
	 */
	private GeoLocation myLocation = null;
	
	/**
	 * Listener lists hold no duplicates, because the add methods check contains first.
	 */
	private ArrayList<UpdateListener> campaignListeners = new ArrayList<UpdateListener>();
	private	ArrayList<UpdateListener> featuredListeners = new ArrayList<UpdateListener>();
	
	private ModelManager(){
	}
	
	/**
	 * onBegin is called when a request starts, and onFinished is called after it succeeds or
	 * fails.
	 */
	public static interface UpdateListener{
		public void onBegin();
		public void onFinished();
	}
	
	public static synchronized void addCampaignListener( UpdateListener listener ){
		if ( !instance.campaignListeners.contains( listener ) ){
			instance.campaignListeners.add( listener );
		}
	}
	
	public static synchronized void addFeaturedListener( UpdateListener listener ){
		if ( !instance.featuredListeners.contains( listener ) ){
			instance.featuredListeners.add( listener );
		}
	}
	
	public static synchronized void removeCampaignListener( UpdateListener listener ){
		if ( instance.campaignListeners.contains( listener ) ){
			instance.campaignListeners.remove( listener );
		}
	}
	
	public static synchronized void removeFeaturedListener( UpdateListener listener ){
		if ( instance.featuredListeners.contains( listener ) ){
			instance.featuredListeners.remove( listener );
		}
	}
	
	/**
	 * Notifies listeners in the order they were added; runs on whichever thread calls the request
	 * method or its callback.
	 */
	private void _onUpdateCampaignBegin(){
		for ( UpdateListener listener : campaignListeners ){
			listener.onBegin();
		}
	}
	
	private void _onUpdateFeaturedBegin(){
		for ( UpdateListener listener : featuredListeners ){
			listener.onBegin();
		}
	}
	
	private void _onUpdateCampaignFinished(){
		for ( UpdateListener listener : campaignListeners ){
			listener.onFinished();
		}
	}
	
	private void _onUpdateFeaturedFinished(){
		for ( UpdateListener listener : featuredListeners ){
			listener.onFinished();
		}
	}
	
	/**
	 * Holds the class lock while the campaign collection is rebuilt, so the synchronized getters
	 * never see it half filled.
	 */
	private static synchronized void _setCampaigns( Context context, CampaignCollection campaigns ){
		// Clean up the old file bitmap which will not be used anymore
		List<Campaign> difCampaign = instance.campaigns.differences( campaigns );
		for ( Campaign campaign : difCampaign ){
			if ( campaign.getIconURL() != null ){
				MediaManager.removeFile( context, campaign.getIconURL() );
			}
		}
		
		// Cleared only after the differences were computed, because those need the old contents.
		instance.campaigns.clear();
		
		if ( campaigns != null ){
			for ( Campaign campaign : campaigns ){
				instance.campaigns.add( campaign );
				
				// A campaign with no stored info gets its current version, the current time and 0;
				// a stored version lower than the campaign's (for example 2 against 3) is replaced
				// with the new version, the current time and 3; an equal or higher stored version
				// is left unchanged.
				CampaignContentInfo info = PersistentData.getCampaignContentInfo( campaign.getID() );
				if ( info == null ){
					PersistentData.addCampaignContentInfo( campaign.getID(), new CampaignContentInfo( campaign.getVersion(), Calendar.getInstance().getTime(), 0 ) );
				}else{
					if( info.getVersion() < campaign.getVersion() ){
						PersistentData.addCampaignContentInfo( campaign.getID(), new CampaignContentInfo( campaign.getVersion(), Calendar.getInstance().getTime(), 3 ) );
					}
				}
			}
		}
		
	}
	
	public static synchronized Campaign getCampaignById( int campaignId ){
		return instance.campaigns.getByID( campaignId );
	}
	
	/**
	 * Index ordering is decided by CampaignCollection, relative to the current myLocation, which
	 * may be null.
	 */
	public static synchronized Campaign getClosestCampaignByIndex( int index ){
		return instance.campaigns.getClosestByIndex( index, instance.myLocation );
	}
	
	public static synchronized int getCampaignsSize(){
		return instance.campaigns.size();
	}
	
	/**
	 * useCache is passed to FeaturedCampaignsRequest; the callbacks replace the featured list,
	 * which getFeaturedCampaignById and the other getters then read.
	 */
	public static void requestFeaturedCampaigns( final Context context, boolean useCache ){
		instance._onUpdateFeaturedBegin();
		
		FeaturedCampaignsRequest.execute( context, new RequestListener<List<FeaturedCampaign>>(){

			@Override
			public void onRequestSuccess(List<FeaturedCampaign> featuredCampaigns) {
				// Copies element by element into the existing list; a null result leaves the list
				// empty.
				instance.featuredCampaigns.clear();
				if ( featuredCampaigns != null ){
					for ( FeaturedCampaign campaign : featuredCampaigns ){
						instance.featuredCampaigns.add( campaign );
					}
				}
				instance._onUpdateFeaturedFinished();
				
			}

			@Override
			public void onRequestFailed(int errorCode) {
				Toast.makeText( context, R.string.featured_loadingFailed, Toast.LENGTH_SHORT ).show();
				instance.featuredCampaigns.clear();
				instance._onUpdateFeaturedFinished();
			}
			
		}, useCache );
	}
	
	/**
	 * Linear scan that returns the first entry whose campaign ID matches, or null when none does.
	 */
	public static synchronized FeaturedCampaign getFeaturedCampaignById( int id ){
		FeaturedCampaign fc = null;
		for ( FeaturedCampaign featuredCampaign : instance.featuredCampaigns ){
			if ( featuredCampaign.getCampaignID() == id ){
				fc = featuredCampaign;
				break;
			}
		}
		return fc;
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless 0 <= index < getFeaturedCampaignsSize().
	 */
	public static synchronized FeaturedCampaign getFeaturedCampaignByIndex( int index ){
		return instance.featuredCampaigns.get( index );
	}
	
	public static synchronized int getFeaturedCampaignsSize(){
		return instance.featuredCampaigns.size();
	}
	
	public static synchronized void clearVisuals(){
		instance.visuals.clear();
	}
	
	/**
	 * Copies the elements into the owned list; passing null just empties it.
	 */
	public static synchronized void setVisuals( Collection<Visual> visuals ){
		instance.visuals.clear();
		if ( visuals != null ){
			instance.visuals.addAll( visuals );
		}
	}
	
	public static int getVisualsSize(){
		return instance.visuals.size();
	}
	
	public static Visual getVisualByIndex( int index ){
		return instance.visuals.get( index );
	}
	
	/**
	 * Used by the next requestCampaigns and by getClosestCampaignByIndex; a request already
	 * running keeps the location it started with.
	 */
	public static void setMyLocation( double latitude, double longitude ){
		instance.myLocation = new GeoLocation( latitude, longitude );
	}
	
	public static GeoLocation getMyLocation(){
		return instance.myLocation;
	}
	
	/**
	 * Written only from the requestCampaigns success callback.
	 */
	private static void _setTileAngle( double tileAngle ){
		instance.tileAngle = tileAngle;
	}
	
	public static double getTileAngle(){
		return instance.tileAngle;
	}
	
	/**
	 * encodedEmail is forwarded as given in DemoCampaignsRequestArgs.
	 */
	public static void requestDemoCampaigns( final Context context, String encodedEmail, boolean useCache  ){
		instance._onUpdateCampaignBegin();
		
		DemoCampaignsRequestArgs args = new DemoCampaignsRequestArgs( context, encodedEmail, useCache );
		DemoCampaignsRequest.asyncExec( args, new RequestListener<CampaignCollection>(){

			@Override
			public void onRequestSuccess(CampaignCollection campaigns) {
				// The demo result replaces the same campaign collection that requestCampaigns
				// fills, including the icon cleanup and version bookkeeping.
				_setCampaigns( context, campaigns );
				instance._onUpdateCampaignFinished();
			}

			@Override
			public void onRequestFailed(int errorCode) {
				Toast.makeText( context, R.string.campaign_loadingFailed, Toast.LENGTH_SHORT ).show();
				instance.campaigns.clear();
				instance._onUpdateCampaignFinished();
			}
		} );
	}
	
	public static void requestCampaigns( final Context context, boolean useCache  ){
		instance._onUpdateCampaignBegin();
		
		// myLocation is read once here, so later setMyLocation calls do not affect this request.
		CampaignsRequestArgs args = new CampaignsRequestArgs( context, instance.myLocation, useCache );
		CampaignsRequest.execute( args, new RequestListener<CampaignsRequestResult>(){

			@Override
			public void onRequestSuccess( CampaignsRequestResult requestResult ) {
				// The tile angle is stored before the campaigns are replaced and before listeners
				// are told the update finished.
				_setTileAngle( requestResult.tileAngle );
				_setCampaigns( context, requestResult.campaigns );
				instance._onUpdateCampaignFinished();
			}

			@Override
			public void onRequestFailed(int errorCode) {
				Toast.makeText( context, R.string.campaign_loadingFailed, Toast.LENGTH_SHORT ).show();
				instance.campaigns.clear();
				instance._onUpdateCampaignFinished();
			}
		} );
	}
	
	/**
	 * True while any of the three request types has started and not yet delivered its result.
	 */
	public static boolean isCampaignsUpdateInProgress(){
		return DemoCampaignsRequest.isRequesting()
				|| CampaignsRequest.isRequesting() 
				|| FeaturedCampaignsRequest.isRequesting();
	}
}
