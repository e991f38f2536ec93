/*
 * Names shared by the location and wear services: the preferences file, its two coordinate keys
 * and the location-update broadcast action.
 */
package com.quatalio.deenwise.qibladirection.utils;

public class DeenWiseConstants {
	public final static String DEVICE_LATITUDE_KEY = "device_lat";
	public final static String DEVICE_LONGITUDE_KEY = "device_lng";
    public final static String QIBLA_DIRECTION_PREFERNCE_NAME = "qibla_direct_preferecne";
    public static final String BROADCAST_ENTITY_LOCATION_UPDATE = "location_update";
}
