/*
 * Keeps the signed-in user's profile, location, moderation sets and counters in static fields, so
 * any class can read them without an instance. loadUserProfile fills them from the preferences
 * file named APPBASENAME, and saveUserProfile writes the whole profile back. setProfile and
 * getProfile copy the profile fields to and from a Profile object, and the image counters and date
 * are persisted one key at a time by their own methods. Until loadUserProfile or setProfile runs,
 * readers see the defaults declared here.
 */
package mibelio.chatapplib.data;

import mibelio.chatapplib.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the user's profile and flags in static fields, persisted in one preferences file of the
 * app, whichever activity is passed in.
 */
public class Preferences {

    /**
     * This value is both the preferences file name and the Firebase root path used by
     * CategoryActivity, so changing it leaves stored data behind under the old name.
     */
    public static String APPBASENAME = "kankoku";

    private static final String TAG = "Preferences";

    /**
     * These strings are the stored keys; renaming one makes previously saved values unreadable.
     */
    private static final String USERID = "USERID";  //키와 매치
    private static final String USERNAME = "USERNAME";  //키와 매치
    private static final String USEROUTID = "USEROUTID";
    private static final String USERSEX = "USERSEX";
    private static final String USERAGE = "USERAGE";
    private static final String USERPLACE = "USERPLACE";
    private static final String USERTEXT = "USERTEXT";
    private static final String LAT = "LAT";
    private static final String LNG = "LNG";
    private static final String POINTS = "POINTS";
    private static final String USERSBLOCKED = "USERSBLOCKED";
    private static final String USERSSIGNALED = "USERSSIGNALED";
    private static final String LASTDATE = "LASTDATE";
    private static final String GOODIMAGE = "GOODIMAGE";
    private static final String BADIMAGE = "BADIMAGE";
    private static final String HASPROFILE = "HASPROFILE";
    private static final String HASCONTRACT = "HASCONTRACT";
    private static final String PREMIUMBOOL = "PREMIUMBOOL";

    public static final int notificationID = 10;

    /**
     * Set from storage, from setProfile, or replaced by the messaging token in updateToken.
     * CategoryActivity writes it as userFireID, and it stays null until one of these runs.
     */
    public static String id;

    public static String userID = "";
    public static String userName = "(*_*)";
    public static String userSex = "1";
    public static String userAge = "20";
    public static String userPlace = "";
    public static String userText = "";
    /**
     * Stored with putFloat, so a value such as 37.56653512 comes back with only about seven
     * significant digits.
     */
    public static double lat = -1;   //lat and lng < 0 mean there is no contract with the location or user don't want to show his location
    public static double lng = -1;
    public static int points = 0;
    public static long lastDate;
    /**
     * Both sets are replaced by fresh copies on load, because a set returned by getStringSet must
     * not be modified in place.
     */
    public static Set<String> signaledUsers = new HashSet<>();
    public static Set<String> blockedUsers = new HashSet<>();

    public static boolean hasProfile, hasContract, isPremium;
    public static int uploadGoodImageCount, uploadBadImageCount;

    public static boolean DISPLAY_BANNER = true;
    public static boolean DISPLAY_INTER = true;
    public static boolean DISPLAY_RECOMP = true;
    public static boolean DISPLAY_ROBOT = false;


    public static String SKU = "kankoku_deai2.premium_token";  //            consumable id for in-app purchase


