/*
 * Holds a permission name as a compile-time string constant.
 */
package com.solravex.mpc;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.layar.permission.MAPS_RECEIVE";
    }
}
