/*
 * Orders JSON access-point entries by descending priority, and then by descending score when the
 * priorities are equal.
 */
package com.lorleza.wlan.sdk.connect;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.config.Constants;

final class JsonApComparator implements Comparator<Map.Entry<String, JSONObject>> {

    private static int compareEntries(Map.Entry<String, JSONObject> o1, Map.Entry<String, JSONObject> o2) {
        try {
            int p1 = o1.getValue().getInt(Constants.KEY_PRIORITY);
            int p2 = o2.getValue().getInt(Constants.KEY_PRIORITY);
            if (p1 != p2) {
                return p2 - p1;
            }
            return o2.getValue().getInt(Constants.KEY_SCORE) - o1.getValue().getInt(Constants.KEY_SCORE);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int compare(Map.Entry<String, JSONObject> o1, Map.Entry<String, JSONObject> o2) {
        return compareEntries(o1, o2);
    }
}
