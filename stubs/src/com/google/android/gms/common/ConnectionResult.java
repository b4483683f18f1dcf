// Stand-in for Google Play services' ConnectionResult: named by connection-failure callbacks,
// which the stand-in GoogleApiClient never calls.
package com.google.android.gms.common;

public class ConnectionResult {
}
