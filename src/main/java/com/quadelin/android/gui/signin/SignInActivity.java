/*
 * Serves as the sign-in gate before the featured screen. If either FacebookManager or
 * TwitterManager already reports a session, it goes straight on without showing a layout;
 * otherwise it shows sign-in buttons and a skip option. Facebook success, Twitter success (through
 * onActivityResult) and skipping all end in OnLoginSuccess, which starts the featured activity and
 * finishes this one.
 */
package com.quadelin.android.gui.signin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.movement.MovementManager;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.FacebookSignInError;
import com.quadelin.android.socialnetwork.FacebookSignInListener;
import com.quadelin.android.socialnetwork.TwitterManager;

public class SignInActivity extends Activity
{
	private ProgressDialog progDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.progDialog = new ProgressDialog(this);
		this.progDialog.setMessage("Contacting server...");
		this.progDialog.setIndeterminate(true);
		this.progDialog.setCancelable(false);
		
		if (FacebookManager.isSignedIn() || TwitterManager.isSignedIn())
		{
			OnLoginSuccess();
		}
		else
		{
			setContentView(R.layout.signin_view);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

    @Override
    public void onResume()
    {
    	super.onResume();

    	// Ensure that location services are enabled
    	MovementManager.CheckLocationEnabled(this);
    }

	public void onSkipSignInPressed(View v)
	{
		// Perform transition
		OnLoginSuccess();
	}

    public void onSignInFacebookPressed(View v)
    {
    	FacebookManager.signIn(this, new FacebookSignInListener()
		{
			public void onError(FacebookSignInError error)
			{
				// Do Nothing
			}

			public void onComplete()
			{
				OnLoginSuccess();
			}
		});
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_FIRST_USER signals a successful Twitter sign-in
		if (resultCode == Activity.RESULT_FIRST_USER)
		{
			OnLoginSuccess();
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			Toast.makeText(this, "Unable to establish connection to the internet. Please check your connection.", Toast.LENGTH_LONG).show();
		}
	}
	
    public void onSignInTwitterPressed(View v)
    {
    	TwitterManager.signIn(this, 0);
    }
    
    /**
     * When getFeaturedIntent returns null, nothing happens and this activity stays open.
     */
    private void OnLoginSuccess()
    {
    	Intent intent = QuadeLinManager.getFeaturedIntent();
    	
    	// Specify correct intent
		if (intent != null)
		{
			// Adding flags to a copy leaves the intent held by QuadeLinManager unchanged for later
			// callers.
			intent = new Intent(intent);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Zero transition resources together with FLAG_ACTIVITY_NO_ANIMATION make the switch
			// appear instant.
			overridePendingTransition(0, 0);
			finish();
		}
    }
}
