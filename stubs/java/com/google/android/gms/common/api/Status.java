// Stand-in for Play services' status; d() tells success.
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean d() {
        return success;
    }
}
