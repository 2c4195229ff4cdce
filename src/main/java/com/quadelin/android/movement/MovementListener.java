package com.quadelin.android.movement;

import android.location.Location;

/**
 * Receives the movement events detected by MovementManager:
 * <ul>
 * <li>the first location received after starting or resuming,</li>
 * <li>a "time elapsed" event when more than 1 hour has passed since the last time reference,</li>
 * <li>a long displacement when the user is more than 2km away from the last far location,</li>
 * <li>a short displacement when the user is more than 20 meters away from the last close location,</li>
 * <li>changes of the availability of the GPS or Network location sources.</li>
 * </ul>
 */
public interface MovementListener {

	/**
	 * Called when first location is received
	 * @param currentLocation
	 */
	public void onStarting(Location currentLocation);
	
	/**
	 * Called when more than 1hr has elapsed since the last time reference
	 * @param currentLocation
	 */
	public void onTimeElapsed(Location currentLocation);
	
	/**
	 * Called when user has moved more than 20m since the last short displacement.
	 * @param currentLocation
	 */
	public void onShortDisplacement(Location currentLocation);
	
	/**
	 * Called when user has moved more than 2km since the last long displacement.
	 * @param currentLocation
	 */
	public void onLongDisplacement(Location currentLocation);
	
	/**
	 * Called when GPS or Network location has been enabled or disabled
	 * @param isEnabled true if either GPS or Network location
	 * have been enabled
	 */
	public void onEnableChanged(boolean isEnabled);
}
