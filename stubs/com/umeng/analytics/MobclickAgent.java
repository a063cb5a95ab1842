/*
 * Stand-in for the Umeng analytics SDK (an outside service that is not rebuilt): events and page
 * tracking are recorded to LogCat, and the online configuration parameters are answered from the
 * stand-ins' settings file (StandInSettings, keys "online.<name>").
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import standin.StandInSettings;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.i(TAG, "event " + eventId + " label=" + label + " count=" + count);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + " " + attributes);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void openActivityDurationTrack(boolean track) {
        Log.i(TAG, "activity duration track " + track);
    }

    /** Reads the online parameters again from the settings file. */
    public static void updateOnlineConfig(Context context) {
        StandInSettings.load(context);
    }

    /** @return the online parameter, or "" when it is not set */
    public static String getConfigParams(Context context, String key) {
        String value = StandInSettings.get(context, "online." + key);
        return value == null ? "" : value;
    }
}