    /**
     * A key is read only when present, so absent keys keep the defaults above. The defaults passed
     * to the getters are effectively unused because contains was checked first.
     */
    public static void loadUserProfile(Activity activity) {

        SharedPreferences pref = activity.getSharedPreferences(APPBASENAME, Activity.MODE_PRIVATE);

        if (pref.contains(PREMIUMBOOL)) {

            isPremium = pref.getBoolean(PREMIUMBOOL, false);
        }

        if (pref.contains(HASPROFILE)) {

            hasProfile = pref.getBoolean(HASPROFILE, false);
            // A stored false stops loading here, after isPremium but before every profile field. A
            // missing HASPROFILE key does not stop loading.
            if (!hasProfile) return;  //if is not registered, return from here
        }
        if (pref.contains(HASCONTRACT))
            hasContract = pref.getBoolean(HASCONTRACT, false);

        if (pref.contains(USERID))
            id = pref.getString(USERID, null);

        if (pref.contains(USERNAME))
            userName = pref.getString(USERNAME, activity.getString(R.string.defaultName));

        if (pref.contains(USEROUTID))
            userID = pref.getString(USEROUTID, null);

        if (pref.contains(USERSEX))
            userSex = pref.getString(USERSEX, null);

        if (pref.contains(USERAGE))
            userAge = pref.getString(USERAGE, null);

        if (pref.contains(USERPLACE))
            userPlace = pref.getString(USERPLACE, null);

        if (pref.contains(USERTEXT))
            userText = pref.getString(USERTEXT, null);

        // The stored float is widened to double; -1f is only the fallback and is not reached after
        // the contains check.
        if (pref.contains(LAT))
            lat = pref.getFloat(LAT, -1f);

        if (pref.contains(LNG))
            lng = pref.getFloat(LNG, -1f);

        if (pref.contains(POINTS))
            points = pref.getInt(POINTS, 0);

        if (pref.contains(USERSBLOCKED))
            blockedUsers = new HashSet<>(pref.getStringSet(USERSBLOCKED, new HashSet<>()));

        if (pref.contains(USERSSIGNALED))
            signaledUsers = new HashSet<>(pref.getStringSet(USERSSIGNALED, new HashSet<>()));

        if (pref.contains(LASTDATE))
            lastDate = pref.getLong(LASTDATE, 0);

        if(pref.contains(GOODIMAGE))
            uploadGoodImageCount = pref.getInt(GOODIMAGE, 0);

        if(pref.contains(BADIMAGE))
            uploadBadImageCount = pref.getInt(BADIMAGE, 0);
    }

    /**
     * Copies the ten profile fields in memory only; saveUserProfile is needed to persist them, and
     * hasProfile and the other flags are untouched.
     */
    public static void setProfile(Profile profile) {

        id = profile.getId();
        userID = profile.getProfileID();
        userName = profile.getName();
        userSex = profile.getSex();
        userAge = profile.getAge();
        userPlace = profile.getPlace();
        userText = profile.getProfile();
        lat = profile.getLat();
        lng = profile.getLng();
        points = profile.getPoint();
    }

    /**
     * All keys go into one editor and apply() writes them asynchronously. The image counters are
     * not written here; they are persisted by addGoodImage and addBadImage.
     */
    public static void saveUserProfile(Activity activity) {

        if (activity == null) return;

        SharedPreferences pref = activity.getSharedPreferences(APPBASENAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USERID, id);
        editor.putString(USERNAME, userName);
        editor.putString(USEROUTID, userID);
        editor.putString(USERSEX, userSex);
        editor.putString(USERAGE, userAge);
        editor.putString(USERPLACE, userPlace);
        editor.putString(USERTEXT, userText);
        editor.putFloat(LAT, (float) lat);
        editor.putFloat(LNG, (float) lng);
        editor.putInt(POINTS, points);

        // Marks the profile as registered both in memory and on disk, so the next loadUserProfile
        // reads past the early return.
        hasProfile = true;
        editor.putBoolean(HASPROFILE, true);
        editor.putBoolean(HASCONTRACT, hasContract);
        editor.putBoolean(PREMIUMBOOL, isPremium);
        editor.putStringSet(USERSSIGNALED, signaledUsers);
        editor.putStringSet(USERSBLOCKED, blockedUsers);
        editor.putLong(LASTDATE, lastDate);
        editor.apply();
    }

    /**
     * Increments in memory and then persists only this key, so a count of 2 is stored as 3.
     */
    public static void addGoodImage(Activity activity){

        uploadGoodImageCount++;
        SharedPreferences pref = activity.getSharedPreferences(APPBASENAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(GOODIMAGE, uploadGoodImageCount);
        editor.apply();
    }

    public static void addBadImage(Activity activity){

        uploadBadImageCount++;
        SharedPreferences pref = activity.getSharedPreferences(APPBASENAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(BADIMAGE, uploadBadImageCount);
        editor.apply();
    }

    /**
     * Writes only LASTDATE, so it is cheaper than saving the whole profile when just the date
     * changed.
     */
    public static void saveDate(Activity activity) {   //when needed only

        if (activity == null) return;

        SharedPreferences pref = activity.getSharedPreferences(APPBASENAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(LASTDATE, lastDate);
        editor.apply();
    }

    public static void updateToken() {

        // The token arrives asynchronously. On failure id keeps its old value, and on success the
        // new id is only in memory until saveUserProfile runs.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    id = task.getResult();
                    Log.d(TAG, "token updated");
                });
    }

    /**
     * Snapshot of the current static values, the reverse of setProfile; later changes to the
     * fields do not reach the returned object.
     */
    public static Profile getProfile() {

        return new Profile(id, userName, userID, userSex, userAge, userPlace, userText, points, lat, lng);
    }

}
