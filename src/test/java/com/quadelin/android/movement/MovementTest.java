/*
 * Drives MovementManager with location fixes on top of the RunningApp base and its backend data,
 * checking when the model refreshes campaigns after a move or after time has passed. Fixes after
 * the first go through nextFix, and the backend's data is edited between fixes so that a refresh
 * shows up as a changed name or count. A second test turns both location providers off and expects
 * the sign-in screen to offer the system's location settings.
 */
package com.quadelin.android.movement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.quadelin.android.RunningApp;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.gui.signin.SignInActivity;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MovementTest extends RunningApp {

	private static String globalName() {
		return ModelManager.getCampaignById(4).getName();
	}

	/** The next fix, as the five-minute tick that listens again would get it. */
	private void nextFix(double lat, double lng) {
		MovementManager.instance._startListening();
		moveTo(lat, lng);
	}

	@Test
	public void fixesGiveStartingShortLongAndTimeElapsedEventsThatRefreshTheCampaigns() throws Exception {
		// The first fix loads four campaigns and two featured ones from the backend.
		moveTo(LAT, LNG);
		assertEquals(LAT, ModelManager.getMyLocation().getLatitude(), 1e-9);
		assertEquals(4, ModelManager.getCampaignsSize());
		assertEquals(2, ModelManager.getFeaturedCampaignsSize());

		// Renames the zoneless campaign on the server (array index 3, id 4), so that a later
		// refresh can be told apart from kept data.
		backend.getData().getJSONArray("campaigns").getJSONObject(3).put("name", "Global 2");
		// A move of 0.0003 degrees, about 33 m, updates the location but keeps the old name, so
		// such a short move brings no refresh.
		nextFix(LAT + 0.0003, LNG);
		assertEquals(LAT + 0.0003, ModelManager.getMyLocation().getLatitude(), 1e-9);
		assertEquals("Global", globalName());

		// A move of 0.03 degrees, about 3.3 km, does refresh: the new name appears and only one
		// campaign is loaded for the new place.
		nextFix(LAT + 0.03, LNG);
		assertEquals(LAT + 0.03, ModelManager.getMyLocation().getLatitude(), 1e-9);
		assertEquals("Global 2", globalName());
		assertEquals(1, ModelManager.getCampaignsSize());

		backend.getData().getJSONArray("featured").remove(1);
		// lastTime is private, so reflection sets it two hours back; the fix at the start point
		// then reloads all four campaigns and the featured list that was shortened on the server.
		Field lastTime = MovementManager.class.getDeclaredField("lastTime");
		lastTime.setAccessible(true);
		lastTime.set(MovementManager.instance, new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
		nextFix(LAT, LNG);
		assertEquals(4, ModelManager.getCampaignsSize());
		assertEquals(1, ModelManager.getFeaturedCampaignsSize());
	}

	@Test
	public void bothLocationSourcesOffAskToOpenTheirSettings() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Starting sign-in with both providers off must raise the alert; its positive button
		// starts the settings screen only after a delay, hence the wait.
		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location sources disabled", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		Intent settings = next(signIn);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}
}
