/*
 * Shows one reward passed as JSON in the KEY_REWARD_JSON extra. onCreate parses it, colors the
 * background and text from the reward's color strings, hides the coupon code and continue button
 * when they are empty, and loads the logo. Continue opens the reward URL in WebViewActivity.
 * See-rewards brings the registered rewards intent to the front without animation.
 */
package com.quadelin.android.gui.reward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.gui.WebViewActivity;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.data.Reward;
import com.quadelin.android.model.parser.ModelParser;

import org.json.JSONException;

public class RewardActivity extends Activity {

	public static final String KEY_REWARD_JSON = "reward.json";

	private Reward reward;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_view);

		// read args
		String jReward = getIntent().getExtras().getString(KEY_REWARD_JSON);
		
		// load views
		View rootLayout = findViewById(R.id.gr_reward_rewardLayout);
		ImageButton btnContinue  = (ImageButton)findViewById(R.id.gr_reward_continueButton);
		TextView rewardName = (TextView)findViewById(R.id.gr_reward_rewardName);
		TextView couponCode = (TextView)findViewById(R.id.gr_reward_rewardCode);
		TextView desc = (TextView)findViewById(R.id.gr_reward_rewardDesc);
		ImageView rewardIcon = (ImageView)findViewById(R.id.gr_reward_rewardIcon);

		// parse and validate reward json
		try {
			// On a parse error the message is toasted, and finish plus return skip the rest of the
			// setup.
			reward =  ModelParser.toReward(jReward);
		} catch (JSONException e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// parse colors
		int bgColor = Color.parseColor(reward.getBgColor());
		// Color.parseColor accepts forms such as "#3366CC" or "#803366CC" and throws on a string
		// it cannot parse.
		int fontColor = Color.parseColor(reward.getFontColor());
		
		// apply background color
		rootLayout.setBackgroundColor(bgColor);
		
		// set title and apply font color
		rewardName.setText(reward.getTitle());
		rewardName.setTextColor(fontColor);

		// set coupon code and font color, or hide
		String c = reward.getCouponCode();
		// A null or empty code is hidden with GONE so it takes no space. Otherwise VISIBLE is set
		// explicitly.
		if (c == null || c.length() <= 0){
			couponCode.setVisibility(View.GONE);
		} else {
			couponCode.setText(c);
			couponCode.setTextColor(fontColor);
			couponCode.setVisibility(View.VISIBLE);
		}

		// hide continue button if no url provided
		String u = reward.getUrl();
		// The button is only hidden here; onContinuePressed checks the URL again before using it.
		if (u == null || u.length() == 0){
			btnContinue.setVisibility(View.GONE);
		}
		
		// set description and font color
		desc.setText(reward.getDesc());
		desc.setTextColor(fontColor);
		// The size is in scaled pixels, so it follows the user's font scale; it applies to the
		// description only.
		desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, reward.getFontSizeSP());

		// set icon from image url
		rewardIcon.setImageBitmap(MediaManager.getBitmap(this, reward.getLogoURL()));
	}

	/**
	 * It takes a View, so it is a click handler and not the system back-key override.
	 */
	public void onBackPressed(View v) {
		finish();
	}
	
	public void onSeeRewardsPressed(View v)
	{
		// Nothing happens unless a rewards intent has been registered with QuadeLinManager.
		if (QuadeLinManager.getRewardsIntent() != null) {
			// The copy constructor makes the added flags change only this copy, not the stored
			// intent.
			Intent rewardsIntent = new Intent(QuadeLinManager.getRewardsIntent());
			// REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
			// NO_ANIMATION together with overridePendingTransition(0, 0) suppresses the
			// transition.
			rewardsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			rewardsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(rewardsIntent);
			overridePendingTransition(0, 0);
		}
    }
	
    public void onContinuePressed(View v)
	{
    	String url = reward.getUrl();
    	// The guard matters because a click can arrive even when onCreate has hidden the button.
    	if (url == null || url.length() == 0) return;
    	
    	Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_URL, url);
		
		startActivity(intent);
	}
}
