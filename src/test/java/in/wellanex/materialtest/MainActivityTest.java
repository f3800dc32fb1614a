/*
 * Exercises MainActivity under Robolectric with an instance address saved before each test. The
 * tests cover what the WebView loads and with which headers, the moves to SelectInstance and to
 * the error screen, and which links open inside or outside the app. They also cover back and menu
 * actions, deep links, downloads into DOWNLOADS_DIRECTORY, the file chooser, pull-to-refresh, push
 * registration once a page shows a user id, and the Play services client's life cycle. start idles
 * the main looper so that work the activity posted has run before any assertion.
 */
package in.wellanex.materialtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

import stubserver.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String INSTANCE = "https://acme.example";

    @Before
    public void saveInstance() {
        Screens.saveInstance(INSTANCE);
        // Running AsyncTask work on the calling thread makes InstanceManager's posts finish inside
        // execute; their onPostExecute still waits for the main looper, which the tests idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs everything the activity posted during create, start and resume.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ShadowWebView web(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webView));
    }

    @Test
    public void loadsTheSavedInstanceWithTheAppHeaders() {
        // With no extras the activity falls back to the saved instance address.
        ShadowWebView web = web(start(null));
        assertEquals(INSTANCE, web.getLastLoadedUrl());
        assertEquals(INSTANCE, web.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(INSTANCE, web.getLastAdditionalHttpHeaders().get("UKNOWVA_ALT_REFERER"));
    }

    @Test
    public void withNoInstanceOpensSelectInstanceUnlessCreatingOne() {
        // Saving "" clears the instance, which InstanceManager.isInstanceSet reads as none.
        Screens.saveInstance("");
        MainActivity main = start(null);
        assertEquals(SelectInstance.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        String create = "https://hrportal.example/api/createinstance?package=hrms";
        // With a currentURL extra the activity loads that page instead of leaving, so an instance
        // can be created before one is saved.
        MainActivity creating = start(new Intent().putExtra("currentURL", create));
        assertEquals(create, web(creating).getLastLoadedUrl());
        assertFalse(creating.isFinishing());
    }

    @Test
    public void aPageErrorOpensTheErrorScreenOnce() {
        MainActivity main = start(null);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        // The proxy answers every call on the request with the failing page's Uri, which is what
        // getUrl must return.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(INSTANCE + "/gone"));
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("webViewError", false));
        // A second, empty poll shows that only one activity was started for the error.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineShowsTheErrorScreenWhoseButtonRestartsTheMainScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen start offline, so it shows its network
        // error text in tvNetworkConnMsg.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = start(new Intent().putExtra("currentURL", INSTANCE + "/page"));
        assertEquals(main.getText(R.string.networkError), ((TextView) main.findViewById(R.id.tvNetworkConnMsg)).getText());

        // The error button must restart MainActivity with the page that failed, carried as
        // currentURL, and finish this one.
        main.findViewById(R.id.fabErrorActivity).performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(INSTANCE + "/page", restart.getStringExtra("currentURL"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherHostsOpenOutsideTheAppAndSameHostLinksInside() {
        MainActivity main = start(null);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/doc"));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/doc", outside.getDataString());
        // tel: links also leave the app; after both calls the WebView still shows the instance,
        // which proves neither was loaded inside.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5550101"));
        assertEquals("tel:5550101", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(INSTANCE, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, INSTANCE + "/leave");
        assertEquals(INSTANCE + "/leave", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backGoesBackThenAsksOnceThenExits() {
        MainActivity main = start(null);
        ShadowWebView web = web(main);
        // When the WebView can go back, back goes to the previous page instead of leaving.
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        // With no history the first back only shows the toast, and a second back right after
        // finishes the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuItemsOpenSettingsReferAndDownloadsReloadHomeAndExit() {
        CookieManager.getInstance().setCookie(INSTANCE, "sid=s1");
        MainActivity main = start(null);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.app_bar);
        ShadowWebView web = web(main);
        // Moving the page away from the instance root lets the home action's reload of INSTANCE be
        // told apart from the first load.
        web.getWebViewClient().onPageFinished((WebView) main.findViewById(R.id.webView), INSTANCE + "/other");

        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.referral, 0);
        Intent refer = shadowOf(main).getNextStartedActivity();
        assertEquals(Refer_Contacts.class.getName(), refer.getComponent().getClassName());
        // The referral screen gets the instance's cookie string as the "cookie" extra.
        assertEquals("sid=s1", refer.getStringExtra("cookie"));
        toolbar.getMenu().performIdentifierAction(R.id.action_downloads, 0);
        assertEquals(Downloads.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_home, 0);
        assertEquals(INSTANCE, web.getLastLoadedUrl());
        assertFalse(main.isFinishing());
        toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinksOpenThatPathOfTheInstanceOrTheInvitationsUrl() {
        // A "uri" extra is appended to the saved address after a "/", so "leave/apply" becomes
        // INSTANCE + "/leave/apply".
        assertEquals(INSTANCE + "/leave/apply", web(start(new Intent().putExtra("uri", "leave/apply"))).getLastLoadedUrl());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers a deep link to an activity that is already running, which must load
        // it as well.
        controller.newIntent(new Intent().putExtra("uri", "payslips"));
        assertEquals(INSTANCE + "/payslips", web(controller.get()).getLastLoadedUrl());

        // A view intent whose data is an instance URL loads that URL unchanged.
        MainActivity invited = start(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTANCE + "/invite/welcome")));
        assertEquals(INSTANCE + "/invite/welcome", web(invited).getLastLoadedUrl());
    }

    @Test
    public void aPageDownloadIsQueuedIntoTheDownloadsFolderWithCookieAndAppHeaders() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        CookieManager.getInstance().setCookie(INSTANCE, "sid=s2");
        MainActivity main = start(null);
        // The Content-Disposition filename, payslip.pdf, must become the file's name in
        // DOWNLOADS_DIRECTORY, and the instance's cookie must go with the request.
        web(main).getDownloadListener().onDownloadStart(INSTANCE + "/files/7", "uknowva-app",
                "attachment; filename=\"payslip.pdf\"", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is polled for up to about 2 s (100 tries of 20 ms) because it is queued off
        // the test thread.
        for (int i = 0; i < 100 && shadowOf(downloads).getRequestCount() == 0; i++) {
            Thread.sleep(20);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.fromFile(new File(MainActivity.DOWNLOADS_DIRECTORY, "payslip.pdf")), request.getDestination());
        assertEquals("application/pdf", request.getMimeType());
        // The text of the header list must show both the cookie and the extra app header with
        // value 1.
        assertTrue(request.getRequestHeaders().toString(), request.getRequestHeaders().toString().contains("Cookie sid=s2"));
        assertTrue(request.getRequestHeaders().toString().contains("__uknowva_mobile_app 1"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aFileInputGetsThePickedFileOrNullOnCancel() {
        MainActivity main = start(null);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        // A one-element array lets the anonymous callback store what the page receives.
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        };
        Uri picked = Uri.parse("content://media/external/file/12");
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Result code -1 is Activity.RESULT_OK; the picked Uri must reach the page's callback as a
        // one-element array.
        shadowOf(main).receiveResult(chooser, -1, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        // Presetting an empty array proves that the cancel below really calls back with null,
        // rather than leaving the value as it was.
        received[0] = new Uri[0];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        // Result code 0 is Activity.RESULT_CANCELED, with no data.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 0, null);
        assertNull(received[0]);
    }

    @Test
    public void pullingDownReloadsTheCurrentPage() {
        MainActivity main = start(null);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, INSTANCE + "/attendance");
        View swipe = main.findViewById(R.id.swipe_main);
        Screens.pullDown(swipe);
        assertEquals(INSTANCE + "/attendance", shadowOf(webView).getLastLoadedUrl());
        // Finishing the reloaded page must end the refresh indicator, which is read from the swipe
        // view's private field.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, INSTANCE + "/attendance");
        assertFalse(ReflectionHelpers.<Boolean>getField(swipe, "refreshing"));
    }

    @Test
    public void aPageWithTheUserIdRegistersTheSignedInDeviceAndAgainForANewUser() throws Exception {
        Screens.startServer();
        CookieManager.getInstance().setCookie(INSTANCE, "sid=s3");
        MainActivity main = start(null);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        // The userid query parameter of a finished page is taken as the signed-in user: it is
        // saved under USER_ID_KEY and sent to the stub portal's register path.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, INSTANCE + "/home?userid=41");
        // Idling runs the AsyncTask's onPostExecute, which commits the registered flag only after
        // the stub replied with success.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41", Screens.pref(AppConstants.USER_ID_KEY));
        assertTrue(new InstanceManager(main, AppConstants.APP_NAME).isRegisteredToGcm());
        // PortalStub.received() is the failure message, so a failing run lists every request the
        // stub saw.
        assertTrue(PortalStub.received().toString(), Screens.lastReceived().startsWith("register acme.example {"));
        assertTrue(Screens.lastReceived().contains("userID=41"));

        // A different user id on a later page must register again, this time with userID=42.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, INSTANCE + "/home?userid=42");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.lastReceived().contains("userID=42"));
    }

    @Test
    public void thePlayServicesClientConnectsOnStartAndDisconnectsOnStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The client is read from the activity's private apiClient field.
        GoogleApiClient client = ReflectionHelpers.getField(controller.get(), "apiClient");
        assertTrue(client.isConnected());
        assertEquals(1, client.viewed.size());
        // Stopping the activity must disconnect the client and empty viewed.
        controller.stop();
        assertFalse(client.isConnected());
        assertTrue(client.viewed.isEmpty());
    }
}
