/*
 * Immutable outcome of a successful share: the parsed reward, which is null when the reply had
 * none, plus the S3 URL and S3 data from the reply.
 */
package com.quadelin.android.model.client;

import com.quadelin.android.model.data.Reward;
import com.quadelin.android.model.data.S3Data;

public class ShareImageRequestResult {
	public final Reward reward;
	public final String s3url;
	public final S3Data s3data;
	
	public ShareImageRequestResult(Reward reward, String s3url, S3Data s3data) {
		this.reward = reward;
		this.s3url = s3url;
		this.s3data = s3data;
	}
}
