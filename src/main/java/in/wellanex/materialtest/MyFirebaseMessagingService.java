/*
 * Handles each incoming push message. It stores the raw "msg" data value first, then parses it as
 * JSON for head and content inside a nested "message" object, plus top-level uri and type, and
 * logs them all.
 */
package in.wellanex.materialtest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {



    InstanceManager tokenManager;

    private AppHelper appHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {



        appHelper = new AppHelper(getApplicationContext(), AppConstants.PREF_NAME);
        tokenManager = new InstanceManager(getApplicationContext(), AppConstants.PREF_NAME);


        String msg = remoteMessage.getData().get("msg");
        // Saving happens before parsing, so the raw message is kept even when it is not valid
        // JSON.
        tokenManager.saveMessage(msg);


        String head = "";
        String content = "";
        String uri = "";
        String type = "";


        // The fields are read in order, so on a failure the ones already read keep their values
        // and the rest stay "".
        try {

            JSONObject messageJson = new JSONObject(msg);

                JSONObject message = (JSONObject)messageJson.get("message");
            head = (String)message.get("head");
            content = (String)message.get("content");
            uri = (String)messageJson.get("uri");
            type = (String)messageJson.get("type");



        } catch (Exception e) {
            AppHelper.log("Notification Error: Error Parsing.");
        }

        AppHelper.log("Firebase received msg: main"+msg+"URI:"+uri+"Type: "+type+"Head: "+head+"Content: "+content);
    }

}
