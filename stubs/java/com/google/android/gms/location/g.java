// Stand-in for Play services' renamed location services: a names the API.
package com.google.android.gms.location;

public class g {
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a("LocationServices.API");
}
