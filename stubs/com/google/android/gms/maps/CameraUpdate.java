// Stand-in for Google Play Services maps CameraUpdate.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
