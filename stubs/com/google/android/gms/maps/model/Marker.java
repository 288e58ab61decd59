package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps (see GoogleMap): a marker on the map, until removed.
 */
public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> onMap;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
        onMap.remove(this);
    }
}
