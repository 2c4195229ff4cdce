/*
 * Relays each UpdateListener callback to every registered listener, so an Updatable can itself be
 * registered as a listener and pass events on.
 */
package com.quadelin.android.util;

public class Updatable extends Listenable<UpdateListener> implements UpdateListener {
	// listeners() really returns an Object[], so it is iterated as such
	@Override
	public void onBegin() {
		// The loop runs over a snapshot, so adding or removing listeners during a callback does
		// not disturb it.
		for (Object listener : (Object[]) listeners())
			((UpdateListener) listener).onBegin();
	}
	
	@Override
	public void onSuccess() {
		for (Object listener : (Object[]) listeners())
			((UpdateListener) listener).onSuccess();
	}
	
	@Override
	public void onFailed() {
		for (Object listener : (Object[]) listeners())
			((UpdateListener) listener).onFailed();
	}
	
	@Override
	public void onFinished() {
		for (Object listener : (Object[]) listeners())
			((UpdateListener) listener).onFinished();
	}
}
