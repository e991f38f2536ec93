/*
 * Shared string constants: the preferences file name, the keys for the stored latitude and
 * longitude, and the location update broadcast action.
 */
package com.quatalio.deenwise.qibladirection;

public class DeenWiseConstants {
    public static final String QIBLA_DIRECTION_PREFERNCE_NAME = "qibla_direct_preferecne";
    public static final String DEVICE_LATITUDE_KEY = "device_lat";
    public static final String DEVICE_LONGITUDE_KEY = "device_lng";
    public static final String BROADCAST_ENTITY_LOCATION_UPDATE = "location_update";
}
