// Stand-in for Play services' renamed API client. No Google services run here: connecting always
// succeeds at once and tells the connection listener.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<b> listeners;
    private boolean connected;
    /** The app-index actions viewed while connected. */
    public final List<Object> viewed = new ArrayList<>();

    private c(a builder) {
        this.listeners = builder.listeners;
    }

    /** Connects. */
    public void c() {
        if (!connected) {
            connected = true;
            for (b listener : listeners) {
                listener.a((Bundle) null);
            }
        }
    }

    /** Disconnects. */
    public void d() {
        connected = false;
    }

    /** Whether it is connected. */
    public boolean e() {
        return connected;
    }

    public static class a {
        private final List<b> listeners = new ArrayList<>();

        public a(Context context) {
        }

        /** Adds a connection listener. */
        public a a(b listener) {
            listeners.add(listener);
            return this;
        }

        /** Adds an API; every API is at hand once connected. */
        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        /** Builds the client. */
        public c b() {
            return new c(this);
        }
    }

    /** Connection callbacks: a(Bundle) connected, a(int) suspended. */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** Connection failure listener. */
    public interface c_2 {
        void a(com.google.android.gms.common.a_2 result);
    }
}
