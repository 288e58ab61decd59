package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps (see GoogleMap): a camera move to a point, with or without a zoom, or
 * to the centre of bounds.
 */
public class CameraUpdate {

    private final LatLng target;
    private final LatLngBounds bounds;
    private final Float zoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, Float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from, float maxZoom) {
        LatLng to = bounds != null ? bounds.getCenter() : target;
        return new CameraPosition(to, Math.min(zoom != null ? zoom : from.zoom, maxZoom));
    }
}
