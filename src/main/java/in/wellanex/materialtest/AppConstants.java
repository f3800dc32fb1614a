/*
 * Holds the preference-store name, preference keys, query parameter, server paths and scheme that
 * the app's classes share, so a key written by one screen is read under the same string by
 * another. Several names are aliases of one value (TAG of APP_NAME, PREFS_NAME of PREF_NAME,
 * PROTOCOL of URL_SCHEME), so changing the first changes both.
 */
package in.wellanex.materialtest;

/**
 * Names and keys shared by the app's screens. PREF_NAME and PREFS_NAME are the one preference
 * store that every screen and InstanceManager read and write.
 */
public final class AppConstants {

    public static final String APP_NAME = "MaterialTest";
    public static final String TAG = APP_NAME;
    public static final String PREF_NAME = "instance_prefs";
    public static final String PREFS_NAME = PREF_NAME;

    /** The confirmed instance address; set means an instance is saved. */
    public static final String SAVED_KEY = "uknowvainstance_conf";
    /** The address last entered or chosen, which the instance dialogs show. */
    public static final String INSTANCE_SH_PREF_KEY = "uknowvainstance";
    /** The email that the splash screen looked up. */
    public static final String INSTANCE_KEY = "lookup_email";

    /** The query parameter of the portal's pages that carries the signed-in user's id. */
    public static final String USER_ID_PARAM = "userid";
    public static final String USER_ID_KEY = "user_id";
    public static final String DEVICE_ID_KEY = "device_id";
    public static final String KEY_TOKEN = "push_token";
    public static final String KEY_TOKEN_SAVED = "push_token_saved";
    /**
     * REGISTERED_KEY and SUBSCRIBED_KEY are written as booleans by InstanceManager, unlike the
     * string values it reads through getString, so they must be read with getBoolean.
     */
    public static final String REGISTERED_KEY = "push_registered";
    public static final String SUBSCRIBED_KEY = "push_subscribed";
    public static final String MESSAGE_KEY = "push_message";
    public static final String SETTING_KEY = "page_loaded";
    public static final String SETTING_VALUE = "1";

    /** The instance's paths that register a device for push messages and log it out. */
    public static final String REGISTER_PATH = "/api/device/register";
    public static final String LOGOUT_PATH = "/api/device/logout";

    /** The scheme put before an address given without one. */
    public static final String URL_SCHEME = "https";
    public static final String PROTOCOL = URL_SCHEME;
    /** The app's folder on external storage. */
    public static final String APP_FOLDER = "MaterialTest";

    /**
     * Private and empty so the class is never instantiated; only its constants are used.
     */
    private AppConstants() {
    }
}
