// Stand-in for Google Play services' Status: only handed to callbacks of calls that succeeded
// (sign-out cannot fail here).
package com.google.android.gms.common.api;

public class Status {
}
