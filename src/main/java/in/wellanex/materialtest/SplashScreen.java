/*
 * Launch screen that either forwards a returning user to MainActivity after a delay or lets a new
 * user find their instance by email. onCreate reads the saved instance preference and shows the
 * email field and button only when it is empty. onStart checks runtime permissions and, when all
 * are granted and an instance is saved, posts a delayed start of MainActivity. Email lookup runs
 * in an AsyncTask: the email is saved, the portal is queried, and the JSON response fills
 * selectedInstance or instanceNames plus instanceMode. onPostExecute reads those fields on the UI
 * thread to open the main screen, show a chooser, or offer to create an instance.
 */
package in.wellanex.materialtest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Permissions checked in checkPermissions; any that are not yet granted are requested together
     * under request code 10.
     */
    String[] required_Permissions;
    Button extUserButton, referButton;
    ImageView logoImage;
    TextView signupText;
    TextView signupLink;
    ProgressBar progressBar;
    EditText emailInput;
    /**
     * Delay in milliseconds before onStart moves a returning user on from the splash screen.
     */
    private static int splashDelayMillis = 3000;
    InstanceManager instanceManager;
    /**
     * Filled by fetchInstancesForEmail when the lookup does not return exactly one instance; used
     * as the items of the chooser dialog.
     */
    CharSequence[] instanceNames;
    /**
     * Instance taken either from a single-entry response or from the chooser; openMainScreen
     * stores it and passes it to MainActivity.
     */
    private String selectedInstance;
    /**
     * An empty string means no instance has been stored yet; onCreate, onStart and
     * onRequestPermissionsResult all branch on this.
     */
    private String savedInstance = "";
    /**
     * "S" for a single instance and "M" for a choice between several; written on the background
     * thread and read in onPostExecute.
     */
    private String instanceMode = "S";
    /**
     * Kept so the anonymous listeners and the AsyncTask can hand the activity to showMessage.
     */
    private Activity thisActivity = this;
    AppHelper appUtils;

    public SplashScreen() {
        required_Permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS
        };
    }

    private Context getContext() {
        return this;
    }

    /**
     * Called only when no instance is saved, so returning users never see the email entry
     * controls.
     */
    void showButtons() {
        extUserButton.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.VISIBLE);

    }

    Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        appUtils = new AppHelper(getContext(), AppConstants.PREF_NAME);
        instanceManager = new InstanceManager(getContext(), AppConstants.PREF_NAME);
        signupLink = (TextView) findViewById(R.id.btn_Signup);
        extUserButton = (Button) findViewById(R.id.btn_Ext_usr);
        referButton = (Button) findViewById(R.id.btn_Refer);
        emailInput = (EditText) findViewById(R.id.et_emailid);
        logoImage = (ImageView) findViewById(R.id.top_logo);
        signupText = (TextView) findViewById(R.id.txt_signup);
        progressBar = (ProgressBar) findViewById(R.id.progressBarEmail);
        // Read once here; onStart and the permission callback rely on this value rather than
        // reading preferences again.
        savedInstance = appUtils.getPreference(getContext(), AppConstants.PREF_NAME, AppConstants.SAVED_KEY, Context.MODE_PRIVATE);
        if (savedInstance.equals("")) {
            showButtons();
        }
        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts instance creation without an email; the variant that carries the email is
                // in showCreateInstanceConfirm.
                startActivity(new Intent(getContext(), CreateInstanceActivity.class).putExtra("currentURL", "https://portal.example/api/createinstance?package=hrms"));
                finish();
            }
        });
        extUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailAddress = emailInput.getText().toString();
                // Invalid addresses stop here with a message, so checkEmail is reached only with
                // an address isValidEmail accepted.
                if (appUtils.isValidEmail(emailAddress)) {
                    checkEmail(emailAddress);
                } else {
                    appUtils.showMessage("Email Invalid!", thisActivity);
                }
            }
        });
        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), Refer_Contacts.class));
                finish();
            }
        });
    }

    /**
     * Handles the answer to the request made in checkPermissions with code 10. Only the first
     * entry of grantResults decides the outcome. On a grant, a returning user goes straight to
     * MainActivity without the splash delay, while a new user stays on the email screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!savedInstance.equals("")) {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                } else {
                    appUtils.showMessage("Please re-open the app & accept all the permissions to proceed. ", getActivity());
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // checkPermissions runs first and issues the permission request itself. When permissions
        // are missing, no delayed start is posted here and onRequestPermissionsResult carries the
        // flow on.
        if (checkPermissions() && !savedInstance.equals("")) {
            // The Handler is created in onStart on the main thread, so run executes there once
            // splashDelayMillis has passed.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        }
                    }, splashDelayMillis);
        }
    }

    private void checkEmail(final String emailAddress) {
        if (emailAddress.isEmpty() || emailAddress == null) {
            appUtils.showMessage("Please input a valid email!", thisActivity);
            appUtils.log("check email -" + emailAddress);
        } else {
            // The network call runs in doInBackground; the progress bar is shown before it and
            // hidden after, and the Boolean result picks the next screen.
            new AsyncTask<String, Void, Boolean>() {

                String email = emailAddress;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(String... strings) {
                    // the email is stored before looking up its instances
                    if (saveEmail(email)) {
                        return fetchInstancesForEmail(email);
                    } else {
                        // A failed save is reported as false, which onPostExecute treats the same
                        // as an unknown user.
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    progressBar.setVisibility(View.GONE);
                    // True means the portal reported status true. instanceMode, set on the
                    // background thread, then decides between the chooser and opening the main
                    // screen directly.
                    if (aBoolean) {
                        if (instanceMode.equals("M")) {
                            showInstanceChooser();
                        } else {
                            openMainScreen();
                        }
                    } else {
                        showUserNotFound(email);
                    }
                }
            }.execute(emailAddress);
        }
    }

    /**
     * Queries the portal for the instances linked to the email and stores the outcome in fields
     * instead of returning it. Expects JSON with a boolean "status" and a "data" array of strings.
     * Exactly one entry sets selectedInstance and mode "S"; any other count, including zero, sets
     * mode "M" and copies the entries into instanceNames. Returns false when status is false or
     * when any exception is caught.
     */
    private boolean fetchInstancesForEmail(String email) {
        HttpURLConnection urlConnection = null;
        try {
            String searchUrl = "https://portal.example/api/getinstancesfromemail?email=" + Uri.encode(email);

            // get response
            URL url = new URL(searchUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited to 3000 ms; no read timeout is set here.
            urlConnection.setConnectTimeout(3000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String line;
            StringBuilder sb = new StringBuilder();
            // readLine strips line endings, so "\n" is added back; JSON parsing ignores the extra
            // whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            String result = sb.toString();
            Log.d("result", result);
            // parse json
            JSONObject jResponse = new JSONObject(result);
            appUtils.log(result);
            if (jResponse.getBoolean("status")) {
                JSONArray instances = jResponse.getJSONArray("data");
                // Example: data ["alpha"] gives selectedInstance "alpha" and mode "S";
                // ["alpha","beta"] gives a two-item instanceNames and mode "M".
                if (instances.length() == 1) {
                    selectedInstance = instances.getString(0);
                    instanceMode = "S";
                    return true;
                } else {
                    instanceMode = "M";
                    instanceNames = new CharSequence[instances.length()];
                    for (int i = 0; i < instances.length(); i++) {
                        try {
                            // An entry that cannot be read as a string leaves a null slot in
                            // instanceNames, and the loop goes on with the next index.
                            instanceNames[i] = instances.getString(i);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            } else {
                return false;
            }


        } catch (IOException  e) {
            String errorMsg = e.getMessage();
            appUtils.log("Server:  Error: " + errorMsg);
            // String.valueOf turns a null message into "null" so contains cannot throw. A
            // certificate path validation failure named in the message is reported as a wrong
            // device clock.
            if (String.valueOf(errorMsg).contains("ExtCertPathValidatorException")) {
                appUtils.showMessage("Your device has invalid date/time set!", thisActivity);
            } else {
                appUtils.showMessage("Unable to connect to Internet", thisActivity);
            }
            return false;
        } catch (JSONException jsonErr) {
            appUtils.log("Server:  Error: " + jsonErr.getMessage());
            appUtils.showMessage("Server Json Error " + jsonErr.getMessage(), thisActivity);
            return false;
        } catch (Exception other) {
            appUtils.log("Server:  Error: " + other.getMessage());
            appUtils.showMessage("Uknown Server Connection Error " + other.getMessage(), thisActivity);
            return false;
        } finally {
            // Runs on success and on every failure path, so the connection is released either way.
            if (urlConnection != null)
                urlConnection.disconnect();
        }


    }

    /**
     * Shown whenever the lookup returned false, which covers unknown users as well as network,
     * JSON and storage failures. Yes leads to a second confirmation before leaving this screen;
     * Cancel clears the email field so the user can try again.
     */
    private void showUserNotFound(final String email) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sorry!User not found");
        alertDialog.setMessage("We didn't find any valid user for " + email + ".\nDo you want to setup a new instance?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showCreateInstanceConfirm(email);
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        emailInput.setText("");
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void showCreateInstanceConfirm(final String email) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Confirmation");
        alertDialog.setMessage("Do you want to proceed on setting up a new application?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The encoded email is added to the creation URL so the target screen
                        // receives it.
                        startActivity(new Intent(getContext(), CreateInstanceActivity.class).putExtra("currentURL", "https://portal.example/api/createinstance?package=hrms&email=" + Uri.encode(email)));
                        finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        emailInput.setText("");
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * The three save helpers write to the same preference file under different keys, and each
     * returns the success flag from savePreference.
     */
    private boolean saveConfirmedInstance(String value) {
        return appUtils.savePreference(getContext(), AppConstants.PREF_NAME, "uknowvainstance_conf", value, Context.MODE_PRIVATE);
    }

    private boolean saveInstance(String value) {
        return appUtils.savePreference(getContext(), AppConstants.PREF_NAME, "uknowvainstance", value, Context.MODE_PRIVATE);
    }

    private boolean saveEmail(String value) {
        return appUtils.savePreference(getContext(), AppConstants.PREF_NAME, AppConstants.INSTANCE_KEY, value, Context.MODE_PRIVATE);
    }

    private boolean checkPermissions() {
        boolean allPermissionsGranted = true;
        List<String> permissions_pending = new ArrayList<>();
        for (String permission : required_Permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissions_pending.add(permission);
            }
        }
        if (!permissions_pending.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions_pending.toArray(new String[permissions_pending.size()]),
                    10);
            allPermissionsGranted = false;
        }
        return allPermissionsGranted;
    }

    /**
     * Items come from instanceNames, so this must run only after fetchInstancesForEmail has filled
     * it. Tapping the item at index which selects that instance and continues as for a single
     * match.
     */
    private void showInstanceChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select your instance");
        builder.setItems(instanceNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedInstance = instanceNames[which].toString();
                openMainScreen();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The confirmed key is written first and its result decides the path; the result of
     * saveInstance is not checked. InstanceManager.setupInstance is called before MainActivity
     * starts, and on a failed save the activity closes after showing the message.
     */
    private void openMainScreen() {
        if (saveConfirmedInstance(selectedInstance)) {
            saveInstance(selectedInstance);
            instanceManager.setupInstance();
            startActivity(new Intent(getContext(), MainActivity.class).putExtra("instance", selectedInstance));
            finish();
        } else {
            appUtils.showMessage("Make sure device storage is working", thisActivity);
            finish();
        }
    }
}
