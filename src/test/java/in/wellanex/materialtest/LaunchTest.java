/*
 * Resolves the launcher intent through the package manager, so the manifest's launcher entry must
 * be SplashScreen. It then starts that activity with the same intent and requires the texts
 * gathered by Screens.visibleTexts to include the email prompt and the lookup button.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does (README's start command runs this test) and prints what its
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIsSplashScreenAskingForEmailWhenNoInstanceIsSaved() throws Exception {
        Screens.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashScreen.class.getName(), resolved.activityInfo.name);

        // Class.forName on the resolved name, rather than SplashScreen.class, starts whatever the
        // manifest declares, so the printed screen is the real first one.
        Activity screen = Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
        String shown = Screens.visibleTexts(screen);
        System.out.println("== " + resolved.activityInfo.name + " shows:\n" + shown);
        // Passing shown as the message prints the whole screen text when an assertion fails.
        assertTrue(shown, shown.contains("[Your work email]"));
        assertTrue(shown, shown.contains("Find my instance"));
    }
}
