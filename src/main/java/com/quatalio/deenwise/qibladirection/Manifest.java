/*
 * Exposes one custom permission name as a string constant, grouped under the nested permission
 * class.
 */
package com.quatalio.deenwise.qibladirection;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.quatalio.deenwise.qibladirection.permission.MAPS_RECEIVE";
    }
}
