/*
 * Keeps the chosen instance's address, the signed-in user's id, a device id and the push token in
 * the app's one preference store, and tells the instance server when the device registers for or
 * leaves push messages. subscribeToGcm and unsubscribeFromGcm build a form, and postInBackground
 * sends it through postData on an AsyncTask. The preference changes staged in an Editor are
 * committed on the UI thread only when the reply's JSON has success equal to 1. Every request URL
 * is the saved address followed by a path, so an address must be saved before any post.
 */
package in.wellanex.materialtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The saved instance, the signed-in user and the device's push registration with the instance.
 * Every InstanceManager reads and writes the one preference store, whatever name it is given; the
 * name tags its log lines.
 */
public class InstanceManager {

    private final String tag;
    private final SharedPreferences preferences;

    public InstanceManager(Context context, String name) {
        this.tag = name;
        // The store name is fixed, so two managers with different names share every value.
        this.preferences = context.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
    }

    public void log(String message) {
        Log.d(tag, String.valueOf(message));
    }

    /** A missing key reads as "". */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getPreference(String key) {
        return getString(key);
    }

    public String getPrefString(String key) {
        return getString(key);
    }

    private boolean putString(String key, String value) {
        // commit is synchronous and returns whether the value reached disk.
        return preferences.edit().putString(key, value).commit();
    }

    /** The address last entered or chosen. */
    public String getUknowvaInstanceShPref() {
        return getString(AppConstants.INSTANCE_SH_PREF_KEY);
    }

    public boolean instanceShPrefExists() {
        return !getUknowvaInstanceShPref().isEmpty();
    }

    public boolean isInstanceSet() {
        return !getString(AppConstants.SAVED_KEY).isEmpty();
    }

    public String getInstanceHost() {
        return getString(AppConstants.SAVED_KEY);
    }

    /** The saved instance's address, or null when none is saved. */
    public String getBaseUrl() {
        // isInstanceSet and getInstanceHost read the same key; an empty saved address counts as
        // none, so callers get null instead of "".
        return isInstanceSet() ? getInstanceHost() : null;
    }

    /** Starts a newly chosen instance with no user data of the one before. */
    public void setupInstance() {
        clearUserData();
    }

    /** Removes the signed-in user's id, registration and subscription; returns whether written. */
    public boolean clearUserData() {
        // The device id and push token stay, so a new instance or user reuses them; only the
        // markers that say this user is registered are removed.
        return preferences.edit()
                .remove(AppConstants.USER_ID_KEY)
                .remove(AppConstants.REGISTERED_KEY)
                .remove(AppConstants.SUBSCRIBED_KEY)
                .remove(AppConstants.KEY_TOKEN_SAVED)
                .commit();
    }

    /** A random id made on first use and kept from then on. */
    public String getDeviceId() {
        String deviceId = getString(AppConstants.DEVICE_ID_KEY);
        // An empty value means none is saved yet; every later call returns the UUID written here
        // until the preference is removed.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            putString(AppConstants.DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    /** The value of the url's query parameter, "" when absent. */
    public String getUrlParameter(String url, String name) {
        String value = Uri.parse(url).getQueryParameter(name);
        return value == null ? "" : value;
    }

    public boolean saveUserId(String userId) {
        return putString(AppConstants.USER_ID_KEY, userId);
    }

    public boolean setToken(String token) {
        return putString(AppConstants.KEY_TOKEN, token);
    }

    public boolean saveMessage(String message) {
        return putString(AppConstants.MESSAGE_KEY, message);
    }

    public boolean isRegisteredToGcm() {
        return preferences.getBoolean(AppConstants.REGISTERED_KEY, false);
    }

    public boolean isSubscribedToGcm() {
        return preferences.getBoolean(AppConstants.SUBSCRIBED_KEY, false);
    }

    /** Whether the instance's web session is on: its cookie is in the WebView's cookie store. */
    public boolean isLoggedIn() {
        String baseUrl = getBaseUrl();
        // With no saved instance the user counts as logged out without the cookie store being
        // consulted.
        String cookie = baseUrl == null ? null : CookieManager.getInstance().getCookie(baseUrl);
        return cookie != null && !cookie.isEmpty();
    }

    public void registerToGcm(String userId) {
        subscribeToGcm(userId);
    }

    /** Registers the device for the user's push messages with the instance. */
    public void subscribeToGcm(String userId) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userID", userId);
        data.put("deviceID", getDeviceId());
        data.put("token", getString(AppConstants.KEY_TOKEN));
        // The edits are staged on an Editor now and committed only after a successful reply, so a
        // failed post leaves the registered and subscribed flags as they were.
        postInBackground(AppConstants.REGISTER_PATH, data, preferences.edit()
                .putBoolean(AppConstants.REGISTERED_KEY, true)
                .putBoolean(AppConstants.SUBSCRIBED_KEY, true)
                .putString(AppConstants.KEY_TOKEN_SAVED, "1"));
    }

    /** Logs the device out of the instance's push messages. */
    public void unsubscribeFromGcm(String deviceId) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("deviceID", deviceId);
        // On success only the subscribed flag is cleared; the registered flag and the saved-token
        // marker stay set.
        postInBackground(AppConstants.LOGOUT_PATH, data, preferences.edit()
                .putBoolean(AppConstants.SUBSCRIBED_KEY, false));
    }

    /** Posts to the instance off the UI thread; a reply whose success is 1 commits the changes. */
    private void postInBackground(final String path, final HashMap<String, String> data,
                                  final SharedPreferences.Editor onSuccess) {
        final String url = getBaseUrl() + path;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // On a network failure postData returns "", which JSONObject rejects, so that
                    // case also ends as false; a reply without "success", or with 0, is false too.
                    return new JSONObject(postData(url, data)).getInt("success") == 1;
                } catch (JSONException e) {
                    log(url + " replied: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    onSuccess.commit();
                }
            }
        }.execute();
    }

    /** Posts the map form-encoded; returns the reply's body, "" on failure. */
    public String postData(String requestUrl, HashMap<String, String> data) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Fields are joined with "&" and each key and value is URL-encoded as UTF-8, so
            // {deviceID: "a b"} becomes "deviceID=a+b"; HashMap order decides the field order.
            for (Map.Entry<String, String> field : data.entrySet()) {
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // A connect attempt gives up after 3000 ms and ends in the IOException branch, which
            // returns "".
            connection.setConnectTimeout(3000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The reply is read in the platform's default charset, and each line gets a trailing
            // newline, which JSONObject ignores.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line).append('\n');
            }
            reader.close();
            return response.toString();
        } catch (IOException e) {
            log("postData " + requestUrl + ": " + e.getMessage());
            return "";
        } finally {
            // Disconnecting in finally releases the connection whether the post succeeded or
            // failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
