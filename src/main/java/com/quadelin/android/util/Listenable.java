/*
 * Keeps a synchronized set of non-null listeners, each added at most once, which subclasses read
 * as an array snapshot.
 */
package com.quadelin.android.util;

import java.util.Vector;

public class Listenable<L> {
	private Vector<L> listeners;
	
	
	public Listenable() {
		listeners = new Vector<L>();
	}
	
	
	public synchronized void addListener(L listener) {
		if (listener == null)
			throw new NullPointerException();
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}
	
	public synchronized void removeListener(L listener) {
		listeners.removeElement(listener);
	}
	
	
	protected L[] listeners() {
		synchronized (this) {
			// toArray copies the elements into a new array under the lock, so callers iterate a
			// snapshot.
			return (L[])(listeners.toArray());	
		}
	}
}
