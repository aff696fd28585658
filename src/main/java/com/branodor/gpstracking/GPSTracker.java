package com.branodor.gpstracking;

/**
 * Type of the home screen's unused gps field; the screens find the device through the location
 * client instead, so it has no members.
 */
public class GPSTracker {
}
