/*
 * Settings screen with a two-row list, Notification and Instance, where each row opens its own
 * dialog. The instance dialog normalizes the entered address, checks it on a remote endpoint and,
 * if it differs from the stored one, logs out of the old instance by posting the device ID. Only
 * then are user data cleared and the new address stored. Success stores the confirmed key and
 * brings MainActivity to the top; failure starts SelectInstance with the server's message. The
 * notification dialog subscribes or unsubscribes push messages through InstanceManager and is
 * locked when no user ID is stored. Both dialogs are kept in the same instanceDialog field, so
 * whichever opened last owns it.
 */
package in.wellanex.materialtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity2 extends AppCompatActivity {

    private static List<Object> settingsItems = null;
    /**
     * Public and static, these refer to the views of the notification dialog opened most recently
     * and stay null until it is first opened.
     */
    public static Switch notificationSwitch = null;
    public static ProgressBar notificationProgressBar = null;
    private Toolbar toolbar = null;
    private ListView settingsList;
    private SettingsAdapter settingsAdapter;
    private String serverMessage = "";
    private String pendingInstance = "";
    private AppHelper appHelper = null;
    private Activity activity = this;
    /**
     * Holds whichever dialog was built last. applyInstance disables its positive button, which
     * relies on the instance dialog being the one open at that time.
     */
    private AlertDialog instanceDialog = null;
    private InstanceManager userPrefs = null;
    private EditText instanceInput;
    /**
     * Parallel arrays in which index i of each forms row i. Example: "Instance" at index 1 uses
     * the second icon, and the click handler finds it by title.
     */
    private final String[] settingsTitles = {"Notification", "Instance"};
    private final Integer[] settingsIcons = {R.drawable.icon_notification_flat_64, R.drawable.icon_instance_flat_64};
    private ProgressBar instanceProgressBar;
    private TextView noteView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        appHelper = new AppHelper(getContext(), AppConstants.PREFS_NAME);
        // Built on this activity, while appHelper uses the application context; both use the same
        // preferences file name.
        userPrefs = new InstanceManager(SettingsActivity2.this, AppConstants.PREFS_NAME);
        settingsList = (ListView) findViewById(R.id.Settings_list);
        // getSupportActionBar can return null. The exception is caught and shown, and the screen
        // works without the back arrow.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException nx) {
            appHelper.showMessage("Could not set back button-" + nx.getMessage(), activity);
        } catch (Exception ex) {
            appHelper.showMessage("Some error occurred while setting up back button", activity);
        }

        settingsAdapter = new SettingsAdapter(this, R.layout.settings_list, settingsTitles, settingsIcons);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are found by title, so position 0 opens Notification and position 1
                // opens Instance. Reordering the titles keeps clicks mapped correctly.
                if (position == Arrays.asList(settingsTitles).indexOf("Instance")) {
                    showInstanceDialog();
                } else if (position == Arrays.asList(settingsTitles).indexOf("Notification")) {
                    showNotificationDialog();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar arrow ends this screen; super is still called for every item.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appHelper.log("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Null or empty input hands off to SelectInstance with an error and ends this screen;
     * otherwise the check runs in the background.
     */
    private void applyInstance(final String instance) {
        if (instance == null || instance.isEmpty()) {
            appHelper.showMessage("Please input a valid instance!", activity);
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

                    url = url.replaceAll("http://www.", "http://");
                    url = url.replaceAll("https://www.", "https://");
                    // A rejected or failed check leaves result false and stores nothing.
                    if (checkInstanceOnServer(url)) {
                        userPrefs.log("check what instance is sent for check = " + url);
                        // A different instance first posts deviceID to the old instance's logout
                        // path. Only a reply whose "success" is 1 clears user data and saves the
                        // new address. Any other reply, an unparsable one, or an exception leaves
                        // result false; an unparsable reply, or none, says the logout failed.
                        if (!url.equals(userPrefs.getUknowvaInstanceShPref())) {
                            userPrefs.log("instance!=u.getUknowvaInstanceShPref()=" + url + " " + userPrefs.getUknowvaInstanceShPref());
                            HashMap<String, String> postDataArray = new HashMap<String, String>();
                            postDataArray.put("deviceID", userPrefs.getDeviceId());
                            // The logout address is the stored old address with LOGOUT_PATH
                            // appended, and it is built before anything is overwritten.
                            String logoutURL = userPrefs.getUknowvaInstanceShPref() + AppConstants.LOGOUT_PATH;
                            String response = userPrefs.postData(logoutURL, postDataArray);

                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                if (jsonResponse.getInt("success") == 1) {
                                    // clearUserData runs first, and saveInstance runs only if it
                                    // returns true.
                                    if (userPrefs.clearUserData() && saveInstance(url)) {
                                        result = true;
                                    }
                                } else {
                                    result = false;
                                }
                            } catch (JSONException jsonException) {
                                serverMessage = "Unable to log out of " + userPrefs.getUknowvaInstanceShPref();
                            } catch (Exception ex) {

                            }
                        } else {
                            // Same address as stored, so there is nothing to log out of; it is
                            // only stored again.
                            result = saveInstance(url);
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        if (saveConfirmedInstance(url)) {
                            instanceProgressBar.setVisibility(View.GONE);
                            Intent i = new Intent(getContext(), MainActivity.class);
                            i.putExtra("instance", url);
                            // If a MainActivity is already in the task, CLEAR_TOP removes the
                            // activities above it, and that instance receives the intent.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                        } else {
                            appHelper.showMessage("Unable to set Uknowva Instance to device", activity);
                            startActivity(new Intent(getContext(), SelectInstance.class).putExtra("errorMsg", "Make sure device storage is working"));
                        }
                    } else {
                        // The address was not confirmed, so it is not stored; the server's message
                        // is passed on.
                        startActivity(new Intent(getContext(), SelectInstance.class).putExtra("errorMsg", serverMessage));
                    }
                    pendingInstance = null;
                    // Every outcome ends this screen, and failures continue in SelectInstance.
                    closeActivity();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the UI thread before doInBackground.
                    instanceProgressBar.setVisibility(View.VISIBLE);
                    // Disabling Done blocks a second submit while the check runs.
                    instanceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }.execute(instance);
        }
    }

    /**
     * Sends a GET to the check endpoint with the address encoded as "url" and returns the reply's
     * "isvalid". Every IOException, including certificate errors, is reported as having no
     * connection. A missing field or any other exception shows a message and returns false. The
     * connection is closed on every path.
     */
    private boolean checkInstanceOnServer(String instance) {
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
            serverMessage = json.getString("message");
            validationResult = json.getBoolean("isvalid");
        } catch (IOException e) {
            String serverErrorMsg = e.getMessage();
            appHelper.log("Server: " + serverMessage + " Error: " + serverErrorMsg);
            appHelper.showMessage("Unable to connect to Internet", activity);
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
            if (connection != null)
                connection.disconnect();
        }
        // Returns exactly validationResult.
        if (!validationResult) {
            return false;
        } else {
            return true;
        }

    }

    private boolean saveInstance(String instance) {
        return appHelper.savePreference(getContext(), AppConstants.PREFS_NAME, "uknowvainstance", instance, Context.MODE_PRIVATE);
    }

    private boolean saveConfirmedInstance(String instance) {
        return appHelper.savePreference(getContext(), AppConstants.PREFS_NAME, "uknowvainstance_conf", instance, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new cancelable dialog and puts it in instanceDialog in place of any earlier one. It
     * also repoints the static switch and progress bar fields at its own views.
     */
    private void showNotificationDialog() {
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.notification_subscription_dialog, null);
        instanceDialog = new AlertDialog.Builder(this).create();
        instanceDialog.setView(dialogLayout);
        instanceDialog.setCancelable(true);
        notificationSwitch = (Switch) dialogLayout.findViewById(R.id.switch1);
        noteView = (TextView) dialogLayout.findViewById(R.id.subscriptionDialogNote);
        notificationProgressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar2);
        final String userId = userPrefs.getPrefString(AppConstants.USER_ID_KEY);
        userPrefs.log("userID openNotificationSubscriptionDialog=" + userId);
        boolean setting = userPrefs.isSubscribedToGcm();
        userPrefs.log("subscribedToGCM=" + setting);
        // The switch is set before the listener is attached, so showing the stored state does not
        // trigger a subscribe or unsubscribe call.
        notificationSwitch.setChecked(setting);
        // Without a stored user ID the switch is locked and an explanatory note is shown.
        if (userId.isEmpty()) {
            notificationSwitch.setEnabled(false);
            noteView.setVisibility(View.VISIBLE);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on subscribes with the user ID, and turning it off
                // unsubscribes with the device ID. The progress bar is not touched here.
                if (isChecked) {
                    // on
                    userPrefs.subscribeToGcm(userId);
                } else {
                    // off
                    userPrefs.unsubscribeFromGcm(userPrefs.getDeviceId());
                }
            }
        });
        instanceDialog.show();
    }


    private Context getContext() {
        return getApplicationContext();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Can be dismissed by tapping outside only when an address is already stored. Cancel checks
     * again at click time: with no stored address it ends the screen, otherwise it just closes the
     * dialog.
     */
    private void showInstanceDialog() {
        View dialogInstanceLayout = LayoutInflater.from(getContext()).inflate(R.layout.select_instance_dialog, null);
        instanceDialog = new AlertDialog.Builder(this).create();
        instanceDialog.setView(dialogInstanceLayout);
        final boolean instanceShPrefExist = userPrefs.instanceShPrefExists();
        if (instanceShPrefExist) {
            instanceDialog.setCancelable(true);
        } else {
            instanceDialog.setCancelable(false);
        }
        instanceDialog.setTitle(getResources().getString(R.string.selectInstance));
        instanceDialog.setMessage(getResources().getString(R.string.instanceExample));
        instanceProgressBar = (ProgressBar) dialogInstanceLayout.findViewById(R.id.selectInstancePBar);
        instanceInput = (EditText) dialogInstanceLayout.findViewById(R.id.input_your_instance);
        String existingInstance = userPrefs.getUknowvaInstanceShPref();
        // Prefilled with the stored address, so Done without edits takes the same-address path in
        // applyInstance.
        instanceInput.setText(existingInstance);
        instanceDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Done",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = instanceInput.getText().toString();
                        applyInstance(url);
                    }

                });

        instanceDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!userPrefs.instanceShPrefExists()) {
                            finish();
                        } else {
                            instanceDialog.dismiss();
                        }
                    }

                });

        instanceDialog.show();

    }

}
