/*
 * Asks for a server instance address in a dialog that cannot be dismissed by tapping outside it,
 * and moves on to MainActivity once a remote check accepts the address. Done hands the text to
 * checkInstance. There a background task normalizes the address, stores it, asks the check
 * endpoint whether it is valid, and on success stores it under the confirmed key, clears user data
 * and opens MainActivity. Each failure starts a fresh copy of this screen with an "errorMsg"
 * extra, which onCreate shows over the new dialog. The error text survives recreation through the
 * saved-state bundle, and every outcome finishes the current copy.
 */
package in.wellanex.materialtest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.convergence.uknowvahrms.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectInstance extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the "message" field of the last check reply. It is written on the background thread
     * and read in onPostExecute as the error text for the next copy of this screen.
     */
    private String serverMessage = "";
    private Activity activity = this;
    private AppHelper appHelper;
    private AlertDialog instanceDialog;
    private EditText instanceInput;
    private ProgressBar progressBar;
    /**
     * Text to show on start, taken from the launching intent or from saved state. An empty value
     * means nothing is shown.
     */
    private String errorMessage = "";
    private InstanceManager userPrefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_instance);

        // Keep the layout unchanged when the keyboard opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // A null bundle means a fresh start, so the text comes from the intent; after recreation
        // the saved value is used instead.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("errorMsg")) {
                errorMessage = extras.getString("errorMsg");
            }
        } else {
            if (savedInstanceState.containsKey("errorMsg"))
                errorMessage = savedInstanceState.getString("errorMsg");
        }
        // Both helpers use the application context and the same preferences file, so they read and
        // write one store.
        appHelper = new AppHelper(getContext(), AppConstants.PREFS_NAME);
        userPrefs = new InstanceManager(getContext(), AppConstants.PREFS_NAME);

        appHelper.log("onCreate called..");

        // Inflated without a parent because the dialog hosts the view through setView.
        View dialogInstanceLayout = LayoutInflater.from(getContext()).inflate(R.layout.select_instance_dialog, null);
        instanceDialog = new AlertDialog.Builder(this)
                .create();

