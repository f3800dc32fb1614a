/*
 * Checks three things about CreateInstanceActivity. It loads the "currentURL" extra in its WebView
 * with that URL as the Referer header, it exposes an InstanceManager to the page's JavaScript
 * under the name "android", and it reloads the same URL when its swipe layout is pulled down.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.convergence.uknowvahrms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CreateInstanceTest {
    private static final String URL = "https://portal.example/api/createinstance?package=hrms&email=zoe%40nowhere.example";

    @Test
    public void loadsThePageWithTheAppHeadersAndInterfaceAndReloadsWhenPulledDown() {
        CreateInstanceActivity create = Robolectric.buildActivity(CreateInstanceActivity.class,
                new Intent().putExtra("currentURL", URL)).setup().get();
        WebView webView = (WebView) create.findViewById(R.id.wv_createinstance);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(URL, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof InstanceManager);

        // Loading another page first lets the next assertion show that the pull itself reloaded
        // the URL.
        webView.loadUrl("about:blank");
        View swipe = create.findViewById(R.id.swipe_ci);
        Screens.pullDown(swipe);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // Reporting 100 percent progress must end the refresh, which is read from the swipe view's
        // private refreshing field.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(ReflectionHelpers.<Boolean>getField(swipe, "refreshing"));
    }
}
