// Stand-in for Google Maps' UiSettings: the map controls to show. The placeholder map draws no
// controls, so the settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled;
    private boolean compassEnabled;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
