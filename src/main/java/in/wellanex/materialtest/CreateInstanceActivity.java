/*
 * Shows the page whose address arrives in the launching intent's "currentURL" extra inside a
 * WebView, and reloads it when the user pulls down. onCreate reads the extra into currentUrl,
 * configures the WebView with JavaScript on and InstanceManager bound as "android", copies
 * currentUrl into targetUrl and loads it with referer and cookie headers. onRefresh later calls
 * reloadPage(false), which repeats the load of currentUrl with the same kind of headers. The
 * spinner is turned on by onRefresh and turned off by the chrome client once progress reaches 100,
 * so helper, swipeRefresh and webView must all be set in onCreate before any refresh.
 */
package in.wellanex.materialtest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.convergence.uknowvahrms.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the given url in a WebView
 * and reloads it on swipe to refresh
 */
public class CreateInstanceActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Custom Helper class provides application specific utility Methods/functions
     */
    private AppHelper helper;

    /**
     * Swipe to refresh
     */
    private SwipeRefreshLayout swipeRefresh;


    /**
     * The current and the target url
     */
    private String currentUrl = "", targetUrl = "";

    /**
     * WebView.
     */
    private WebView webView;

    /**
     * Current Activity
     */
    private final Activity activity = this;

    /**
     * Whether page being refreshed
     */
    private boolean refreshing = false;
    /**
     * Javascript interface, exposed to the page as "android"
     */
    private InstanceManager jsInterface;


    /**
     * Refreshes the webpage
     * Called when the user pulls the webpage down
     */
    @Override
    public void onRefresh() {
        // The flag is cleared again by the chrome client when the load reaches 100 percent.
        refreshing = true;
        // The spinner stays visible until the reload finishes, not just until this method returns.
        swipeRefresh.setRefreshing(true);
        // Passing false repeats currentUrl rather than switching to targetUrl.
        reloadPage(false);
    }

    /**
     * Reloads the page; when force is set, the target url is loaded
     * and becomes the current url, else the current url is reloaded
     */
    private void reloadPage(boolean force) {
        // Before onCreate has assigned the WebView, a reload request does nothing.
        if (webView != null) {
            // Any load still in progress is stopped so that the new request replaces it.
            webView.stopLoading();
            if (force) {
                // A null or empty target loads nothing and leaves currentUrl unchanged.
                if (targetUrl != null && !targetUrl.isEmpty()) {
                    // The target becomes the current address, so later non-forced reloads repeat
                    // it.
                    currentUrl = targetUrl;
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("UKNOWVA_ALT_REFERER", targetUrl);
                    extraHeaders.put("Referer", targetUrl);
                    // The cookie string comes from AppHelper for the exact address being loaded.
                    extraHeaders.put("Cookie", helper.getCookie(targetUrl));
                    webView.loadUrl(targetUrl, extraHeaders);
                }
            } else {
                // When currentUrl is null, nothing is reloaded.
                if (currentUrl != null && currentUrl != "") {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("UKNOWVA_ALT_REFERER", currentUrl);
                    extraHeaders.put("Referer", targetUrl);
                    extraHeaders.put("Cookie", helper.getCookie(currentUrl));
                    webView.loadUrl(currentUrl, extraHeaders);
                }
            }
        }
    }

    /**
     * Gets the activity context.
     *
     * @return activity's context
     */
    private Context getActivityContext() {
        return this;
    }

    /**
     * OnCreate callback from android. Used to configure and setup UI related properties, call helper classes etc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below can find the swipe layout and
        // the WebView.
        setContentView(R.layout.activity_create_instance);
        helper = new AppHelper(getActivityContext(), AppConstants.TAG);
        jsInterface = new InstanceManager(getActivityContext(), AppConstants.TAG);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_ci);
        swipeRefresh.setOnRefreshListener(this);
        // Extras are read only on first creation; after a restore, currentUrl keeps its ""
        // initializer.
        if (savedInstanceState == null) {
            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // If the key is missing, currentUrl stays empty.
                    if(extras.containsKey("currentURL")) {
                    currentUrl = extras.getString("currentURL");
                }
                }
            } catch (Exception e) {
                // A failure while reading the intent finishes the activity and returns before the
                // WebView is set up.
                AppHelper.logError(AppConstants.TAG, e.getMessage());
                finish();
                helper.showToast("Network problem", activity);
                return;
            }
        }
        try {
            webView = new WebView(getActivityContext());
            webView = (WebView) findViewById(R.id.wv_createinstance);
            // JavaScript together with the interface added below lets page scripts call
            // InstanceManager methods through window.android.
            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            // Every request from this view carries this fixed user-agent string.
            webSettings.setUserAgentString("uknowva-app");
            // Pinch zoom works, but the on-screen zoom buttons are hidden.
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            // Together with the wide viewport, this fits pages laid out for a wide screen to the
            // screen width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.setSoundEffectsEnabled(true);
            webView.addJavascriptInterface(jsInterface, "android");
            // A refresh ends when the page has loaded
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // This ends both the first load and any pull-to-refresh, because WebView
                    // reports 100 when loading is done.
                    if (newProgress == 100) {
                        refreshing = false;
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
            Map<String, String> extraHeaders = new HashMap<>();
            // After this, targetUrl and currentUrl hold the same address.
            if (currentUrl != null && currentUrl != "")
                targetUrl = currentUrl;
            extraHeaders.put("UKNOWVA_ALT_REFERER", targetUrl);
            extraHeaders.put("Referer", targetUrl);
            extraHeaders.put("Cookie", helper.getCookie(targetUrl));
            AppHelper.logDebug(targetUrl);
            webView.loadUrl(targetUrl, extraHeaders);
        } catch (Exception e) {
            // A setup failure only shows a toast; the activity stays open.
            helper.showToast("Error Encountered.Please try again", activity);
        }
    }

}
