// Stand-in for Google Maps' Marker: a marker on the (undrawn) map, with its position and icon.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The icon set on the marker, or null for the default one.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
