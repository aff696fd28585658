/*
 * Stand-in for the Google Maps renderer, which is not rebuilt here: a map that keeps its markers,
 * its camera and its listeners. dragMarker and clickInfoWindow play a user's gestures.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera;
    private OnMarkerDragListener dragListener;
    private OnInfoWindowClickListener infoWindowListener;

    /**
     * Does nothing, like the two setters below: no location layer is drawn and no listener is
     * kept, unlike Google Maps, which calls such listeners back.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    /**
     * Moves the camera at once, where Google Maps animates it over time.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void dragMarker(Marker marker, LatLng to) {
        dragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        dragListener.onMarkerDrag(marker);
        dragListener.onMarkerDragEnd(marker);
    }

    public void clickInfoWindow(Marker marker) {
        infoWindowListener.onInfoWindowClick(marker);
    }
}
