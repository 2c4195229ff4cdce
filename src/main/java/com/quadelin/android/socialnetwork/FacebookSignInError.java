/*
 * Carries the message of a failed Facebook sign-in to its listener.
 */
package com.quadelin.android.socialnetwork;

public class FacebookSignInError {

	public final String message;
		
	public FacebookSignInError(String em) { message = em; }
}
