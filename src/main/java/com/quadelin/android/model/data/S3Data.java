/*
 * List of name/value pairs that keeps insertion order and duplicate names, with an add that builds
 * each pair from two strings.
 */
package com.quadelin.android.model.data;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class S3Data extends ArrayList<BasicNameValuePair>{
	private static final long serialVersionUID = 1L;
	
	public void add(String name, String val){
		this.add(new BasicNameValuePair(name, val));
	}
}
