/*
 * Part of the stand-ins: their settings file in the app's assets (standin.properties), read by
 * the stand-ins of outside services (Umeng, the China Telecom account).
 */
package standin;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class StandInSettings {
    public static final String FILE = "standin.properties";
    private static Properties settings;

    private StandInSettings() {
    }

    /** Reads the file again. */
    public static synchronized void load(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("StandInSettings", "no " + FILE + ": " + e.getMessage());
        }
        settings = properties;
    }

    /** @return the setting, or null when it is not set */
    public static synchronized String get(Context context, String key) {
        if (settings == null) {
            load(context);
        }
        String value = settings.getProperty(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
