/*
 * Permission-name constants for cloud-to-device messaging and map receipt, reached as
 * Manifest.permission fields.
 */
package com.branodor.gpstracking;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.gpstracking.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.branodor.gpstracking.permission.MAPS_RECEIVE";
    }
}
