/*
 * Holds one permission name string as a nested static constant.
 */
package com.quadelin.android;

public final class Manifest {
	public static final class  permission {
		
		public static final String C2D_MESSAGE = "com.quadelin.quadelin.permission.C2D_MESSAGE";
	}
}