// this is how you add your custom layout into the alertdialog
        instanceDialog.setView(dialogInstanceLayout);


        // Back, Done and Cancel are the only ways out, and both Back and Cancel finish the screen.
        instanceDialog.setCancelable(false);
        instanceDialog.setTitle(getResources().getString(R.string.selectInstance));
        instanceDialog.setMessage(getResources().getString(R.string.instanceExample));
        progressBar = (ProgressBar) dialogInstanceLayout.findViewById(R.id.selectInstancePBar);
        instanceInput = (EditText) dialogInstanceLayout.findViewById(R.id.input_your_instance);
        // Prefilled with the stored address, so a retry after an error starts from the last value
        // that was saved.
        instanceInput.setText(userPrefs.getUknowvaInstanceShPref());
        instanceDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Done",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = instanceInput.getText().toString();
                        checkInstance(url);
                    }

                });

        instanceDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }

                });

        instanceDialog.show();
        // Shown after the dialog so the message from the failed attempt appears over the new
        // prompt.
        if (!errorMessage.isEmpty()) {
            appHelper.showMessage(errorMessage, activity);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Carries the error text across recreation, such as rotation; onCreate reads it back.
        outState.putString("errorMsg", errorMessage);
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps the dialog window from outliving the activity.
        instanceDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Empty input restarts this screen with an error and ends this copy. Otherwise the task's url
     * field holds the normalized address, which onPostExecute then reads.
     */
    private void checkInstance(final String instance) {
        if (instance.isEmpty() || instance == null) {
            appHelper.showMessage("Please input a valid instance!", activity);
            appHelper.log("check instance URL -" + instance);
            startActivity(new Intent(getContext(), SelectInstance.class).putExtra("errorMsg", "Please input a valid instance!"));
            finish();
        } else {
            new AsyncTask<String, Void, Boolean>() {
                String url = instance;

                @Override
                protected Boolean doInBackground(String... Url) {
                    Boolean result = false;
                    userPrefs.log("instance before space filter=" + url);
                    url = url.replaceAll("\\s", "");
                    userPrefs.log("instance after space filter=" + url);
                    url = url.toLowerCase();
                    if (url.endsWith("/")) {
                        url = url.substring(0, url.length() - 1);
                    }
                    boolean containsHTTP_OR_HTTP = url.matches("^(http|https)://.*$");
                    userPrefs.log("url containsHTTP_OR_HTTP = " + containsHTTP_OR_HTTP);
                    if (!containsHTTP_OR_HTTP) {
                        url = AppConstants.PROTOCOL + "://" + url;
                    }

                    if (saveInstance(url)) {
                        url = url.replaceAll("http://www.", "http://");
                        url = url.replaceAll("https://www.", "https://");
                        userPrefs.log("check what instance is sent for check = " + url);
                        result = verifyInstanceOnServer(url);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // Success stores the confirmed key, clears user data and passes the
                        // normalized address to MainActivity.
                        if (saveConfirmedInstance(url)) {
                            userPrefs.clearUserData();
                            progressBar.setVisibility(View.GONE);
                            startActivity(new Intent(getContext(), MainActivity.class).putExtra("instance", url));

                        } else {
                            appHelper.showMessage("Unable to set Uknowva Instance to device", activity);
                            startActivity(new Intent(getContext(), SelectInstance.class).putExtra("errorMsg", "Make sure device storage is working"));
                        }
                    } else {
                        // saveInstance runs again here on the main thread. If it succeeds, the
                        // next screen gets serverMessage, which may be empty when no reply was
                        // parsed; otherwise it gets the storage hint.
                        startActivity(new Intent(getContext(), SelectInstance.class).putExtra("errorMsg", saveInstance(url) ? serverMessage : "Make sure device storage is working"));
                    }
                    errorMessage = null;
                    // Every path finishes this copy, and any failure continues in the new one
                    // started above.
                    closeActivity();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }
            }.execute(instance);
        }

    }

    private boolean saveConfirmedInstance(String url) {
        return appHelper.savePreference(getContext(), AppConstants.PREFS_NAME, "uknowvainstance_conf", url, Context.MODE_PRIVATE);
    }

    /**
     * Sends a GET to the check endpoint with the address URL-encoded as the "url" parameter, reads
     * the whole body and parses it as JSON. A reply must have "message" and "isvalid". Any
     * exception shows a message and returns false. Only the connect timeout is set.
     */
    private boolean verifyInstanceOnServer(String instance) {
        boolean validationResult = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://instances.example/api/checkinstance" + "?url=" + Uri.encode(instance));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000); // 3 secs
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line).append("\n");
            }

            String JSON_RESPONSE = strBuilder.toString();
            Log.d("result", JSON_RESPONSE);
            JSONObject json = new JSONObject(JSON_RESPONSE);
            appHelper.log(JSON_RESPONSE);
            // A missing "message" throws JSONException before "isvalid" is read, so the result is
            // then false.
            serverMessage = json.getString("message");
            validationResult = json.getBoolean("isvalid");
        } catch (IOException e) {
            String serverErrorMsg = e.getMessage();
            appHelper.log("Server: " + serverMessage + " Error: " + serverErrorMsg);
            // String.valueOf turns a null message into "null". A certificate path validation error
            // is reported as a wrong device clock.
            if (String.valueOf(serverErrorMsg).contains("ExtCertPathValidatorException")) {
                appHelper.showMessage("Your device has invalid date/time set!", activity);
            } else {
                appHelper.showMessage("Unable to connect to Internet", activity);
            }
            return false;
        } catch (JSONException e) {
            String serverErrorMsg = e.getMessage();
            appHelper.log("Server: " + serverMessage + " Error: " + serverErrorMsg);
            appHelper.showMessage("Server Json Error " + serverErrorMsg, activity);
            return false;
        } catch (Exception e) {
            String serverErrorMsg = e.getMessage();
            appHelper.log("Server: " + serverMessage + " Error: " + serverErrorMsg);
            appHelper.showMessage("Uknown Server Connection Error " + serverErrorMsg, activity);
            return false;
        } finally {
            // Runs on every path, including the early returns in the catch blocks.
            if (connection != null)
                connection.disconnect();
        }

        return validationResult;

    }

    private boolean saveInstance(String url) {
        return appHelper.savePreference(getContext(), AppConstants.PREFS_NAME, "uknowvainstance", url, Context.MODE_PRIVATE);
    }

    private void closeActivity() {
        finish();
    }

    private Context getContext() {
        return getApplicationContext();
    }

    /**
     * Back ends the screen even though the dialog cannot be dismissed by tapping outside it.
     */
    public void onBackPressed() {
        finish();
    }
}
