/*
 * Lets the user pick phone contacts and choose destination products, then posts each contact to a
 * referral server. onCreate reads the base URL from InstanceManager and the cookie from the
 * intent, then launches the contact picker with request code 0. onActivityResult passes the picked
 * groups and contacts to applySelection, which fills selectedContacts and contactCount. The Done
 * button builds a destination string from the four checkboxes, and sendReferrals starts one
 * ReferralTask per contact. Each task posts its contact in the background, then shows a toast and
 * finishes the activity.
 */
package in.wellanex.materialtest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.convergence.uknowvahrms.R;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;
import com.onegravity.contactpicker.contact.ContactSortOrder;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.group.Group;
import com.onegravity.contactpicker.picture.ContactPictureType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Refer_Contacts extends AppCompatActivity {

    /**
     * contacts selected by the user
     **/
    private List<Contact> contactResults;

    /**
     * groups selected by the user
     **/
    private List<Group> groupResults;

    /**
     * theme to use
     **/
    private boolean darkTheme;



    /**
     * Only applySelection sets this. It may be the very list the picker returned, with group
     * members appended to it. It stays null until a picker result arrives, which the Done button
     * checks.
     */
    private List<Contact> selectedContacts;

    Button doneButton;
    CheckedTextView hrmsCheck, crmCheck, invCheck, intranetCheck;
    TextView selectedCountView;
    /**
     * Holds the size of selectedContacts after applySelection. Before a result it is 0, so
     * onCreate first shows "0 contacts selected".
     */
    int contactCount;

    /**
     * Set in onCreate from InstanceManager. When null, sendContacts posts to the fixed endpoint
     * from the first attempt.
     */
    private String baseUrl = null;
    /**
     * onCreate overwrites this with the intent extra, so the "" start value does not survive.
     */
    private String sessionCookie = "";


    InstanceManager tokenManager;

    private AppHelper appHelper;

    /**
     * Gives the activity as a Context for the InstanceManager built in onCreate.
     */
    private Context thisContext(){
        return this;
    }

    /**
     * One task runs per contact. Every task shows its own progress dialog in onPreExecute and
     * dismisses it in showResult.
     */
    private class ReferralTask extends AsyncTask {
        Context context;
        /**
         * Created in onPreExecute and cleared in showResult, so it is non-null only while this
         * task runs.
         */
        ProgressDialog progressDialog;

        public ReferralTask(Context context){
            this.context = context;
        }

        /**
         * The row order is name, email, phone, requirement and must match sendReferrals. Returns
         * "" when the server accepts the contact, otherwise "false", including after an exception.
         */
        protected String sendContacts(String[]... _params) {

            boolean sendTest = false;

            // Only the first row is read; sendReferrals passes exactly one row per task.
            String [] params = _params[0];

            String name = params[0];
            String email = params[1];
            String phone = params[2];
            String requirement = params[3];

            // The requirement is the destination string, so for "HRMS|" this becomes
            // {"requirement":"HRMS|"}.
            JSONObject details = new JSONObject();
            try {
                details.put("requirement",requirement);
            }catch (JSONException e) {
                AppHelper.log("Error sending contacts");
            }

            try{
                URL url;
                if (baseUrl != null && sessionCookie != null){
                    url = new URL(baseUrl+"/index.php?option=com_custom&cmd=refercontact");
                } else {
                    url = new URL("https://referral-service.example/api/refercontact?contact");
                }

                String parameters = URLEncoder.encode("contact", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                parameters += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                parameters += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                parameters += "&" + URLEncoder.encode("other_details", "UTF-8") + "=" + details;


                // The loop ends on a 200 reply with status true, a reply with status false, an
                // exception, or a second failed post. A non-200 reply or an unparsable body
                // switches to the fixed endpoint and posts once more.
                int posts = 0;
                // Worked case: the site replies 500, so url switches and posts is 1. The second
                // post goes to the fixed endpoint, and posts reaching 2 ends the loop whatever
                // that reply is.
                do {
                    posts++;

                    // A new connection is opened on each pass, because an HttpURLConnection serves
                    // only one request.
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // sessionCookie comes from the "cookie" intent extra and is null when that
                    // extra is absent. It is the site's, so only the site's own endpoint gets it.
                    if (sessionCookie != null && baseUrl != null && String.valueOf(url).startsWith(baseUrl + "/")) {
                        connection.setRequestProperty("Cookie", sessionCookie);
                    }

                    connection.setRequestProperty("User-Agent","referral-app");
                    connection.setRequestProperty("UKNOWVA_ALT_REFERER",String.valueOf(url));
                    connection.setRequestProperty("__uknowva_mobile_app","1");

                    // Closing the writer finishes the request body before getResponseCode sends
                    // the request and waits for the reply.
                    PrintWriter post = new PrintWriter(connection.getOutputStream());

                    post.print(parameters);
                    post.close();

                    int responseCode = connection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) { //success

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));

                        // read the output from the server
                        if (in != null) {
                            // Lines are joined without separators, which is harmless for a JSON
                            // body.
                            String response = "";

                            String line = null;
                            while ((line = in.readLine()) != null) {
                                response += line;
                            }

                            in.close();

                            try {
                                JSONObject jobj = new JSONObject(response);
                                // A missing or non-boolean "status" throws here, and the catch
                                // below treats that like an unparsable body.
                                if (jobj.getBoolean("status")) {
                                    sendTest = true;
                                } else {
                                    // A clear status false returns at once, without trying the
                                    // fixed endpoint.
                                    return "false";
                                }
                            } catch (Exception e) {
                                // This only takes effect if the loop runs again, which happens
                                // only after the first post.
                                url = new URL("https://referral-service.example/api/refercontact");
                            }

                        }
                    } else {
                        url = new URL("https://referral-service.example/api/refercontact");
                    }

                } while (!sendTest && posts < 2);
            } catch (MalformedURLException err) {
                // Every failure is only logged. sendTest is still false here, so the method
                // returns "false".
                AppHelper.logError(AppConstants.PREF_NAME, err.getMessage());
            } catch (ProtocolException err) {
                AppHelper.logError(AppConstants.PREF_NAME, err.getMessage());
            } catch (FileNotFoundException err) {
                AppHelper.logError(AppConstants.PREF_NAME, err.getMessage());
            } catch (IOException err) {
                AppHelper.logError(AppConstants.PREF_NAME, err.getMessage());
            } catch (Exception err) {
                AppHelper.logError(AppConstants.PREF_NAME, err.getMessage());
            }
            // An empty string signals success to showResult.
            return sendTest ? "" : "false";

        }

        /**
         * Every task reports its own failure, or else the same total count, and finishes the
         * activity.
         */
        protected void showResult(final String status){

            // Dismiss can throw IllegalArgumentException when the dialog's window is gone, for
            // example after another task has finished the activity. The finally block clears the
            // field either way.
            try {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch(IllegalArgumentException ear){
                //view not attached to window

            } catch(Exception en){
            } finally {
                progressDialog=null;
            }

            if ("false".equals(status)) {
                AppHelper.showToast("Error sending contacts", Refer_Contacts.this);
            } else {
                // contactCount is the total selected, not the number this task sent, so each
                // successful task shows the same number.
                AppHelper.showToast((contactCount + " Contacts referred successfully"), Refer_Contacts.this);
            }
            // The first task to complete finishes the activity, while later tasks still run and
            // toast.
            finish();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // execute was given a String[][], which the raw varargs call takes as the array
            // itself, so this cast succeeds.
            return sendContacts((String[][]) objects);

        }

        @Override
        protected void onPostExecute(Object status){
            // Runs on the main thread, which showResult needs for the dialog, toast and finish.
            showResult((String) status);
        }

        @Override
        protected void onPreExecute(){
            // Built on the main thread before the background work. Each contact gets its own
            // dialog, so several can be stacked.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Sending Contacts ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

    }
    /**
     * Starts one task per selected contact. On the platform's default serial executor these run
     * one after another, not in parallel.
     */
    void sendReferrals(String requirement){
        // This function will send the Contacts
        for (Contact contact : selectedContacts){

            String name = contact.getDisplayName();
            // Only the mobile number and the email of type "other" are sent. Other kinds come back
            // null here and become "", which keeps URLEncoder.encode from getting null.
            String phone = contact.getPhone(Phone.TYPE_MOBILE);
            String email = contact.getEmail(Email.TYPE_OTHER);
            if (name == null) {
                name = "";
            }
            if (phone == null) {
                phone = "";
            }
            if (email == null) {
                email = "";
            }
            new ReferralTask(Refer_Contacts.this)
                    .execute(new String[][]{{name,email,phone,requirement}});
        }
    }

    /**
     * A non-empty picked-contact list, else an empty list, replaces selectedContacts, and contacts
     * from groups are then appended to that same list. A contact picked both directly and through
     * a group appears twice and is sent twice.
     */
    void applySelection(List<Group> groups, List<Contact> contacts) {
        try {
            //pick selected contacts from groups and add them to the list of other selected contacts
            List<Contact> contactsFromGroups = null;
            // Members of all picked groups are flattened into one list, in group order.
            if (groups != null && !groups.isEmpty()) {
                contactsFromGroups = new ArrayList<>();
                for (Group g : groups) {
                    for (Contact c : g.getContacts()) {
                        contactsFromGroups.add(c);
                    }
                }
            }

            //set the list with contacts the user selected + the list of contacts from the groups
            if (contacts != null && !contacts.isEmpty() && contacts.size() > 0) {
                selectedContacts = contacts;
            } else {
                selectedContacts = new ArrayList<>();
            }

            if (contactsFromGroups != null && contactsFromGroups.size() > 0) {
                selectedContacts.addAll(contactsFromGroups);
            }

            contactCount = selectedContacts.size();
            // With no contacts the activity closes. Exactly 1 gets the singular label.
            if (contactCount < 1) {
                AppHelper.showToast("No contacts selected.", this);
                finish();
            } else if (contactCount > 1){
                selectedCountView.setText(contactCount + " \n contacts selected");
            } else {
                selectedCountView.setText(contactCount + " \n contact selected");
            }
        } catch (Exception e){
            return;
        }
    }

    /**
     * mySubDomain is fixed to "HRMS", so only the HRMS box starts checked.
     */
    void checkDefaultSource(){
        String mySubDomain = "HRMS";

        if("INTR".equals(mySubDomain)){
            intranetCheck.setChecked(true);
        }

        else if("INV".equals(mySubDomain)){
            invCheck.setChecked(true);

        }

        else if("CRM".equals(mySubDomain)){
            crmCheck.setChecked(true);

        }

        else if("HRMS".equals(mySubDomain)){
            hrmsCheck.setChecked(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the picker launch in onCreate. A cancelled picker or a result
        // without either extra closes the activity.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null &&
                (data.hasExtra("RESULT_GROUP_DATA") || data.hasExtra("RESULT_CONTACT_DATA")) ) {

            final List<Group> groups =
                    (List<Group>) data.getSerializableExtra("RESULT_GROUP_DATA");
            final List<Contact> contacts =
                    (List<Contact>) data.getSerializableExtra("RESULT_CONTACT_DATA");

            groupResults = groups;
            contactResults = contacts;
            applySelection(groups, contacts);
        } else {
            finish();
        }
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer__contacts);
        selectedCountView = (TextView) findViewById(R.id.Num_contacts);
        // contactCount is still 0 here; applySelection updates the label once the picker returns.
        selectedCountView.setText(contactCount + " \n contacts selected");
        hrmsCheck = (CheckedTextView) findViewById(R.id.Uknowva_HRMS);
        crmCheck = (CheckedTextView) findViewById(R.id.Uknowva_CRM);
        invCheck = (CheckedTextView) findViewById(R.id.Uknowva_Inv);
        intranetCheck = (CheckedTextView) findViewById(R.id.Uknowva_Intranet);
        doneButton = (Button) findViewById(R.id.btn_done);

        tokenManager = new InstanceManager(thisContext(), AppConstants.PREF_NAME);
        // Read once at creation, so every task in this activity uses the same base URL.
        baseUrl = tokenManager.getBaseUrl();
        sessionCookie = getIntent().getStringExtra("cookie");


        checkDefaultSource();


        // Each box flips its own checked state on click, and these flags are read only when Done
        // is pressed.
        hrmsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hrmsCheck.isChecked()) {
                    hrmsCheck.setChecked(false);
                } else {
                    hrmsCheck.setChecked(true);
                }
            }
        });
        crmCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (crmCheck.isChecked()) {
                    crmCheck.setChecked(false);
                } else {
                    crmCheck.setChecked(true);
                }
            }
        });
        invCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (invCheck.isChecked()) {
                    invCheck.setChecked(false);
                } else {
                    invCheck.setChecked(true);
                }
            }
        });
        intranetCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intranetCheck.isChecked()) {
                    intranetCheck.setChecked(false);
                } else {
                    intranetCheck.setChecked(true);
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops sending before a picker result has set the list, or when the count is
                // zero.
                if (selectedContacts != null && contactCount > 0) {

                    // Checked boxes are added in the fixed order CRM, HRMS, INV, INTR, each with a
                    // trailing bar. With HRMS and INTR checked the result is "HRMS|INTR|", and
                    // with none checked "" is still sent.
                    String destinations = "";
                    if (crmCheck.isChecked()){
                        destinations += "CRM|";
                    }
                    if (hrmsCheck.isChecked()){
                        destinations += "HRMS|";
                    }
                    if (invCheck.isChecked()){
                        destinations += "INV|";
                    }
                    if (intranetCheck.isChecked()){
                        destinations += "INTR|";
                    }

                    sendReferrals(destinations);
                } else {
                    AppHelper.showToast("No contacts available", Refer_Contacts.this);
                }
            }

        });

        /* start ContactPickerActivity */
        startActivityForResult(new Intent(Refer_Contacts.this, ContactPickerActivity.class)
                .putExtra( "EXTRA_THEME", darkTheme ?
                        R.style.Theme_Dark : R.style.Theme_Light )
                .putExtra( "EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                .putExtra( "EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                .putExtra( "EXTRA_SHOW_CHECK_ALL", true)
                .putExtra( "EXTRA_SELECT_CONTACTS_LIMIT", 0)
                .putExtra( "EXTRA_ONLY_CONTACTS_WITH_PHONE", false)
                .putExtra( "EXTRA_CONTACT_DESCRIPTION_TYPE", Phone.TYPE_MOBILE)
                .putExtra( "EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name()),
                0);

        /* end ContactPickerActivity */

    }

}
