// Stand-in for Play services' connection result; no connection fails here.
package com.google.android.gms.common;

public class ConnectionResult {
}
