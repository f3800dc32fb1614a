// Stand-in for Play services' renamed connection result; no connection fails here.
package com.google.android.gms.common;

public class a_2 {
}
