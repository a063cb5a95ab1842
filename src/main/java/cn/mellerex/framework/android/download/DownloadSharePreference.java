/*
 * Stores download URLs in the preference file named download, each under its key with
 * download_url_prefix_ in front, so these entries stay apart from other keys.
 */
package cn.mellerex.framework.android.download;

import android.content.Context;

import cn.mellerex.framework.android.utils.MellerexSharedPreferencesUtil;

public class DownloadSharePreference extends MellerexSharedPreferencesUtil {
    public static final String PREFERENCE_NAME = "download";
    public static final String DOWNLOAD_URL_PREFIX = "download_url_prefix_";

    public DownloadSharePreference(Context context) {
        super(context, PREFERENCE_NAME);
    }

    public void setDownLoadUrl(String key, String value) {
        setString(DOWNLOAD_URL_PREFIX + key, value);
    }

    public String getDownLoadUrl(String key) {
        // Returns an empty string, not null, when no URL is stored.
        return getString(DOWNLOAD_URL_PREFIX + key, "");
    }

    public void removeDownLoadUrl(String key) {
        // commit writes synchronously and blocks the calling thread until the write is done.
        config.edit().remove(DOWNLOAD_URL_PREFIX + key).commit();
    }

}
