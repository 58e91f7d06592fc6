/*
 * Collects int request codes and string preference keys as constants that the screens share.
 * Permission codes use the range 1001 to 1011 and activity result codes the range 2001 to 2010, so
 * a code from one group never equals a code from the other.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

/**
 * Request codes for activity results and permission requests, and the preference keys the screens
 * share. Codes handled by the same onActivityResult or onRequestPermissionsResult are distinct.
 */
public class RequestCodes {

    // Permission requests
    public static final int PERMISSION_ALBUM = 1001;
    /**
     * Each new code needs a value not yet used in its group, because a result is told apart only
     * by this number.
     */
    public static final int PERMISSION_IDEAS = 1002;
    public static final int PERMISSION_SHAYARI = 1003;
    public static final int PERMISSION_GALLERY = 1004;
    public static final int PERMISSION_EDITOR = 1005;
    public static final int PERMISSION_REQUEST = 1006;
    public static final int PERMISSION_REQUEST_CODE = 1007;
    public static final int PERMISSION_STORAGE = 1008;
    public static final int STORAGE_PERMISSION = 1009;
    public static final int REQUEST_STORAGE_PERMISSION = 1010;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_IDEAS_DETAILS = 1011;

    // Activity results
    public static final int APP_SETTINGS = 2001;
    public static final int REQUEST_ALBUM = 2002;
    public static final int REQUEST_IDEAS = 2003;
    public static final int REQUEST_CODE = 2004;
    public static final int ACTIVITY_REQUEST_CODE = 2005;
    public static final int ALBUM_DETAILS = 2006;
    public static final int IDEA_DETAILS = 2007;
    public static final int SHARE = 2008;
    public static final int SHARE_IMAGE = 2009;
    public static final int SHARE_REQUEST_CODE = 2010;

    // Preference keys
    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_VERSION_FIRST_RUN = "version_first_run_";
    public static final String LANGUAGE_KEY = "keyboard_language";
}
