/*
 * Orders JSON access-point entries by descending score only; ScanResultPublisher uses it to sort
 * commerce entries.
 */
package com.lorleza.wlan.sdk.connect;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorleza.wlan.sdk.config.Constants;

final class JsonLevelComparator implements Comparator<Map.Entry<String, JSONObject>> {

    private static int compareByValue(Map.Entry<String, JSONObject> o1, Map.Entry<String, JSONObject> o2) {
        try {
            return o2.getValue().getInt(Constants.KEY_SCORE) - o1.getValue().getInt(Constants.KEY_SCORE);
        } catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public int compare(Map.Entry<String, JSONObject> o1, Map.Entry<String, JSONObject> o2) {
        return compareByValue(o1, o2);
    }
}
