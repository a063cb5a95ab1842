/*
 * Writes messages to Android's info log only while AppConfig.wifiScanEnabled is set; logInfo is
 * also silenced once a Logger instance is registered.
 */
package com.lorleza.wlan.sdk.scheduler;

import android.util.Log;

import com.lorleza.wlan.sdk.config.AppConfig;

/**
 * Static wrapper utility for logging facility.
 */
public abstract class Logger {

    private static Logger instance = null;

    private static void setInstance(Logger inst) {
        instance = inst;
    }

    abstract public void execute();

    public static void logInfo(String tag, String msg) {
        // Either condition alone suppresses output.
        if (instance != null || !AppConfig.wifiScanEnabled) {
            return;
        }
        Log.i(tag, msg);
    }

    private static void logDebug(String tag, String msg) {
        if (!AppConfig.wifiScanEnabled) {
            return;
        }
        Log.i(tag, msg);
    }

    private static void reset() {
    }

}
