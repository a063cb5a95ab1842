/*
 * Stand-in for the JPush push service (not rebuilt): it records the device's alias and tags and answers success (0) on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

/**
 * Init, resume and pause only log here, where JPush starts its push service; setAlias always
 * answers 0.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static String alias;
    private static Set<String> tags;

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static String getAlias() {
        return alias;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
        alias = newAlias;
        tags = newTags;
        Log.i(TAG, "alias " + alias + " tags " + tags);
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        setAliasAndTags(context, newAlias, tags);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, tags);
            }
        });
    }
}
