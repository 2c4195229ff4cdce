package com.quadelin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.quadelin.android.client.http.StringRequest;
import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.movement.MovementManager;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.TwitterManager;
import com.quadelin.android.util.KeyValueCache;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as Robolectric starts it from the manifest, with the backend stand-in serving the test
 * data. The library keeps its state in statics, which are put back after each test.
 */
@RunWith(HostRunner.class)
public abstract class RunningApp {
	public static final double LAT = 48.8566, LNG = 2.3522;

	protected static BackendServer backend;
	protected Application app;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new BackendServer(testData(), new File("stubs/backend")).start();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	public static JSONObject testData() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("src/test/resources/backend.json").toPath()), "UTF-8"));
	}

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend.reset(testData());
		settle();
	}

	@After
	public void resetLibrary() throws Exception {
		settle();
		QuadeLinManager.shutdown();
		FacebookManager.logout(app);
		TwitterManager.logout();
		System.clearProperty("facebook.email");
		setStatic(ModelManager.class, "instance", newInstance(ModelManager.class));
		setStatic(MovementManager.class, "instance", newInstance(MovementManager.class));
		((KeyValueCache<?, ?>) getStatic(StringRequest.class, "cache")).clear();
		((List<?>) getStatic(CampaignsActivity.class, "categories")).clear();
		setStatic(CampaignsActivity.class, "categoriesActive", new boolean[10]);
	}

	/** Runs the main thread until the campaign requests have answered. */
	public static void settle() {
		waitFor(() -> !ModelManager.isCampaignsUpdateInProgress());
	}

	/** Runs the main thread until the condition holds, ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device reports a location fix, and the requests it starts are answered. */
	public void moveTo(double lat, double lng) {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		settle();
	}

	/** Starts the activity the intent names, as the system would. */
	public static <T extends Activity> T start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The list's row that shows the named campaign, after laying the list out on a phone screen. */
	public static View row(ListView list, String campaignName) {
		return row(list, R.id.gr_campaign_name, campaignName);
	}

	/** The list's row whose text view of that id shows the text. */
	public static View row(ListView list, int textId, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + text);
	}

	/** The next activity the given one started. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static <T> T newInstance(Class<T> type) throws Exception {
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}
}
