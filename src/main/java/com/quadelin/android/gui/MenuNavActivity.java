package com.quadelin.android.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;

/**
 * Base activity that wraps its content in the menu navigation layout and
 * provides a sliding progress view.
 * 
 */
public class MenuNavActivity extends Activity
{
  /**
   * Subclasses number their own dialogs from NEXT_DIALOG_ID so they don't reuse the quit prompt's
   * id.
   */
  protected static final int DIALOG_ID_QUIT_PROMPT = 0;
  protected static final int NEXT_DIALOG_ID = 1;

  protected View progressView;
  protected TextView progressViewCaption;
  protected Animation progressSlideInAnim;
  protected Animation progressSlideOutAnim;

  /**
   * Creates a new menu nav activity
   * 
   * @param savedInstanceState current instance of the activity saved as a
   *          bundle
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  /**
   * Inflates the given layout into the content frame of the menu nav layout
   * 
   * @param viewId the layout resource of the new content to be displayed by
   *          the activity
   */
  @Override
  public void setContentView(int viewId)
  {
    // Wraps the given layout in the menu_nav frame. This overload also sets up the progress view,
    // so it must run before showProgress or hideProgress.
    View baseView = LayoutInflater.from(this).inflate(R.layout.menu_nav, null, false);
    FrameLayout contentFrame = (FrameLayout) baseView.findViewById(R.id.gr_menunav_contentLayout);
    LayoutInflater.from(this).inflate(viewId, contentFrame, true);
    super.setContentView(baseView);

    // These lookups only find the views because baseView has just been set as the content view.
    progressView = findViewById(R.id.gr_menunav_progressFrame);
    progressViewCaption = (TextView) findViewById(R.id.progressCaption);

    progressView.setVisibility(View.GONE);
    // Keeps the progress frame drawn above the content so it overlays it when shown.
    progressView.bringToFront();

    progressSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.progress_slide_in);
    progressSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.progress_slide_out);

    // The slide-out leaves the view visible while it plays. GONE is set here, at the end, so
    // hiding doesn't cut the animation short.
    progressSlideOutAnim.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        progressView.setVisibility(View.GONE);
      }
    });

    resetNavButtonsDisplay();
  }

  /**
   * Unlike the int overload, this one leaves the progress fields unset, so showProgress and
   * hideProgress can't be used after it.
   */
  @Override
  public void setContentView(View inflatedView)
  {
    View baseView = LayoutInflater.from(this).inflate(R.layout.menu_nav, null, false);
    FrameLayout contentFrame = (FrameLayout) baseView.findViewById(R.id.gr_menunav_contentLayout);
    contentFrame.addView(inflatedView);
    super.setContentView(baseView);
    resetNavButtonsDisplay();
  }

  /**
   * Disables the activity transition animation
   */
  @Override
  public void onPause()
  {
    super.onPause();
    // Suppresses the transition animation whenever this activity leaves the foreground.
    overridePendingTransition(0, 0);
  }

  /**
   * Disables the window animations
   */
  @Override
  public void onStart()
  {
    super.onStart();

    // 0 clears the window's animation style.
    getWindow().setWindowAnimations(0);
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  /**
   * Behaviour for the pressing of the 'Campaigns' nav item on the menu
   */
  public void OnCampaignsButtonClick(View view)
  {
    _startActivity(QuadeLinManager.getCampaignsIntent());
  }

  /**
   * Behaviour for the pressing of the 'Rewards' nav item on the menu
   */
  public void OnRewardsButtonClick(View view)
  {
    _startActivity(QuadeLinManager.getRewardsIntent());
  }

  /**
   * Behaviour for the pressing of the 'Featured' nav item on the menu
   */
  public void OnFeaturedButtonClick(View view)
  {
    _startActivity(QuadeLinManager.getFeaturedIntent());
  }

  /**
   * Behaviour for the pressing of the 'Settings' nav item on the menu
   */
  public void OnSettingsButtonClick(View view)
  {
    _startActivity(QuadeLinManager.getSettingsIntent());
  }

  /**
   * Starts a given intent activity, reordering it to the front with zero
   * animation
   * 
   * @param intent The intent to be started
   */
  private void _startActivity(Intent intent)
  {
    // A null intent from QuadeLinManager is ignored, so the button does nothing.
    if (intent != null)
    {
      // Adds the flags to a copy, leaving the intent returned by QuadeLinManager unchanged.
      Intent newIntent = new Intent(intent);
      // Brings an existing instance of the target activity forward instead of stacking a new one.
      newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Back stack flags
      newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(newIntent);
      overridePendingTransition(0, 0); // Define no animation of our menu
    }
  }

  /**
   * Resets nav items to be inactive
   */
  private void resetNavButtonsDisplay()
  {
    ((ImageButton) findViewById(R.id.gr_menunav_featuredButton))
        .setImageResource(R.drawable.gr_menunav_featured_button_inactive);
    ((ImageButton) findViewById(R.id.gr_menunav_campaignsButton))
        .setImageResource(R.drawable.gr_menunav_campaigns_button_inactive);
    ((ImageButton) findViewById(R.id.gr_menunav_rewardsButton))
        .setImageResource(R.drawable.gr_menunav_rewards_button_inactive);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case DIALOG_ID_QUIT_PROMPT:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("Would you like to quit QuadeLin?").setCancelable(false)
          .setPositiveButton("Yes", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
              // Sends the whole task to the background instead of finishing the activities.
              MenuNavActivity.this.moveTaskToBack(true);
            }
          }).setNegativeButton("No", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
              dialog.cancel();
            }
          });
      dialog = builder.create();
      break;
    default:
      // Unknown ids yield null; subclasses handle their own ids and defer the rest here.
      dialog = null;
    }
    return dialog;
  }

  /**
   * Sets the progress views caption and slides in the progress window
   * 
   * @param caption The string caption to set in the progress window
   */
  public void showProgress(String caption)
  {
    progressViewCaption.setText(caption);
    progressView.startAnimation(progressSlideInAnim);
    // The view may still be GONE from setContentView, so it is made visible along with the
    // slide-in.
    progressView.setVisibility(View.VISIBLE);
  }

  /**
   * Starts the progress view hide slide out animation
   */
  public void hideProgress()
  {
    // Visibility becomes GONE in the slide-out listener once the animation ends.
    progressView.startAnimation(progressSlideOutAnim);
  }
}
