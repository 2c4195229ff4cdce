/*
 * Callbacks for the stages of an update, relayed by Updatable.
 */
package com.quadelin.android.util;

public interface UpdateListener {
	void onBegin();
	void onSuccess();
	void onFailed();
	void onFinished();
}
