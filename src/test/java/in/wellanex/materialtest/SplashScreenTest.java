/*
 * Tests for the splash screen. On start it asks for permissions with request code 10 unless they
 * are already granted. With a saved instance it opens the main screen, either on the grant or
 * after a 3000 ms delay. The screen also looks up the instances behind an email address, and it
 * can open instance creation through the sign-up button. Each test builds a fresh activity and
 * reads the next started intent through `started`.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.convergence.uknowvahrms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void runTasksInline() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AsyncTask work runs inline, so email lookups finish within the button click.
        Screens.startServer();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(SplashScreen splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aSavedInstanceOpensTheMainScreenAfterTheDelayOrTheGrantAndADenialCloses() {
        Screens.saveInstance("https://acme.example");
        // No permission is granted yet, so setup() leads to a permission request, with code 10.
        SplashScreen asking = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        // A granted result starts the main screen immediately; no looper idling is needed before
        // the check.
        asking.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), started(asking));

        SplashScreen denied = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The denial's toast and finish only show up once the main looper has been idled.
        denied.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please re-open the app"));
        assertTrue(denied.isFinishing());

        // With all five permissions granted in advance nothing is requested, and the main screen
        // starts only after the looper has advanced 3000 ms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
        SplashScreen granted = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainActivity.class.getName(), started(granted));
    }

    private static SplashScreen lookUp(String email) {
        // Builds a fresh splash, types the address and presses the existing-user button; idling
        // the looper delivers the lookup's result.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ((EditText) splash.findViewById(R.id.et_emailid)).setText(email);
        splash.findViewById(R.id.btn_Ext_usr).performClick();
        idle();
        return splash;
    }

    @Test
    public void anInvalidEmailIsRefused() {
        // A string with no valid email form is refused by the toast alone.
        lookUp("not-an-email");
        assertEquals("Email Invalid!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmailOfOneInstanceSavesItAndOpensTheMainScreen() {
        // An email with exactly one instance is stored under INSTANCE_KEY, that instance is saved,
        // and its address goes to the main screen as the "instance" extra.
        SplashScreen splash = lookUp("alice@acme.example");
        assertEquals("alice@acme.example", Screens.pref(AppConstants.INSTANCE_KEY));
        assertEquals("https://acme.example", Screens.pref(AppConstants.SAVED_KEY));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://acme.example", main.getStringExtra("instance"));
    }

    @Test
    public void anEmailOfSeveralInstancesSavesThePickedOne() {
        // Two matching instances show a chooser; picking position 1 saves globex.example and opens
        // the main screen.
        SplashScreen splash = lookUp("carol@shared.example");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("https://globex.example", Screens.pref(AppConstants.SAVED_KEY));
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    @Test
    public void anUnknownEmailLeadsToCreatingAnInstanceOrCancelClearsTheField() {
        SplashScreen splash = lookUp("zoe@nowhere.example");
        AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry!User not found", shadowOf(notFound).getTitle());
        // In the "not found" dialog, the negative button clears the email field.
        notFound.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", ((EditText) splash.findViewById(R.id.et_emailid)).getText().toString());

        splash = lookUp("zoe@nowhere.example");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirmation", shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent create = shadowOf(splash).getNextStartedActivity();
        assertEquals(CreateInstanceActivity.class.getName(), create.getComponent().getClassName());
        // The creation URL ends with the email as a query parameter, "@" encoded as "%40".
        assertTrue(create.getStringExtra("currentURL").endsWith("&email=zoe%40nowhere.example"));
    }

    @Test
    public void theSignUpLinkOpensCreateInstance() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Sign-up opens instance creation with a fixed URL and no email attached.
        splash.findViewById(R.id.btn_Signup).performClick();
        Intent create = shadowOf(splash).getNextStartedActivity();
        assertEquals(CreateInstanceActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("https://portal.example/api/createinstance?package=hrms", create.getStringExtra("currentURL"));
    }
}
