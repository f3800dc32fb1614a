// Stand-in for Play services' API client. No Google services run here: connecting always
// succeeds at once and tells the connection listener.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> listeners;
    private boolean connected;
    /** The app-index actions viewed while connected. */
    public final List<Object> viewed = new ArrayList<>();

    private GoogleApiClient(Builder builder) {
        this.listeners = builder.listeners;
    }

    public void connect() {
        if (!connected) {
            connected = true;
            // Listeners hear of the connection inside connect itself, while the library's client
            // connects asynchronously and calls back later.
            for (ConnectionCallbacks listener : listeners) {
                listener.onConnected(null);
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> listeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            listeners.add(listener);
            return this;
        }

        /** Every API is at hand once connected. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
