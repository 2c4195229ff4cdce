/*
 * Checks the rewards list and the single-reward screen, with rewards written straight into
 * PersistentData. storeReward takes the first campaign's reward from testData and gives it an id,
 * title and expiry. It stores the reward after a round trip through ModelParser, so the stored
 * form matches what parsing yields. The tests start the rewards screen with auto-delete of expired
 * rewards on or off and inspect rows, dialogs and started intents.
 */
package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.reward.RewardActivity;
import com.quadelin.android.gui.reward.RewardsActivity;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.persistent.PersistentData;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RewardsTest extends RunningApp {

	/** The test data's reward, expiring at the given date, stored as a share stores it. */
	private JSONObject storeReward(int id, String title, String expires) throws Exception {
		// The JSON is edited in place and returned, so callers can read its logo URL.
		JSONObject reward = testData().getJSONArray("campaigns").getJSONObject(0).getJSONObject("reward");
		reward.put("id", id).put("title", title).put("expires", expires);
		// toReward followed by fromReward turns the JSON into the stored form, keyed by id.
		PersistentData.addReward(id, ModelParser.fromReward(ModelParser.toReward(reward)));
		return reward;
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	private static View rewardRow(ListView list, String title) {
		// Finds the row whose name field shows the given title.
		return row(list, R.id.gr_rewardsItem_name, title);
	}

	@Test
	public void noRewardShowsTheEmptyScreen() throws Exception {
		RewardsActivity rewards = start(QuadeLinManager.getRewardsIntent());
		// With no stored reward, the empty screen is visible and the list is gone.
		assertEquals(View.VISIBLE, rewards.findViewById(R.id.gr_rewards_emptyScreen).getVisibility());
		assertEquals(View.GONE, rewards.findViewById(R.id.gr_rewards_list).getVisibility());
	}

	@Test
	public void rewardsAreListedTheExpiredOneDeletedAfterConfirmingAndATapOpensTheOther() throws Exception {
		// One expiry lies in the future and one in the past, so both row states appear.
		storeReward(7, "Coffee", "2030-01-01 00:00");
		storeReward(8, "Old deal", "2020-01-01 00:00");
		RewardsActivity rewards = start(QuadeLinManager.getRewardsIntent());
		ListView list = (ListView) rewards.findViewById(R.id.gr_rewards_list);
		assertEquals(2, list.getAdapter().getCount());
		// A future expiry shows the month name, a two-digit day and the year; the past one reads
		// EXPIRED in red.
		assertEquals("Expires Jan 01, 2030", text(rewardRow(list, "Coffee"), R.id.gr_rewardsItem_expire).getText().toString());
		TextView expired = text(rewardRow(list, "Old deal"), R.id.gr_rewardsItem_expire);
		assertEquals("EXPIRED", expired.getText().toString());
		assertEquals(Color.RED, expired.getCurrentTextColor());
		// handed to the other reward, the expired row shows that reward's expiry alone
		View oldDeal = rewardRow(list, "Old deal");
		// Finds Coffee's index from the item's string form; 1 - coffee is the other index.
		int coffee = String.valueOf(list.getAdapter().getItem(0)).contains("Coffee") ? 0 : 1;
		// Binding the expired row to Coffee must clear the red colour; the row is then bound back
		// to Old deal.
		list.getAdapter().getView(coffee, oldDeal, list);
		assertTrue(expired.getCurrentTextColor() != Color.RED);
		list.getAdapter().getView(1 - coffee, oldDeal, list);

		// Tapping the expired row asks for confirmation; confirming removes id 8 in the
		// background, leaving one row.
		rewardRow(list, "Old deal").performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Reward", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> PersistentData.getRewardById(8) == null);
		assertEquals(1, list.getAdapter().getCount());

		// Tapping the live reward starts RewardActivity carrying that reward as JSON.
		rewardRow(list, "Coffee").performClick();
		Intent open = next(rewards);
		assertEquals(RewardActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Coffee", ModelParser.toReward(open.getStringExtra(RewardActivity.KEY_REWARD_JSON)).getTitle());
	}

	@Test
	public void expiredRewardsGoOnResumeWhenAutoDeleteIsOn() throws Exception {
		storeReward(7, "Coffee", "2030-01-01 00:00");
		storeReward(8, "Old deal", "2020-01-01 00:00");
		// Auto-delete is on before the screen is built, so setup already removes id 8 and keeps id
		// 7.
		PersistentData.setAutoRemoveExpired(true);
		ActivityController<RewardsActivity> controller = Robolectric.buildActivity(RewardsActivity.class, QuadeLinManager.getRewardsIntent()).setup();
		assertNull(PersistentData.getRewardById(8));
		assertNotNull(PersistentData.getRewardById(7));
		assertEquals(1, ((ListView) controller.get().findViewById(R.id.gr_rewards_list)).getAdapter().getCount());
	}

	@Test
	public void theEmptyScreenShowsWhenAutoDeleteLeavesNoReward() throws Exception {
		// Both rewards are expired, so auto-delete leaves none and the empty screen shows.
		storeReward(8, "Old deal", "2018-01-01 00:00");
		storeReward(9, "Older deal", "2019-01-01 00:00");
		PersistentData.setAutoRemoveExpired(true);
		RewardsActivity rewards = start(QuadeLinManager.getRewardsIntent());
		assertEquals(0, PersistentData.getRewardsSize());
		assertEquals(View.VISIBLE, rewards.findViewById(R.id.gr_rewards_emptyScreen).getVisibility());
		assertEquals(View.GONE, rewards.findViewById(R.id.gr_rewards_list).getVisibility());
	}

	@Test
	public void rewardShowsItsStyleCodeAndLogoAndContinueOpensItsPage() throws Exception {
		JSONObject stored = storeReward(7, "Coffee", "2030-01-01 00:00");
		// The logo bytes are stored under the reward's logo URL, so the icon view ends up with a
		// bitmap.
		MediaManager.setBinaryObject(app, Files.readAllBytes(new File("stubs/backend/images/reward_logo.png").toPath()),
				ModelParser.toReward(stored).getLogoURL());
		Intent intent = new Intent(QuadeLinManager.getRewardIntent()).putExtra(RewardActivity.KEY_REWARD_JSON, PersistentData.getRewardById(7));
		RewardActivity reward = start(intent);
		// Background colour, text colour and text size come from the reward's style. The size is
		// 25 scaled pixels, so at scaled density 2 it is 50 px.
		assertEquals(Color.parseColor("#FFF8E1"), ((ColorDrawable) reward.findViewById(R.id.gr_reward_rewardLayout).getBackground()).getColor());
		TextView desc = (TextView) reward.findViewById(R.id.gr_reward_rewardDesc);
		assertEquals(Color.parseColor("#3E2723"), desc.getCurrentTextColor());
		assertEquals(25f * reward.getResources().getDisplayMetrics().scaledDensity, desc.getTextSize(), 0.1f);
		assertEquals("COFFEE", ((TextView) reward.findViewById(R.id.gr_reward_rewardCode)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) reward.findViewById(R.id.gr_reward_rewardIcon)).getDrawable()).getBitmap());

		// Continue opens the reward's web page for id 7, and that page's back button finishes it.
		reward.findViewById(R.id.gr_reward_continueButton).performClick();
		WebViewActivity page = start(next(reward));
		assertEquals("http://cms.backend.example/rewards/7.html", shadowOf((WebView) page.findViewById(R.id.reward)).getLastLoadedUrl());
		page.findViewById(R.id.btBack).performClick();
		assertTrue(page.isFinishing());

		// See rewards starts the rewards list screen.
		reward.findViewById(R.id.gr_reward_seeRewardsButton).performClick();
		assertEquals(RewardsActivity.class.getName(), next(reward).getComponent().getClassName());
	}
}
