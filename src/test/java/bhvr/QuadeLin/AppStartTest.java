/*
 * Checks the app's start under the RunningApp harness: the campaigns, camera and settings intents
 * the library builds, then the sign-in screen, whose skip and Facebook buttons both lead to the
 * featured list. The second test relies on the Facebook login surviving into a second sign-in
 * screen in the same test, since RunningApp logs out only after each test.
 */
package bhvr.QuadeLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import bhvr.QuadeLin.Activity.MyCameraActivity;
import bhvr.QuadeLin.Activity.MyCampaignsActivity;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.gui.featured.FeaturedList;
import com.quadelin.android.gui.settings.SettingsActivity;
import com.quadelin.android.gui.signin.SignInActivity;

import com.quadelin.android.RunningApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends RunningApp {

	@Test
	public void startSetsTheIntentsAndShowsSignIn() {
		// getComponent is set only on explicit intents, so these checks also fail with an
		// exception if an intent names no class.
		assertEquals(MyCampaignsActivity.class.getName(), QuadeLinManager.getCampaignsIntent().getComponent().getClassName());
		assertEquals(MyCameraActivity.class.getName(), QuadeLinManager.getCameraIntent().getComponent().getClassName());
		assertEquals("1.0.0", QuadeLinManager.getSettingsIntent().getStringExtra(SettingsActivity.EXTRA_DISPLAYED_VERSION));

		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		for (int id : new int[] { R.id.signin_facebook, R.id.signin_twitter, R.id.signin_skip }) {
			Button button = (Button) signIn.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(button.getText().length() > 0);
		}

		signIn.findViewById(R.id.signin_skip).performClick();
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so a
		// second call would give the following one or null.
		Intent next = shadowOf(signIn).getNextStartedActivity();
		assertEquals(FeaturedList.class.getName(), next.getComponent().getClassName());
		// Skipping both starts the featured list and finishes the sign-in screen.
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void facebookSignInOpensFeaturedAndASignedInUserGoesStraightThere() {
		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		signIn.findViewById(R.id.signin_facebook).performClick();
		assertEquals(FeaturedList.class.getName(), next(signIn).getComponent().getClassName());

		// A second sign-in screen, built while the Facebook login still holds, must finish itself
		// at once and start the featured list.
		SignInActivity again = Robolectric.setupActivity(SignInActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(FeaturedList.class.getName(), next(again).getComponent().getClassName());
	}
}
