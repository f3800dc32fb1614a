package in.wellanex.materialtest;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    InstanceManager tokenManager;
    AppHelper appHelper;
    String token;

    @Override
    public void onTokenRefresh() {

        appHelper = new AppHelper(getApplicationContext(), AppConstants.PREF_NAME);
       tokenManager = new InstanceManager(getApplicationContext(), AppConstants.PREF_NAME);

        // An empty preference value is taken as logged out; the refreshed token is then not
        // fetched, so it stays null on a fresh instance.
        String isUserLoggedIn = AppHelper.getPreference(
                getApplicationContext(), AppConstants.PREF_NAME, AppConstants.KEY_TOKEN_SAVED, Context.MODE_PRIVATE);
        if (!isUserLoggedIn.equals("")) {
            // user Logged in
            token = FirebaseInstanceId.getInstance().getToken();
        }


        // Only a non-empty token is stored, so a refresh while logged out writes nothing.
        if(token != null && !token.isEmpty()){

            tokenManager.setToken(token);
        }
    }

}
