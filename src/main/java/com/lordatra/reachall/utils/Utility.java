/*
 * Gathers small app-wide helpers: the device id from the secure settings store, current-time
 * strings in the device zone or GMT, values read from the shared preference store, two ids kept in
 * static fields, and regex checks on strings. All members are static and keep no state beyond the
 * two id fields. getDeviceId and getParentAppId read the context from ReachAllApplication, so that
 * context must be available before they run. The time helpers print the stack trace and return
 * null if formatting throws.
 */
package com.lordatra.reachall.utils;

import android.provider.Settings;

import com.lordatra.reachall.ReachAllApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utility {

    /**
     * Held only in memory by setChildAppId, so each new process starts with an empty string, as
     * assetId does.
     */
    private static String childAppId = "";
    private static String assetId = "";

    public static String getDeviceId() {
        return Settings.Secure.getString(ReachAllApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalTime() {

        try {

            // The trailing Z prints the numeric offset, such as +0530, so the same instant reads
            // differently here than in getUTCTime.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return  dateFormat.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    public static String getTimeZone() {

        try {

            // Uses the default locale and zone and prints only the offset, for example -0800.
            return  new SimpleDateFormat("Z").format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    public static String getUTCTime() {

        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, so the zone is GMT
            // either way and the output ends in +0000.
            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
           return  dateFormat.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    public static String getParentAppId() {
        // Falls back to this app's package name when no parent id is stored.
        return PreferenceManager.getInstance().getString("parent_app_id",
                ReachAllApplication.getContext().getPackageName());
    }

    public static String getAssetId() { return assetId; }

    public static void setAssetId(String assetId) {
        Utility.assetId = assetId;
    }

    public static String getEmailDomain() {
        return "university.example";
    }



    public static String getChildAppId() {
        return childAppId;
    }

    public static void setChildAppId(String childAppId) {
        Utility.childAppId = childAppId;
    }

    public static String getUniversityName() {
        // Empty string when nothing is stored under this key.
        return PreferenceManager.getInstance().getString("userSelectedOrg", "");
    }

    public static String getUserName() {
        return PreferenceManager.getInstance().getString("user_name", "");
    }

    public static boolean isAlphaNumericString(String s){
        // The * quantifier lets an empty string match, so "" returns true; the pattern is compiled
        // again on every call.
        final String ALPHA_NUMERIC_STRING_PATTERN = "^[a-zA-Z0-9]*$";
        return Pattern.compile(ALPHA_NUMERIC_STRING_PATTERN).matcher(s).matches();
    }

    public static boolean isAtLeastOneChar(String s){
        // Needs at least one ASCII letter anywhere: "123a" matches, while "1234" and "" do not.
        final String AT_LEAST_ONE_CHAR_STRING_PATTERN = "^.*[a-zA-Z]+.*$";
        return Pattern.compile(AT_LEAST_ONE_CHAR_STRING_PATTERN).matcher(s).matches();
    }
}
