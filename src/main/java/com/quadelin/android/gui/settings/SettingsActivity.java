/*
 * Runs the settings screen: a menu whose checkboxes mirror and write PersistentData flags, sign-in
 * buttons whose label and background follow FacebookManager and TwitterManager state, and
 * sub-pages (help, legal) that slide in over the menu. onCreate loads the animations, and their
 * end listeners set the final visibility of the menu and the page container. onResume refreshes
 * every control each time the screen returns, so changes made elsewhere show up. A Twitter sign-in
 * finishes through onActivityResult instead of a callback.
 */
package com.quadelin.android.gui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadelin.android.R;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.FacebookSignInError;
import com.quadelin.android.socialnetwork.FacebookSignInListener;
import com.quadelin.android.socialnetwork.TwitterManager;

public class SettingsActivity extends Activity
{
	/**
	 * Intent extra key holding the version string shown in the version field; the caller must put
	 * it in the launching intent's extras.
	 */
	static public String EXTRA_DISPLAYED_VERSION = "com.quadelin.android.gui.settings.displayed_version";
	
	/**
	 * The four slide animations are loaded once in onCreate and reused for every page switch.
	 */
	private Animation animPageSlideIn;
	private Animation animMenuSlideIn;
	private Animation animPageSlideOut;
	private Animation animMenuSlideOut;
	
	/**
	 * Holds the most recently inflated sub-page, replaced on each displaySelectedView call.
	 */
	View settingsPage;
	View settingsMenuPage;

	FrameLayout settingsPageContainer;
	
	@Override
	 public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        settingsPageContainer = (FrameLayout)findViewById(R.id.gr_settings_settingsPage);
        settingsMenuPage = findViewById(R.id.gr_settings_menuPage);
        
        // Get the displayed version
        String displayedVersion = this.getIntent().getExtras().getString(EXTRA_DISPLAYED_VERSION);
    	// Falls back to a placeholder when the extra key is absent, so the version field is never
    	// blank.
    	if (displayedVersion == null)
    	{
    		displayedVersion = "x.x.x";
    	}
    	
        // Populate the version field
        TextView tvVersionValue = (TextView)findViewById(R.id.gr_settings_version);
        tvVersionValue.setText(displayedVersion);
        
