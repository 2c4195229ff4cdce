package com.quadelin.android.movement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is a Singleton
 */
final public class MovementManager {

	static MovementManager instance = new MovementManager();
	
	private LocationManager locationManager = null;
	private LocationListener internalListener = null;
	private MovementListener externalListener = null;
	private Timer timer = null;
	private Location lastCloseLocation = null;
	private Location lastFarLocation = null;
	private Date lastTime = null;
	private boolean isStarting = false;
	private boolean isListening = false;
	
	boolean isPaused = false;

	//Prevent from creating this component - use singleton
	private MovementManager() {
		internalListener = new LocationListener() {

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
				externalListener.onEnableChanged(true);
			}

			// Sends false only when both GPS and Network are off. One source going off while the
			// other stays on sends nothing.
			public void onProviderDisabled(String provider) {
				
				// Check the status once again in case there is a mix
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
					!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
					externalListener.onEnableChanged(false);
				}
			}

			public void onLocationChanged(Location l) {
				
				if (l != null) {
					
					// Each fix is one-shot. Updates are removed at once, and the 5-minute timer or
					// resume() registers them again, so at most one fix is handled per cycle.
					instance._stopListening();
					// References are set only when null, so the first fix compares against itself
					// (distance 0). stop() and start() never reset them.
					Date currentTime = Calendar.getInstance().getTime();
					
					//Initialize comparison points if necessary
					if (lastCloseLocation == null)
						lastCloseLocation = new Location(l);
					if (lastFarLocation == null)
						lastFarLocation = new Location(l);
					if (lastTime == null)
						lastTime = currentTime;
	
					if (isStarting) {
						
						//Report the first location
						externalListener.onStarting(l);
						
						isStarting = false;
					}
					else {
						
						// Only one event is sent per fix: time elapsed wins over a long
						// displacement, which wins over a short one. A long move leaves
						// lastCloseLocation unchanged, so the next fix may also report a short
						// one. 60 * 60 * 1000 = 3,600,000 ms.
						if (currentTime.getTime() - lastTime.getTime() > 60 * 60 * 1000) { //more than 1hr
							
							//Reset the time reference
							lastTime = currentTime;
							
							//More than one hour has elapsed
							externalListener.onTimeElapsed(l);
						}
						else if (lastFarLocation.distanceTo(l) > 2000) {
							
							lastFarLocation = new Location(l); //copy
							
							//User has changed location for more than 2km
							externalListener.onLongDisplacement(l);
						}					
						else if (lastCloseLocation.distanceTo(l) > 20) {
							
							lastCloseLocation = new Location(l); //copy
							
							//User has changed location for more than 20m
							externalListener.onShortDisplacement(l);
						}
					}
				}
			}
		};
	}
	
	/*-----------------------------------------------------------------*/
	/* CheckLocationEnabled */
	/*-----------------------------------------------------------------*/
	/**
	 * Checks that user has either GPS or network location enabled and otherwise displays a
	 * non-cancelable dialog offering to open the location source settings
	 */
	public static void CheckLocationEnabled(Context ctx) {
		
		LocationManager mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		List<String> enabledProviders = mgr.getProviders(true);
    	// getProviders(true) lists only enabled providers. The dialog shows only when neither GPS
    	// nor Network is among them.
    	if (!enabledProviders.contains(LocationManager.GPS_PROVIDER) &&
    		!enabledProviders.contains(LocationManager.NETWORK_PROVIDER))
		{
			final Context localCtx = ctx;
    		AlertDialog.Builder noLocationDialog = new AlertDialog.Builder(ctx);
    		// Not cancelable, and Settings is the only button.
    		noLocationDialog.setCancelable(false);
    		noLocationDialog.setTitle("Location sources disabled");
    		noLocationDialog.setMessage("To work properly, this application needs to know your location. " + 
    									"Please enable a location source in Settings.");
    		noLocationDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					localCtx.startActivity(intent);
				}
			});
    		AlertDialog alert = noLocationDialog.create();
			alert.show();
    	}
	}
	

	public static void start(Context context, MovementListener listener) {

		//Always stop any previous listening first
		stop();
    	
    	//The first location received is reported through onStarting
    	instance.isStarting = true;
    	
    	instance.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	instance.externalListener = listener;
    	
    	//Start listening: repeat starting every 5 minutes
    	final Handler handler = new Handler();
    	// new Handler() binds to the calling thread's Looper, so start() must run on a Looper
    	// thread. Timer ticks run on the Timer thread and are posted back there. The first tick is
    	// immediate, then every 300,000 ms.
    	instance.timer = new Timer();
    	instance.timer.schedule(new TimerTask() {
    	      public void run() {
    	          handler.post(new Runnable() {
    	              public void run() {
    	            	  // A paused manager skips the tick. pause() itself leaves an active
    	            	  // request running until its fix arrives.
    	            	  if (!instance.isPaused)
    	            		  instance._startListening();
    	              }
    	          });
    	      }
    	}, 0, 1000 * 60 * 5); //5 MINUTES
	}
	
	public static void stop() {

		instance._stopListening();
		
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}
	}
	
	public static void pause() {
		instance.isPaused = true;
	}
		
	public static boolean isPaused() {
		return instance.isPaused;
	}

	public static void resume() {
		if (instance.isPaused) {
			instance.isPaused = false;
			// The next fix after resuming is reported through onStarting. Listening begins at once
			// instead of waiting for the next tick.
			instance.isStarting = true;
			instance._startListening();
		}
	}
	
	final void _startListening() {
		
		// Keeps a single registration even when a timer tick and resume() both start listening.
		if (isListening == false) {
			
	        // Note that we send a different observer that use the instance not the external
	        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60, 0, internalListener);
	        // Both providers share internalListener, so whichever delivers first ends the cycle,
	        // and removeUpdates drops both. The minimum interval is 60,000 ms, with no minimum
	        // distance.
	        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60, 0, internalListener);
	        isListening = true;
		}
	}
	
	private void _stopListening() {
		
		if (isListening == true) {
			locationManager.removeUpdates(internalListener);
			isListening = false;
		}
	}
}
