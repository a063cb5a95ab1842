package com.lorleza.wlan.sdk.scheduler;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connect.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the SDK's HTTP work and its request parameters.
 */
public final class HttpUtils {
	/** Window in which login attempts are counted. */
	private static final long RECENT_WINDOW_MS = 10 * 60 * 1000L;

	private HttpUtils() {
	}

	/** Sleeps; an interrupt ends the sleep early. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static String readStream(InputStream in) throws IOException {
		return readStream(in, 0L);
	}

	/**
	 * Reads the stream to its end as UTF-8, or what has come when timeoutMillis (if above 0) have
	 * passed.
	 */
	public static String readStream(InputStream in, long timeoutMillis) throws IOException {
		long end = System.currentTimeMillis() + timeoutMillis;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (timeoutMillis > 0 && System.currentTimeMillis() > end) {
					break;
				}
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A device id: derived from ANDROID_ID where there is one, else random. */
	public static String generateUuid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			return UUID.randomUUID().toString();
		}
		return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** Puts who is asking into the request's extra info: the device, the app and its key. */
	public static void fillDeviceInfo(JSONObject info, Context context) {
		try {
			info.put(Constants.KEY_UUID, ConnectionManager.getUuid());
			info.put(Constants.KEY_APP_KEY, ConnectionManager.getAppKey());
			info.put(Constants.KEY_PACKAGE_NAME, context.getPackageName());
			info.put("Model", Build.MODEL);
			info.put("OsVersion", Build.VERSION.RELEASE);
		} catch (JSONException e) {
		}
	}

	public static void addTimestamp(JSONObject info) {
		try {
			info.put("Timestamp", System.currentTimeMillis());
		} catch (JSONException e) {
		}
	}

	/** How many of the timestamps (millis) fall within the recent window. */
	public static int countRecent(ArrayList timestamps) {
		long since = System.currentTimeMillis() - RECENT_WINDOW_MS;
		int count = 0;
		for (Object timestamp : timestamps) {
			if (((Long) timestamp) >= since) {
				count++;
			}
		}
		return count;
	}

	public static boolean isValidUrl(String url) {
		try {
			String protocol = new URL(url).getProtocol();
			return "http".equals(protocol) || "https".equals(protocol);
		} catch (Exception e) {
			return false;
		}
	}

	/** The first group of the first match, or null. */
	public static String matchGroup(String text, String regex) {
		if (text == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}
}
