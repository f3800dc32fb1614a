/*
 * Static helpers shared by the screen tests: start the server, write the saved instance into
 * shared preferences, read a preference back through AppHelper, fetch the last request the server
 * received, fake a pull-down swipe and dump the texts on screen. The class holds no state of its
 * own; the server's received list is the shared record the tests compare against.
 */
package in.wellanex.materialtest;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import stubserver.PortalStub;

/**
 * What the tests share: the stand-in server, the saved instance, and the texts a screen shows.
 */
final class Screens {
    private Screens() {
    }

    static void startServer() throws Exception {
        // Every test's @Before calls this before any screen is built.
        PortalStub.ensureStarted();
    }

    /** Saves an instance as the app does once it is confirmed. */
    static void saveInstance(String address) {
        // The same address goes under SAVED_KEY and INSTANCE_SH_PREF_KEY in one synchronous
        // commit.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppConstants.SAVED_KEY, address)
                .putString(AppConstants.INSTANCE_SH_PREF_KEY, address).commit();
    }

    static String pref(String key) {
        return AppHelper.getPreference(RuntimeEnvironment.getApplication(), AppConstants.PREF_NAME, key, Context.MODE_PRIVATE);
    }

    /** What the stand-in server received last. */
    static String lastReceived() {
        // Throws IndexOutOfBoundsException when no request has been received yet.
        return PortalStub.received().get(PortalStub.received().size() - 1);
    }

    /** Pulls the view's content down from the top. */
    static void pullDown(View view) {
        // All three events share x = 50 and the same down time; y moves from 10 to 200 to 400
        // across 0, 50 and 100 ms, a long downward drag starting near the top.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** The texts and hints of the screen's shown views, one a line. */
    static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk in child order; a view that is not VISIBLE hides its whole subtree. A
     * TextView (so also buttons and edit fields) with empty text prints its hint in brackets, and
     * a missing hint prints "[null]".
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
