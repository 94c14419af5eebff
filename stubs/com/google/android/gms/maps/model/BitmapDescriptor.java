// Stand-in for Google Play Services maps BitmapDescriptor: a marker image, never drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
