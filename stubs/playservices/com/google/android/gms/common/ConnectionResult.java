// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
package com.google.android.gms.common;

/**
 * The stand-in client always connects, so it never hands one out; the type is what
 * GoogleApiClient.OnConnectionFailedListener receives.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
