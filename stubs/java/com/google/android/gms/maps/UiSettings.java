// Stand-in for Google Play services' UiSettings: the stand-in map draws no controls, so the
// switches the code sets change nothing.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
