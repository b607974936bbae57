/*
 * Holds the MAPS_RECEIVE permission name as a constant that code can reference.
 */
package com.brivito;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.brivito.permission.MAPS_RECEIVE";
    }
}
