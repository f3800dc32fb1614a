/*
 * Robolectric tests for the two push services: each is started with an intent extra, and the tests
 * check what it leaves in shared preferences, in its own field and in the log under
 * AppConstants.TAG. `receive` feeds a raw message string, and `refresh` feeds a token and hands
 * back the service instance. The token test depends on order: the refresh is tried once before the
 * token-saved flag exists and once after it is committed.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Returns the newest message logged under the app tag; with nothing logged, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AppConstants.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    private static void receive(String msg) {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1 inside this call, so
        // everything the service stores or logs is in place on return.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("msg", msg))
                .create().startCommand(0, 1);
    }

    @Test
    public void aPushMessageIsStoredAndParsedAndBadJsonIsLogged() {
        String msg = "{\"message\":{\"head\":\"Leave approved\",\"content\":\"Enjoy\"},\"uri\":\"leave/list\",\"type\":\"leave\"}";
        receive(msg);
        assertEquals(msg, Screens.pref(AppConstants.MESSAGE_KEY));
        // The actual log line is the assertion message, so a failure shows it; the expected tail
        // shows each value running straight into the next label.
        assertTrue(lastLog(), lastLog().endsWith("URI:leave/listType: leaveHead: Leave approvedContent: Enjoy"));

        receive("not json");
        assertEquals("not json", Screens.pref(AppConstants.MESSAGE_KEY));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AppConstants.TAG);
        // Unparseable text is still stored as-is, and the parse error is second to last, so one
        // more line is logged after it.
        assertEquals("Notification Error: Error Parsing.", logs.get(logs.size() - 2).msg);
    }

    private static MyFirebaseInstanceIDService refresh(String token) {
        return Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent().putExtra("token", token))
                .create().startCommand(0, 1).get();
    }

    @Test
    public void aTokenRefreshStoresTheNewTokenOnlyOnceATokenWasSaved() {
        InstanceManager tokens = new InstanceManager(RuntimeEnvironment.getApplication(), AppConstants.PREF_NAME);
        tokens.setToken("t-1");
        // Before KEY_TOKEN_SAVED is set, the service keeps its token field null and the stored
        // token stays "t-1".
        assertEquals(null, refresh("t-2").token);
        assertEquals("t-1", tokens.getString(AppConstants.KEY_TOKEN));

        // commit() writes synchronously, so the next service started already sees the flag in the
        // same preference file.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.KEY_TOKEN_SAVED, "1").commit();
        refresh("t-2");
        assertEquals("t-2", tokens.getString(AppConstants.KEY_TOKEN));
    }
}
