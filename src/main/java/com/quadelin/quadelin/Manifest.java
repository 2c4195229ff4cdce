package com.quadelin.quadelin;

/**
 * Constants matching names declared in the application manifest.
 */
public final class Manifest {
    public static final class permission {
        /** Permission to receive remote C2DM messages. */
        public static final String C2D_MESSAGE = "com.quadelin.quadelin.permission.C2D_MESSAGE";
    }
}
