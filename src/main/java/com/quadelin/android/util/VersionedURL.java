/*
 * Immutable pair of a URL string and an integer version; clone returns a new instance with the
 * same fields.
 */
package com.quadelin.android.util;

public class VersionedURL {
	public final String url;
	public final int version;
	
	
	public VersionedURL(String url, int version) {
		this.url = url;
		this.version = version;
	}
	
	
	@Override
	public VersionedURL clone() {
		return new VersionedURL(url, version);
	}
}
