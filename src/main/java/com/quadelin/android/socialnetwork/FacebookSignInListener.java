/*
 * Receives the outcome of FacebookManager.signIn; cancelling calls neither method.
 */
package com.quadelin.android.socialnetwork;

public interface FacebookSignInListener {

	public void onComplete();
	public void onError(FacebookSignInError e);
}
