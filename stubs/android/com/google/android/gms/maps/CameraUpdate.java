// Stand-in for Google Maps (the map renderer, which cannot run here): the map keeps what is added
// to it and draws nothing. Only the members the app calls.
package com.google.android.gms.maps;

/** Where the map looks; nothing is drawn, so it holds nothing. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
