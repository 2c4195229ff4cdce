package bhvr.QuadeLin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import backend.BackendServer;

import com.quadelin.android.HostRunner;
import com.quadelin.android.RunningApp;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the backend stand-in on its sample data, then the app as a phone does: Robolectric creates
 * the Application from the manifest and launches the launcher activity, and the device reports its
 * location (the "location" property, "lat,lng", by default the sample's place). Each id named in the "clicks" property (comma separated) is then
 * clicked on the current screen, following the activity it starts. Every screen is saved as a PNG
 * under target/screens and its path printed. Run it with: mvn -q test -Dtest=Start [-Dclicks=...]
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private static BackendServer backend;
	private int shot = 0;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new BackendServer(new File("stubs/backend/sample.json")).start();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Test
	public void run() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		String[] place = System.getProperty("location", "45.5017,-73.5673").split(",");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(place[0]));
		fix.setLongitude(Double.parseDouble(place[1]));
		fix.setTime(System.currentTimeMillis());
		RunningApp.settle();
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Activity screen = launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
		for (String click : System.getProperty("clicks", "").split(",")) {
			if (click.isEmpty()) {
				continue;
			}
			View view = screen.findViewById(screen.getResources().getIdentifier(click, "id", pkg));
			if (view == null) {
				throw new IllegalArgumentException("No view " + click + " on " + screen.getClass().getName());
			}
			view.performClick();
			RunningApp.settle();
			// a progress dialog, such as the visuals' loading, is waited out
			RunningApp.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? screen : launch(next);
			if (next == null) {
				save(screen);
			}
		}
	}

	private Activity launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		RunningApp.settle();
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (activity.isFinishing() && next != null) {
			shadowOf(activity).getNextStartedActivity();
			return launch(next);
		}
		save(activity);
		return activity;
	}

	private void save(Activity activity) throws Exception {
		System.out.println("Screen: " + Screens.save(activity, String.format("%02d-%s", ++shot, activity.getClass().getSimpleName())));
	}

}
