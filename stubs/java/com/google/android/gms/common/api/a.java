// Stand-in for Play services' renamed Api type: names an API that a client is built with.
package com.google.android.gms.common.api;

public class a {
    public final String name;

    public a(String name) {
        this.name = name;
    }
}