        // Initialize animations
        animPageSlideIn = AnimationUtils.loadAnimation(this, R.anim.settings_slide_in);
        animPageSlideOut = AnimationUtils.loadAnimation(this, R.anim.settings_slide_out);
        // When the page finishes sliding out, its container is set to GONE so it no longer covers
        // the menu.
        animPageSlideOut.setAnimationListener(new Animation.AnimationListener()
        {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation)
			{
				// Make sure invisible while not in use
				settingsPageContainer.setVisibility(View.GONE);
			}
        });

        animMenuSlideIn = AnimationUtils.loadAnimation(this, R.anim.settings_menu_slide_in);
        animMenuSlideIn.setAnimationListener(new Animation.AnimationListener()
        {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation)
			{
				// Make sure the menu is visible once it has slid in
				settingsMenuPage.setVisibility(View.VISIBLE);
			}
        });
        
        animMenuSlideOut = AnimationUtils.loadAnimation(this, R.anim.settings_menu_slide_out);
        animMenuSlideOut.setAnimationListener(new Animation.AnimationListener()
        {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation)
			{
				// Make sure invisible while not in use
				settingsMenuPage.setVisibility(View.GONE);
			}
        });
    }

    @Override
    public void onResume()
    {
    	super.onResume();

    	// The sign-in buttons are refreshed only when the Facebook button exists in the current
    	// layout; the Twitter button is assumed to be present whenever it is.
    	if (findViewById(R.id.gr_settings_facebookSignin) != null)
    	{
    		if (FacebookManager.isSignedIn())
    		{
    			((TextView)findViewById(R.id.gr_settings_facebookSignin)).setText(R.string.signOutFacebook);
    			((TextView)findViewById(R.id.gr_settings_facebookSignin)).setBackgroundResource(R.drawable.gr_signin_grey_button);
    		}
        	else
        	{
        		((TextView)findViewById(R.id.gr_settings_facebookSignin)).setText(R.string.signInFacebook);
        		((TextView)findViewById(R.id.gr_settings_facebookSignin)).setBackgroundResource(R.drawable.gr_signin_facebook_button);
        	}
        	
        	if (TwitterManager.isSignedIn())
    		{
    			((TextView)findViewById(R.id.gr_settings_twitterSignin)).setText(R.string.signOutTwitter);
    			((TextView)findViewById(R.id.gr_settings_twitterSignin)).setBackgroundResource(R.drawable.gr_signin_grey_button);
    		}
        	else
        	{
        		((TextView)findViewById(R.id.gr_settings_twitterSignin)).setText(R.string.signInTwitter);
        		((TextView)findViewById(R.id.gr_settings_twitterSignin)).setBackgroundResource(R.drawable.gr_signin_twitter_button);
        	}
    	}
    	
    	// Hide demo mode option for non-demo users
		findViewById(R.id.gr_settings_demoLayout).setVisibility(View.GONE);
    	// The demo row was just set to GONE unconditionally, so it is shown again only while the
    	// user is a demo user, even across repeated resumes.
    	if (FacebookManager.isDemoUser())
    	{
    		findViewById(R.id.gr_settings_demoLayout).setVisibility(View.VISIBLE);
    		((CheckBox)findViewById(R.id.gr_settings_demoMode)).setChecked(PersistentData.getDemoMode());
    	}

    	((CheckBox)findViewById(R.id.gr_settings_autoSave)).setChecked(PersistentData.getSavePhotosOnPhone());
    	((CheckBox)findViewById(R.id.gr_settings_autoDelete)).setChecked(PersistentData.getAutoRemoveExpired());
    	
    	((CheckBox)findViewById(R.id.gr_settings_units)).setChecked(PersistentData.getIsUnitsAreImperial());
    }
    
    /**
     * Toggles the Facebook session: it logs out at once if signed in, otherwise it starts sign-in
     * and flips the button only in onComplete, so a failed sign-in leaves the button unchanged.
     */
    public void onSignInFacebookPressed(View v)
    {
    	if (FacebookManager.isSignedIn())
    	{
    		FacebookManager.logout(this);
			((TextView)findViewById(R.id.gr_settings_facebookSignin)).setText(R.string.signInFacebook);
			((TextView)findViewById(R.id.gr_settings_facebookSignin)).setBackgroundResource(R.drawable.gr_signin_facebook_button);
    	}
    	else
    	{
    		FacebookManager.signIn(this, new FacebookSignInListener()
    		{
    			public void onError(FacebookSignInError error)
    			{
    				// No error handling required
    			}

    			public void onComplete()
    			{
	    			((TextView)findViewById(R.id.gr_settings_facebookSignin)).setText(R.string.signOutFacebook);
	    			((TextView)findViewById(R.id.gr_settings_facebookSignin)).setBackgroundResource(R.drawable.gr_signin_grey_button);
    			}
    		});
    	}
    }
    
    public void onSignInTwitterPressed(View v)
    {
    	if (TwitterManager.isSignedIn())
    	{
    		TwitterManager.logout();
			((TextView)findViewById(R.id.gr_settings_twitterSignin)).setText(R.string.signInTwitter);
			((TextView)findViewById(R.id.gr_settings_twitterSignin)).setBackgroundResource(R.drawable.gr_signin_twitter_button);
    	}
    	else
    	{
    		// Request code 0 is not checked; the outcome arrives in onActivityResult, which looks
    		// only at resultCode.
    		TwitterManager.signIn(this, 0);
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// RESULT_FIRST_USER signals a successful Twitter sign-in
    	if (resultCode == RESULT_FIRST_USER)
    	{
			((TextView)findViewById(R.id.gr_settings_twitterSignin)).setText(R.string.signOutTwitter);
			((TextView)findViewById(R.id.gr_settings_twitterSignin)).setBackgroundResource(R.drawable.gr_signin_grey_button);
    	}
    }

    /**
     * Shows one sub-page at a time: removing the old views keeps pages from stacking, and the
     * layout is inflated with no parent before it is added. The menu is hidden at once, and its
     * slide-out listener sets GONE again when the animation ends.
     */
    private void displaySelectedView(int selectedView)
    {
    	// Remove content
    	settingsPageContainer.removeAllViews();
    	
    	LayoutInflater inflater = ( LayoutInflater )this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	settingsPage = inflater.inflate(selectedView, null);
    	
    	// Display content
    	settingsPageContainer.addView(settingsPage);
    	settingsPageContainer.setVisibility(View.VISIBLE);

    	settingsMenuPage.setVisibility(View.GONE);
    	
    	// Start animation
    	settingsMenuPage.startAnimation(animMenuSlideOut);
    	settingsPageContainer.startAnimation(animPageSlideIn);
    }
    
    public void onHelpPressed(View v)
    {
    	displaySelectedView(R.layout.help);
    }

    public void onPrivacyPolicyPressed(View v)
    {
    	// The legal layout must already be inflated and attached by displaySelectedView, or
    	// findViewById would not find its WebView.
    	displaySelectedView(R.layout.legal);
    	((WebView)findViewById(R.id.gr_legal_webView)).loadUrl("http://app-maker.example/privacy-policy/");
    }

    public void onTermsOfUsePressed(View v)
    {
    	displaySelectedView(R.layout.legal);
    	((WebView)findViewById(R.id.gr_legal_webView)).loadUrl("http://app-maker.example/terms-of-use/");
    }

    /**
     * A click handler taking a View, not the system back key; the menu's slide-in listener makes
     * the menu VISIBLE and the page's slide-out listener hides the container when each animation
     * ends.
     */
    public void onBackPressed(View v)
    {
    	settingsMenuPage.startAnimation(animMenuSlideIn);
    	settingsPageContainer.startAnimation(animPageSlideOut);
    }

    /**
     * The top back button closes the whole settings screen.
     */
    public void onTopBackPressed(View v) { finish(); }

    public void onAutoRemoveExpiredPressed(View chkBox)
    {
    	// A CheckBox toggles before its click handler runs, so isChecked is already the new value
    	// being saved.
    	PersistentData.setAutoRemoveExpired(((CheckBox)chkBox).isChecked());
    }

    public void onUnitsPressed(View chkBox)
    {
    	PersistentData.setUnitsToImperial(((CheckBox)chkBox).isChecked());
    }
    
    public void onSaveToPhonePressed(View chkBox)
    {
    	PersistentData.setSavePhotosOnPhone(((CheckBox)chkBox).isChecked());
    }
    
    public void onDemoModePressed(View chkBox)
    {
    	PersistentData.setDemoMode(((CheckBox)chkBox).isChecked());
    }
}
