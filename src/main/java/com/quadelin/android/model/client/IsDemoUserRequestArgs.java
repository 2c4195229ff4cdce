/*
 * Immutable holder for the encoded email that IsDemoUserRequest appends to its URL.
 */
package com.quadelin.android.model.client;

public class IsDemoUserRequestArgs {
	public final String encodedEMail;
	
	public IsDemoUserRequestArgs(String encodedEMail) {
		this.encodedEMail = encodedEMail;
	}
}
