/*
 * Tests for the settings list. Row 0 opens the notification dialog, whose switch the activity
 * exposes as the static `notificationSwitch`. Row 1 opens the change-instance dialog, pre-filled
 * with the saved address. @Before saves acme.example and user id "41", and runs AsyncTask work
 * inline. The assertions then read the server's request log and the saved preferences. `instance`
 * supplies the device id and the subscription state that the expected requests and checks rely on.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.convergence.uknowvahrms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private InstanceManager instance;

    @Before
    public void signedInOnAcme() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screens.startServer();
        Screens.saveInstance("https://acme.example");
        instance = new InstanceManager(RuntimeEnvironment.getApplication(), AppConstants.PREFS_NAME);
        instance.saveUserId("41");
    }

    private static SettingsActivity2 openRow(int position) {
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        ((ListView) settings.findViewById(R.id.Settings_list)).performItemClick(null, position, position);
        return settings;
    }

    /**
     * Asserts the dialog starts with the saved address, so every change here begins from
     * acme.example.
     */
    private static SettingsActivity2 changeInstance(String address) {
        SettingsActivity2 settings = openRow(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input_your_instance);
        assertEquals("https://acme.example", input.getText().toString());
        input.setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void anotherInstanceLogsTheDeviceOutOfTheOldOneThenIsSaved() {
        SettingsActivity2 settings = changeInstance("globex.example");
        // Switching to a different instance first posts a logout for this device to the old host;
        // then the new address is saved and the user id cleared.
        assertEquals("logout acme.example {deviceID=" + instance.getDeviceId() + "}", Screens.lastReceived());
        assertEquals("https://globex.example", Screens.pref(AppConstants.SAVED_KEY));
        assertEquals("", Screens.pref(AppConstants.USER_ID_KEY));
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The masked flag check passes whatever other flags the intent carries, as long as
        // CLEAR_TOP is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void theSameInstanceIsKeptWithoutLogoutAndAnUnknownOneGoesToSelectInstance() {
        int before = PortalStub.received().size();
        // Entering the saved address again sends no request and keeps user id "41".
        SettingsActivity2 same = changeInstance("https://acme.example");
        assertEquals(before, PortalStub.received().size());
        assertEquals("41", Screens.pref(AppConstants.USER_ID_KEY));
        assertEquals(MainActivity.class.getName(), shadowOf(same).getNextStartedActivity().getComponent().getClassName());

        // An unregistered address hands over to SelectInstance with the server's message and
        // leaves both saved keys on acme.example.
        Intent select = shadowOf(changeInstance("nowhere.example")).getNextStartedActivity();
        assertEquals(SelectInstance.class.getName(), select.getComponent().getClassName());
        assertEquals("https://nowhere.example is not a registered instance", select.getStringExtra("errorMsg"));
        assertEquals("https://acme.example", Screens.pref(AppConstants.SAVED_KEY));
        assertEquals("https://acme.example", Screens.pref(AppConstants.INSTANCE_SH_PREF_KEY));
    }

    @Test
    public void theNotificationSwitchSubscribesAndUnsubscribes() {
        openRow(0);
        // The static switch belongs to the most recently opened dialog, so each openRow(0)
        // replaces it; the later checks read the dialog opened just before them.
        assertTrue(SettingsActivity2.notificationSwitch.isEnabled());
        assertFalse(SettingsActivity2.notificationSwitch.isChecked());
        // Turning the switch on registers with acme.example, sending userID=41, and marks the
        // device subscribed.
        SettingsActivity2.notificationSwitch.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(instance.isSubscribedToGcm());
        assertTrue(Screens.lastReceived().startsWith("register acme.example {"));
        assertTrue(Screens.lastReceived().contains("userID=41"));

        openRow(0);
        assertTrue(SettingsActivity2.notificationSwitch.isChecked());
        // Turning it off clears the subscription and posts a logout for this device id.
        SettingsActivity2.notificationSwitch.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(instance.isSubscribedToGcm());
        assertEquals("logout acme.example {deviceID=" + instance.getDeviceId() + "}", Screens.lastReceived());
    }

    @Test
    public void theNotificationSwitchIsLockedWithoutAUserId() {
        // With no user id stored, the switch is disabled and the dialog's note is shown.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE)
                .edit().remove(AppConstants.USER_ID_KEY).commit();
        openRow(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(SettingsActivity2.notificationSwitch.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.subscriptionDialogNote).getVisibility());
    }
}
