/*
 * Gives the screens one place for logging to the Android log, showing toasts from any thread,
 * reading and committing string preferences, checking connectivity, and moving cookies in and out
 * of the WebView's CookieManager. The static helpers need no instance. The instance methods use
 * the context and name given to the constructor. syncCookieManager reads the saved instance
 * address through InstanceManager and caches that instance's cookie string for getStoredCookies.
 */
package in.wellanex.materialtest;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.widget.Toast;

/**
 * Logging, messages, preferences, network state and the WebView's cookie store, for the screens.
 */
public class AppHelper {

    private final Context context;
    /**
     * Tags log lines and is passed on as the InstanceManager name; it does not pick a preference
     * store.
     */
    private final String name;
    /** The instance's cookies, as kept by the last syncCookieManager. */
    private String storedCookies = "";

    public AppHelper(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public static void log(String message) {
        log(AppConstants.TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf logs a null message as the text "null" instead of passing null to Log.
        Log.i(tag, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(AppConstants.TAG, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** Shows a long toast on the activity's UI thread; callable from any thread. */
    public static void showMessage(final String message, final Activity activity) {
        show(message, activity, Toast.LENGTH_LONG);
    }

    /** Shows a short toast on the activity's UI thread; callable from any thread. */
    public static void showToast(final String message, final Activity activity) {
        show(message, activity, Toast.LENGTH_SHORT);
    }

    private static void show(final String message, final Activity activity, final int duration) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, since a Toast needs a thread with a Looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    /** A missing key reads as "". */
    public static String getPreference(Context context, String prefName, String key, int mode) {
        return context.getSharedPreferences(prefName, mode).getString(key, "");
    }

    /** Returns whether the value was written. */
    public boolean savePreference(Context context, String prefName, String key, String value, int mode) {
        // commit writes synchronously and returns false when the write fails, so the caller waits
        // on the disk write.
        return context.getSharedPreferences(prefName, mode).edit().putString(key, value).commit();
    }

    public boolean saveSetting(Context context, String prefName, String key, String value, int mode) {
        return savePreference(context, prefName, key, value, mode);
    }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, which is reported as
        // offline, and so is a network that is present but not yet connected.
        return network != null && network.isConnected();
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** Sets each "name=value" of a Cookie header's value for the url. */
    public void setCookie(String url, String cookies) {
        // Example: "sid=s1; lang=en;" splits into "sid=s1", " lang=en" and "", which gives two
        // trimmed calls; empty pieces are skipped.
        for (String cookie : cookies.split(";")) {
            if (!cookie.trim().isEmpty()) {
                CookieManager.getInstance().setCookie(url, cookie.trim());
            }
        }
    }

    /** Writes the cookie store to disk and keeps the saved instance's cookies. */
    public void syncCookieManager() {
        // Flushing first persists cookies held in memory before the saved instance's cookie string
        // is read and kept.
        CookieManager.getInstance().flush();
        String instance = new InstanceManager(context, name).getBaseUrl();
        String cookies = instance == null ? null : getCookie(instance);
        // No saved instance and no cookie for it both leave storedCookies as "", so
        // getStoredCookies never returns null.
        storedCookies = cookies == null ? "" : cookies;
        log(name, "cookies kept for " + instance);
    }

    public String getStoredCookies() {
        return storedCookies;
    }
}
