/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.dalbetra.isay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalbetra.isay.permission.C2D_MESSAGE";
    }
}
