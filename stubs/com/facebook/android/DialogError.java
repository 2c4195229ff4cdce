/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), a sign-in service that no
 * registry serves. Signing in succeeds at once with a made-up token; the account's e-mail comes
 * from the system property "facebook.email"; uploaded pictures are kept as files in the folder
 * "facebook-uploads" of the device's external storage.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
