/*
 * Hosts the app's web content in a WebView inside one activity, choosing at startup between an
 * error layout and the browser layout from an error flag in the launching intent and from network
 * availability. The start URL is an explicit "currentURL" extra if present, otherwise the stored
 * instance host plus an optional deep-link path, and every load sends referer and cookie headers
 * after syncCookies copies stored cookies into the cookie store. A WebViewClient records the last
 * finished URL, drives the progress and swipe-refresh indicators, registers the user for push
 * messages, restarts the activity in error mode on load failures and sends off-host links to other
 * apps. File-chooser and download requests from the page go through system intents and
 * DownloadManager, while a GoogleApiClient is connected in onStart and disconnected in onStop for
 * app indexing and invitation deep links.
 */
package in.wellanex.materialtest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity registers itself as the swipe-refresh listener, the error screen's button listener
 * and the GoogleApiClient connection listener, so all of these callbacks share the URL, flag and
 * helper fields declared below.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The web view.
     */
    private WebView webView;
    /**
     * The constant ROOT_DIRECTORY.
     */
    protected static String ROOT_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + AppConstants.APP_FOLDER;
    /**
     * The constant DOWNLOADS_DIRECTORY.
     */
    protected static String DOWNLOADS_DIRECTORY = ROOT_DIRECTORY + File.separator + "downloads" + File.separator;
    /**
     * The create-instance page, which opens without an instance set.
     */
    private static final String CREATE_INSTANCE_URL = "https://hrportal.example/api/createinstance?package=hrms";
    /**
     * The constant enabledFlag.
     */
    private static boolean enabledFlag = false;
    /**
     * Pending multi-URI callback from onShowFileChooser; at most one is held, since a new chooser
     * request first answers the old one with null, and onActivityResult answers and clears it for
     * request code 2888.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-URI upload callback used only by the KitKat-and-older branch of onActivityResult,
     * which hands it one result and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * The Camera image uri.
     */
    private Uri cameraImageUri;
    /**
     * The Instance helper.
     */
    private InstanceManager instanceHelper;
    /**
     * The Google api client.
     */
    private GoogleApiClient apiClient;
    //For Download Manager
    /**
     * The Download manager.
     */
    DownloadManager downloadManager;
    /**
     * The Toolbar.
     */
    private Toolbar toolbar;
    /**
     * The Session helper.
     */
    private AppHelper sessionHelper;
    /**
     * The Progress bar.
     */
    private ProgressBar progressBar;
    /**
     * The Retry count.
     */
    private int retry_count = 0;
    /**
     * The Has web view error.
     */
    private boolean hasWebViewError = false;
    /**
     * The Back pressed once.
     */
    private boolean backPressedOnce = false;
    /**
     * The Error description.
     */
    private String errorDescription = "";
    /**
     * The Photo path.
     */
    private String mPhotoPath = "";
    /**
     * The Host.
     */
    private String host = "";
    /**
     * The Deep link path.
     */
    private String deepLinkPath = "";
    /**
     * The Base url.
     */
    private String baseUrl = "";
    /**
     * The Activity.
     */
    private final Activity activity = this;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * The Current url.
     */
    private String currentUrl = "";
    /**
     * The Refreshing.
     */
    private boolean refreshing = false;

    /**
     * Reload page.
     *
     * @param isHomeClick the is home click
     */
    private void reloadPage(boolean isHomeClick) {
        // Cancels any load in progress before issuing the new one, so only the requested page goes
        // on to reach onPageFinished and update currentUrl.
        if (webView != null) {
            webView.stopLoading();
            // A home reload returns to baseUrl and resets currentUrl to it; a non-home reload
            // (swipe refresh, invitation deep link) reloads currentUrl, which onPageFinished keeps
            // set to the last page that finished.
            if (isHomeClick) {
                // If baseUrl has not been built yet, as before onCreate reaches the browser setup,
                // a home reload does nothing.
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    currentUrl = baseUrl;
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("UKNOWVA_ALT_REFERER", baseUrl);
                    extraHeaders.put("Referer", baseUrl);
                    extraHeaders.put("Cookie", sessionHelper.getCookie(baseUrl));
                    // The Cookie header value was read before this sync, so it holds what the
                    // cookie store had before the stored cookies were copied in.
                    syncCookies();
                    webView.loadUrl(baseUrl, extraHeaders);
                }
            } else if (currentUrl != null && currentUrl != "") {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("UKNOWVA_ALT_REFERER", currentUrl);
                // On this path the alternate referer header names the reloaded page while Referer
                // stays the home URL, and the cookie is read after syncing, unlike the home
                // branch.
                extraHeaders.put("Referer", baseUrl);
                syncCookies();
                extraHeaders.put("Cookie", sessionHelper.getCookie(currentUrl));
                webView.loadUrl(currentUrl, extraHeaders);
            }
        }
    }

    /**
     * Create image file file.
     *
     * @return the file
     * @throws IOException the io exception
     */
    private File createImageFile() throws IOException {
// Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The second-resolution timestamp plus the random suffix that createTempFile inserts keeps
        // names distinct, giving names shaped like JPEG_yyyyMMdd_HHmmss_ followed by the suffix
        // and .jpg.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile throws IOException if the file cannot be created here; onShowFileChooser
        // catches that and drops the camera option.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * As context context.
     *
     * @return the context
     */
    private Context asContext() {
        // Returns the activity as a Context; the anonymous listeners below call this because
        // inside them a bare this would be the listener object.
        return this;
    }

    /**
     * Build url string.
     *
     * @param host     the host
     * @param deeplink the deeplink
     * @return the string
     */
    public String buildUrl(String host, String deeplink) {
        String url = "";
        // Example: host "portal" with deeplink "x/y" gives URL_SCHEME + "://portal/x/y";
        // shouldOverrideUrlLoading calls buildUrl(url, "") on full links, which returns them
        // unchanged. A null host throws NullPointerException at contains.
        if (((host.contains("http://"))) || ((host.contains("https://"))))
            url = host + ((deeplink != "") ? "/" + deeplink : "");
        else
            url = AppConstants.URL_SCHEME + "://" + host + ((deeplink != "") ? "/" + deeplink : "");
        return url;
    }

    /**
     * On connection failed.
     *
     * @param connectionResult the connection result
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * On connection suspended.
     *
     * @param i the suspension cause
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once after a suspension so the indexing and invitation calls keep a
        // connected client.
        apiClient.connect();
    }

    /**
     * On connected.
     *
     * @param bundle the bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * On refresh.
     */
    @Override
    public void onRefresh() {
        // Set before reloading so onPageStarted leaves the progress bar hidden while the swipe
        // spinner shows; onPageFinished clears it again.
        refreshing = true;
        reloadPage(false);
    }

    /**
     * Sync cookies.
     */
    void syncCookies() {
        // Order matters: the cookie manager is synced first, then the stored cookie string is read
        // and written for baseUrl. Cookies are always written for baseUrl, whatever URL is about
        // to load.
        sessionHelper.syncCookieManager();
        String cookies = sessionHelper.getStoredCookies();
        sessionHelper.setCookie(baseUrl, cookies);
    }

    /**
     * Build app index action action.
     *
     * @return the action
     */
    public Action buildAppIndexAction() {
        // TODO: If you would like to use this API, change "http://[ENTER-YOUR-URL-HERE]" with the URL you would
        //  like associated with your content. This Action should represent a
        // user accessing your main Activity via the URL specified.
        Thing objectToIndex = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        // Built again in both onStart and onStop; the two calls pass equal actions so the indexing
        // session begun in onStart is ended in onStop.
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(objectToIndex)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come back only through request code 2888, the code onShowFileChooser passes to
        // startActivityForResult, and go to whichever callback matches the API level.
        Uri[] results = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any other request code, or no pending callback, is left to the superclass.
            if (requestCode == 2888 && filePathCallback != null) {
                if (resultCode == RESULT_OK) {
                    // A camera capture written to EXTRA_OUTPUT returns no data intent, so the
                    // photo path saved by onShowFileChooser is used; a picked file comes back as
                    // the intent's data string.
                    if (data == null) {
                        results = (mPhotoPath != null) ? new Uri[]{Uri.parse(mPhotoPath)} : null;
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        } else {
                            results = null;
                        }
                    }
                }
                // Called even with null when the user cancels, which completes the page's pending
                // file request; clearing the field lets the next onShowFileChooser start fresh.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Any other request code, or no waiting upload callback, goes to the superclass and
            // stops here.
            if (requestCode != 2888 || uploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if (requestCode == 2888 && uploadMessage != null) {
                Uri result = null;
                try {
                    if (resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        // retrieve from the private variable if the intent is null
                        result = data == null ? cameraImageUri : data.getData();
                    }
                } catch (Exception e) {
                    AppHelper.showMessage("activity :" + e, activity);
                    result = null;
                }
                // The callback receives exactly one answer, null on cancel or error, and is then
                // cleared.
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
	}

    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only with no history left does the exit logic run.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // The first press with no history only shows a hint and sets the flag; the flag is not
            // cleared again, so from then on a back press with no history finishes the activity.
            if (!backPressedOnce) {
                backPressedOnce = true;
                sessionHelper.showMessage("Press again to exit!", this.activity);
                return;
            } else {
                finish();
            }
        }
    }

    /**
     * On click.
     *
     * @param view the view
     */
    @Override
    public void onClick(View view) {
        // Only the error screen's button is handled: it starts a fresh MainActivity carrying
        // currentUrl but no webViewError extra, so the new instance checks the network again and
        // reopens the page it was on.
        switch (view.getId()) {
            case R.id.fabErrorActivity:
                sessionHelper.log("onErrorFabClick");
                startActivity(new Intent(MainActivity.this, MainActivity.class).putExtra("currentURL", currentUrl));
                finish();
                break;
        }
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because every later step, including the catch block below,
        // uses it.
        sessionHelper = new AppHelper(asContext(), AppConstants.APP_NAME);
        //Get Tags from the launching intent or the saved state
        try {
            // On a fresh start the error flag, description and URL come from the launching
            // intent's extras; when recreated, the deep-link path and URL come from the saved
            // state, and each value is read only if its key is present.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.containsKey("webViewError"))
                        hasWebViewError = extras.getBoolean("webViewError");
                    if (extras.containsKey("desc"))
                        errorDescription = extras.getString("desc");
                    if (extras.containsKey("currentURL"))
                        currentUrl = extras.getString("currentURL");
                    AppHelper.log(AppConstants.APP_NAME, "desc=" + errorDescription);
                }
            } else {
                if (savedInstanceState.containsKey("uri"))
                    deepLinkPath = savedInstanceState.getString("uri");
                if (savedInstanceState.containsKey("currentURL"))
                    currentUrl = savedInstanceState.getString("currentURL");
                AppHelper.log(AppConstants.APP_NAME, "savedInstanceState desc=" + errorDescription);
            }
        } catch (Exception e) {
            // Any failure while reading extras or saved state ends the activity with a message
            // before any layout is set.
            AppHelper.log(AppConstants.APP_NAME, e.getMessage());
            finish();
            sessionHelper.showMessage("Network problem", this.activity);
            return;
        }

        // Built here but connected only in onStart.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(AppIndex.API)
                .addApi(AppInvite.API)
                .addApi(LocationServices.API)
                .build();
        // The invitation result can arrive later: on success the deep link replaces currentUrl and
        // reloadPage(false) loads it, which does nothing if the WebView has not been created yet.
        AppInvite.AppInviteApi.getInvitation(apiClient, this, false)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
            @Override
            public void onResult(AppInviteInvitationResult invitationResult) {
                if (invitationResult.getStatus().isSuccess()) {
                    Intent in = invitationResult.getInvitationIntent();
                    String deepLink = AppInviteReferral.getDeepLink(in);
                    currentUrl = deepLink;
                    reloadPage(false);
                } else {
                    AppHelper.log(AppConstants.APP_NAME, "getInvitation: no deep link found.");
                }

            }
        });
        // The error flag is set when an earlier instance restarted itself after a load failure; it
        // gets the error layout whose button restarts the activity.
        if (hasWebViewError) {
            setContentView(R.layout.activity_error);
            FloatingActionButton fabErrorActivity = (FloatingActionButton) findViewById(R.id.fabErrorActivity);
            fabErrorActivity.setOnClickListener(this);
            TextView tvNetworkMsg = (TextView) findViewById(R.id.tvNetworkConnMsg);
            tvNetworkMsg.setText(getText(R.string.networkError));
        } else {
            // With no network the same error layout is shown and the WebView is never set up.
            if (!sessionHelper.isNetworkAvailable()) {
                setContentView(R.layout.activity_error);
                FloatingActionButton fabErrorActivity = (FloatingActionButton) findViewById(R.id.fabErrorActivity);
                fabErrorActivity.setOnClickListener(this);
                TextView tvNetworkMsg = (TextView) findViewById(R.id.tvNetworkConnMsg);
                tvNetworkMsg.setText(getText(R.string.networkError));
            } else {
                setContentView(R.layout.activity_main);

                // Browser layout. onNewIntent is called just below with the launch intent only to
                // record its "uri" extra in deepLinkPath; host is still empty and webView null at
                // that point, so it loads nothing.
                toolbar = (Toolbar) findViewById(R.id.app_bar);
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_actionicon);
                ((SwipeRefreshLayout) findViewById(R.id.swipe_main)).setOnRefreshListener(this);

                //Get Extra Data from the launching intent
                onNewIntent(getIntent());

                // Without a stored instance the user is sent to SelectInstance and this activity
                // finishes, except when the requested URL is the create-instance page, which must
                // open without one.
                instanceHelper = new InstanceManager(asContext(), AppConstants.APP_NAME);
                //Check Instance already set or not
                if (!instanceHelper.isInstanceSet() && !currentUrl.equals(CREATE_INSTANCE_URL)) {
                    startActivity(new Intent(asContext(), SelectInstance.class));
                    finish();
                } else {
                    // The instance host is needed by buildUrl below and by onNewIntent for later
                    // deep links.
                    host = instanceHelper.getInstanceHost();
                    try {
                        webView = new WebView(asContext());
                        webView = (WebView) findViewById(R.id.webView);
                        progressBar = (ProgressBar) findViewById(R.id.webPBar);
                        WebSettings webSettings = webView.getSettings();
                        //enabling loading of images from networks
                        webSettings.setLoadsImagesAutomatically(true);
                        //Setting file access from onDevice
                        webSettings.setAllowFileAccess(true);
                        //Enabling-Local-Storage
                        webSettings.setDomStorageEnabled(true);
                        //Custom useragent
                        webSettings.setUserAgentString("uknowva-app");
                        //Enabling ZoomControls
                        webSettings.setBuiltInZoomControls(true);
                        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
                        webSettings.setDisplayZoomControls(false);

                        //Enabling JavaScript
                        webSettings.setJavaScriptEnabled(true);
                        // Scripts can run but cannot open new windows on their own.
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
                        //Enabling overview mode and wide viewport
                        webSettings.setLoadWithOverviewMode(true);
                        // With both settings the page is laid out at its own viewport width and
                        // zoomed out to fit the screen.
                        webSettings.setUseWideViewPort(true);
                        //Enable Sound Effects
                        webView.setSoundEffectsEnabled(true);

                        // An explicit URL from extras, saved state or an error restart wins;
                        // otherwise the URL is built from the instance host and deep-link path,
                        // e.g. host "portal" with no path gives URL_SCHEME + "://portal".
                        if (currentUrl != null && !currentUrl.isEmpty())
                            baseUrl = currentUrl;
                        else
                            baseUrl = buildUrl(host, deepLinkPath);
                        // From here baseUrl stays the home page used by reloadPage and by the host
                        // check in shouldOverrideUrlLoading, while currentUrl follows navigation.
                        currentUrl = baseUrl;

                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("UKNOWVA_ALT_REFERER", baseUrl);
                        extraHeaders.put("Referer", baseUrl);
                        extraHeaders.put("Cookie", sessionHelper.getCookie(baseUrl));
                        sessionHelper.logDebug(baseUrl);
                        // When the activity is recreated nothing is loaded here;
                        // onRestoreInstanceState restores the WebView's saved history instead.
                        if (savedInstanceState == null)
                            webView.loadUrl(baseUrl, extraHeaders);
                    } catch (Exception e) {
                        // Any failure while setting up the WebView restarts the activity in error
                        // mode, carrying the URL so the error screen's retry can return to it.
                        instanceHelper.log("currentURL=" + currentUrl);
                        startActivity(new Intent(asContext(), MainActivity.class).putExtra("webViewError", true).putExtra("currentURL", currentUrl));
                        finish();
                        return;
                    }
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Records the finished URL so refresh, error restarts and the retry
                            // button return to it, then hides both load indicators.
                            currentUrl = url;
                            sessionHelper.saveSetting(asContext(), AppConstants.APP_NAME, AppConstants.SETTING_KEY, AppConstants.SETTING_VALUE, Context.MODE_PRIVATE);
                            instanceHelper.log("onPageFinished url=" + url);
                            progressBar.setVisibility(View.GONE);
                            refreshing = false;
                            ((SwipeRefreshLayout) findViewById(R.id.swipe_main)).setRefreshing(false);
                            // Push registration: when not yet registered and logged in, a user id
                            // taken from the URL parameter is saved and registered; when already
                            // registered, it re-registers only if the URL carries an id different
                            // from the stored one, e.g. stored "7" and URL "9" saves and registers
                            // "9", while a URL without the parameter changes nothing.
                            if (!instanceHelper.isRegisteredToGcm()) {
                                instanceHelper.log("Not Registered to GCM");
                                boolean logIn = instanceHelper.isLoggedIn();
                                if (logIn) {
                                    String userID = instanceHelper.getUrlParameter(url, AppConstants.USER_ID_PARAM);
                                    if (null != userID && !userID.isEmpty()) {
                                        instanceHelper.saveUserId(userID);
                                        instanceHelper.log("UserID found = " + userID);
                                        instanceHelper.registerToGcm(userID);
                                    }
                                }
                            } else {
                                sessionHelper.logDebug("Already registered to GCM...");
                                String currentId = instanceHelper.getPreference(AppConstants.USER_ID_KEY);
                                String userID = instanceHelper.getUrlParameter(url, AppConstants.USER_ID_PARAM);
                                if (null != userID && !userID.isEmpty() && !(currentId.equals(userID))) {
                                    instanceHelper.saveUserId(userID);
                                    instanceHelper.registerToGcm(userID);
                                }
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            instanceHelper.log("onPageStarted url=" + url);
                            // Loads started by a swipe refresh keep the progress bar hidden
                            // because the swipe spinner already shows progress.
                            if (!refreshing)
                                progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Any reported error restarts the activity in error mode, passing
                            // currentUrl, the last finished page rather than the failing URL, so
                            // the retry button goes back to it.
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            String desc = "" + description + " Error Code: " + errorCode + " Failing URL: " + failingUrl + "currentURl = " + currentUrl;
                            sessionHelper.log("onReceivedError", "errorCode=" + errorCode + " desc=" + desc + " failingURL=" + failingUrl);
                            startActivity(new Intent(asContext(), MainActivity.class).putExtra("webViewError", true).putExtra("currentURL", currentUrl));
                            finish();
                        }

                        @Override
                        @TargetApi(23)
                        public void onReceivedError(WebView view,
                                                    WebResourceRequest req, WebResourceError rerr) {
                            // Adds this error's details to errorDescription on every call, then
                            // forwards to the older overload so all API levels take the same
                            // restart path.
                            errorDescription =
                                    "" + errorDescription + " Error Code: " + rerr.getErrorCode() + " Failing URL: " + req.getUrl().toString() + "currentURl = " + currentUrl;
                            sessionHelper.log("onReceivedError", "errorCode=" + rerr.getErrorCode() + " desc=" + errorDescription + " failingURL=" + req.getUrl().toString());
                            // Redirect to deprecated method, so you can use it in all SDK versions
                            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(),
                                    req.getUrl().toString());
                        }


                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                            // Passes every request through unchanged.
                            return super.shouldInterceptRequest(view, request);

                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // The host check ignores case and keeps the same host or any subdomain
                            // inside the app: with base host "hr.test", "HR.test" and "m.hr.test"
                            // stay in the WebView, while "xhr.test" does not end with ".hr.test"
                            // and is opened by another app.
                            try {
                                URL checkThisURL = new URL(url);
                                URL baseURL = new URL(baseUrl);
                                AppHelper.log(AppConstants.APP_NAME, url);
                                assert checkThisURL != null;
                                assert baseURL != null;
                                final String baseURLHost = baseURL.getHost();
                                sessionHelper.logDebug("shouldOverride checkThisURL.getHost() baseURLHost = " + checkThisURL.getHost() + " " + baseURLHost);
                                // Links to other hosts open outside the app
                                final String linkHost = checkThisURL.getHost().toLowerCase(Locale.ROOT);
                                final String appHost = baseURLHost.toLowerCase(Locale.ROOT);
                                if (!(linkHost.equals(appHost) || linkHost.endsWith("." + appHost))) {
                                    view.getContext().startActivity(
                                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    return true;
                                }

                            } catch (NullPointerException ex) {
                                // Null or runtime failures in the check are shown and logged, and
                                // the link then still loads inside the WebView below.
                                sessionHelper.showMessage("URL Error- " + ex.getMessage(), activity);
                                sessionHelper.log("URL Error- ", ex.getMessage());
                            } catch (RuntimeException e) {
                                sessionHelper.showMessage("URL Error- " + e.getMessage(), activity);
                                sessionHelper.log("URL Error- ", e.getMessage());
                            }
                            catch (MalformedURLException e) {
                                // Links of other schemes (tel:, mailto:) open outside the app
                                sessionHelper.log("URL Error- ", e.getMessage());
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            } catch (Exception e) {
                                sessionHelper.log("URL Error- ", e.getMessage());
                            }

                            // In-app links are reloaded here with referer and cookie headers, and
                            // returning true stops the WebView from also loading the link itself.
                            // The cookie is read before syncCookies, which writes cookies for
                            // baseUrl, not for this link.
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("UKNOWVA_ALT_REFERER", buildUrl(url, ""));
                            extraHeaders.put("Referer", buildUrl(url, ""));
                            String cookies = sessionHelper.getCookie(url);
                            syncCookies();
                            extraHeaders.put("Cookie", cookies);
                            sessionHelper.logDebug("Extra Headers = " + extraHeaders);
                            view.loadUrl(buildUrl(url, ""), extraHeaders);
                            return true;
                        }
                    });
                    webView.setDownloadListener(new DownloadListener() {

                        @Override
                        public void onDownloadStart(String url, String userAgent,
                                                    String contentDisposition, String mimetype,
                                                    long contentLength) {
                            AppHelper.log("download", "" + url + "-" + userAgent + "-" + contentDisposition + "-" + android.R.attr.mimeType);
                            try {
                                // Any exception while building the request, such as a null
                                // contentDisposition at the replace calls, is caught below and
                                // shown to the user.
                                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                Uri uriDownload = Uri.parse(url);
                                // The file name is taken from Content-Disposition by stripping the
                                // inline or attachment prefix and all quotes, e.g. attachment;
                                // filename="r.pdf" gives r.pdf.
                                String fileName = contentDisposition.replace("inline; filename=", "");
                                fileName = fileName.replace("attachment; filename=", "");
                                fileName = fileName.replaceAll("\"", "");
                                String cookie = sessionHelper.getCookie(url);
                                AppHelper.log(AppConstants.APP_NAME, "FileName = " + fileName);
                                DownloadManager.Request request = new DownloadManager.Request(uriDownload);
                                // The MIME type is looked up from the file name's extension, e.g.
                                // pdf gives application/pdf, not from the mimetype argument the
                                // WebView passes in.
                                request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName)));
                                // The file goes to the downloads folder under the app folder on
                                // external storage.
                                request.setDestinationUri(Uri.fromFile(new File(DOWNLOADS_DIRECTORY, fileName)));
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // DownloadManager fetches the file outside the WebView, so the
                                // session cookie, referer headers and the app's marker header are
                                // added to the request explicitly.
                                request.addRequestHeader("Cookie", cookie);
                                request.addRequestHeader("Referer", String.valueOf(url));
                                request.addRequestHeader("UKNOWVA_ALT_REFERER", String.valueOf(url));
                                request.addRequestHeader("__uknowva_mobile_app", "1");
                                // enqueue runs on its own thread; an exception thrown there is not
                                // caught by the catch below, which covers only building the
                                // request.
                                Thread download_thread = new Thread("Browser download") {
                                    @Override
                                    public void run() {
                                        // Download the file.
                                        downloadManager.enqueue(request);
                                    }
                                };
                                download_thread.start();
                            } catch (Exception e) {
                                AppHelper.log(AppConstants.APP_NAME, "Download Error - " + e.getMessage());
                                AppHelper.showMessage("Download Error - " + e.getMessage(), activity);
                            }
                        }
                    });
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onShowFileChooser(
                                WebView webView, ValueCallback<Uri[]> filePathCallback,
                                FileChooserParams fileChooserParams) {
                            // Double check that we don't have any existing callbacks
                            if (MainActivity.this.filePathCallback != null) {
                                // Answers any earlier pending request with null before replacing
                                // it, so that request is completed.
                                MainActivity.this.filePathCallback.onReceiveValue(null);
                            }
                            MainActivity.this.filePathCallback = filePathCallback;

                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera option is offered only when some app can handle image
                            // capture.
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    photoFile = createImageFile();
                                    takePictureIntent.putExtra("PhotoPath", mPhotoPath);
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                    AppHelper.log(AppConstants.APP_NAME, "Unable to create Image File" + ex);
                                }

                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // Stored as a file: URI string because onActivityResult parses
                                    // it when the camera returns no data intent.
                                    mPhotoPath = "file:" + photoFile.getAbsolutePath();
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(photoFile));
                                } else {
                                    // If the file could not be created, the camera option is
                                    // dropped and only the file picker is offered.
                                    takePictureIntent = null;
                                }
                            }

                            // The chooser's main choice is any openable file of any type, and the
                            // camera intent, if kept, is added as an extra initial option.
                            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            contentSelectionIntent.setType("*/*");

                            Intent[] intentArray = null;
                            if (takePictureIntent != null) {
                                intentArray = new Intent[]{takePictureIntent};
                            } else {
                                intentArray = new Intent[0];
                            }

                            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                            // Request code 2888 ties the chooser's result to the file-chooser
                            // handling in onActivityResult.
                            startActivityForResult(chooserIntent, 2888);

                            // Returning true tells the WebView the app will answer
                            // filePathCallback itself.
                            return true;

                        }
                    });
                }
            }
        }
    }

    /**
     * On create options menu.
     *
     * @param menu the menu
     * @return the boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On new intent.
     *
     * @param intent the intent
     */
    @Override
    public void onNewIntent(Intent intent){
        // With extras present, the "uri" extra becomes the deep-link path and, once the host and
        // WebView exist, host plus path is loaded; with no extras nothing happens.
        Bundle extras = intent.getExtras();
        if (extras!=null){
            if (extras.containsKey("uri"))
                deepLinkPath = extras.getString("uri");
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("UKNOWVA_ALT_REFERER", baseUrl);
            extraHeaders.put("Referer", baseUrl);
            // The headers name baseUrl even though the page loaded is built from the host and
            // deep-link path.
            extraHeaders.put("Cookie", sessionHelper.getCookie(baseUrl));
            syncCookies();
            // During onCreate host is still empty and webView null, so that call only records the
            // path.
            if (host != "" && webView != null)
                webView.loadUrl(buildUrl(host, deepLinkPath),extraHeaders);
        }
    }

    /**
     * On options item selected.
     *
     * @param item the item
     * @return the boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent in = new Intent(asContext(), SettingsActivity2.class);
                startActivity(in);
                break;
            case R.id.action_home:
                // Home reloads baseUrl through reloadPage(true).
                reloadPage(true);
                break;
            case R.id.action_exit:
                finish();
                break;
            case R.id.action_downloads:
                startActivity(new Intent(asContext(), Downloads.class));
                break;
            case R.id.referral:
                // The referral screen receives the cookie for baseUrl as an extra so it can make
                // requests in the same session.
                in=new Intent(asContext(), Refer_Contacts.class).putExtra("cookie",sessionHelper.getCookie(baseUrl));
                startActivity(in);
                break;
            default:
                // Unhandled items fall back to the superclass, whose answer is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * On pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(apiClient.isConnected())
        {
        }
        Log.d("Event-","onPause");
    }

    /**
     * On restore instance state.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sessionHelper.logDebug("Event-onRestoreInstanceState");
        // webView is non-null only when onCreate reached the browser setup; it restores the
        // history written by onSaveInstanceState.
        if (webView != null)
            webView.restoreState(savedInstanceState);
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.logDebug("onResume called");
        // Checked on every resume: losing the network swaps in the error layout, showing the
        // collected errorDescription when present, otherwise the generic network message.
        if (!sessionHelper.isNetworkAvailable()) {
            setContentView(R.layout.activity_error);
            FloatingActionButton fabErrorActivity = (FloatingActionButton) findViewById(R.id.fabErrorActivity);
            fabErrorActivity.setOnClickListener(this);
            TextView tvNetworkMsg = (TextView) findViewById(R.id.tvNetworkConnMsg);
            tvNetworkMsg.setText((errorDescription != null && errorDescription != "") ? errorDescription : getText(R.string.networkError));
        }
        // instanceHelper exists only on the browser path; if the instance is no longer set on
        // resume the activity finishes, unless the home page is the create-instance page.
        if (instanceHelper != null) {
            if (!instanceHelper.isInstanceSet() && !baseUrl.equals(CREATE_INSTANCE_URL))
                finish();
        }
    }

    /**
     * On save instance state.
     *
     * @param outState the out state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sessionHelper.logDebug("Event-onSaveInstanceState");
        // Only the WebView's state is written here; the "uri" and "currentURL" keys that onCreate
        // reads from saved state are not written by this method.
        if (webView != null)
            webView.saveState(outState);

    }

    /**
     * On start.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Connects first, then starts the indexing session that onStop ends.
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
    }

    /**
     * On stop.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Ends indexing before disconnecting, the reverse of the order in onStart.
        AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
        apiClient.disconnect();
    }

}
