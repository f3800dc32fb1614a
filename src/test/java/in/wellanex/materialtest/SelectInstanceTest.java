/*
 * Tests for the instance-address screen, which opens a dialog with an address field as soon as it
 * starts. `enter` builds the screen, fills the field unless the address is null, presses the
 * chosen button and idles the main looper. On failure the screen restarts itself with an
 * "errorMsg" extra, and feeding that intent back in shows how the error is displayed.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.convergence.uknowvahrms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectInstanceTest {

    @Before
    public void runTasksInline() throws Exception {
        // AsyncTask work then runs inline, so the instance check completes within the button
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screens.startServer();
    }

    /** Opens the screen, enters the address in its dialog and presses Done (or Cancel). */
    private static SelectInstance enter(Intent intent, String address, int button) {
        SelectInstance select = Robolectric.buildActivity(SelectInstance.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (address != null) {
            ((EditText) dialog.findViewById(R.id.input_your_instance)).setText(address);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return select;
    }

    @Test
    public void aValidAddressIsNormalizedSavedAndOpensTheMainScreenWithUserDataCleared() {
        // A stored user id is planted first so the test can show that confirming an instance
        // clears it.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppConstants.USER_ID_KEY, "41").commit();
        SelectInstance select = enter(null, " WWW.Globex.example/ ", AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://globex.example", Screens.pref(AppConstants.SAVED_KEY));
        assertEquals("", Screens.pref(AppConstants.USER_ID_KEY));
        Intent main = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://globex.example", main.getStringExtra("instance"));
    }

    @Test
    public void anInvalidAddressReopensTheScreenWithTheServersMessageInTheStoredAddress() {
        // An unregistered address saves nothing and restarts this screen, carrying the server's
        // message in "errorMsg".
        SelectInstance select = enter(null, "nowhere.example", AlertDialog.BUTTON_POSITIVE);
        Intent again = shadowOf(select).getNextStartedActivity();
        assertEquals(SelectInstance.class.getName(), again.getComponent().getClassName());
        assertEquals("https://nowhere.example is not a registered instance", again.getStringExtra("errorMsg"));
        assertEquals("", Screens.pref(AppConstants.SAVED_KEY));

        // Reopening with that intent toasts the message and pre-fills the field with the rejected
        // address; Cancel is pressed only to close the dialog.
        enter(again, null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://nowhere.example is not a registered instance", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://nowhere.example", ((EditText) dialog.findViewById(R.id.input_your_instance)).getText().toString());
    }

    @Test
    public void anEmptyAddressIsRefusedAndCancelCloses() {
        // An empty address is refused without saving: a toast appears and the screen restarts with
        // the same text as its error.
        SelectInstance select = enter(null, "", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please input a valid instance!", ShadowToast.getTextOfLatestToast());
        assertEquals("Please input a valid instance!", shadowOf(select).getNextStartedActivity().getStringExtra("errorMsg"));

        // Cancel with no error pending closes the screen.
        assertTrue(enter(null, null, AlertDialog.BUTTON_NEGATIVE).isFinishing());
    }
}
