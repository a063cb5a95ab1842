/*
 * Stand-in for the Umeng update service (not rebuilt): a check always finds no newer version (status 1), answered on the main thread to the
 * listener set by then.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** The answer when no newer version exists. */
    public static final int NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void forceUpdate(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(NO_UPDATE, new UpdateResponse(false));
                }
            }
        });
    }
}
