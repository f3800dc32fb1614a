// Stand-in for Play services' renamed result callback.
package com.google.android.gms.common.api;

public interface g<R> {
    void a(R result);
}
