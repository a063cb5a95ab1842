/*
 * Checks BaseRequestBuilder.wrapGeneric on login results that were each encrypted with key 7,
 * hex-encoded and joined with a comma. The envelope it returns must carry Id 7. Its Data field,
 * decoded and decrypted with that key, must give a body whose Data object holds each result under
 * its index, "0" and "1".
 */
package com.lorleza.wlan.sdk.f.request;

import static org.junit.Assert.assertEquals;

import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.scheduler.AccessLog.ResponseCallback;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportPayloadTest {

    /**
     * Encrypts the UTF-8 bytes of one JSON result with key 7 and hex-encodes them, forming one
     * part of the comma-joined input.
     */
    private static String part(String json) throws Exception {
        return CryptoUtils.toHexString(CryptoUtils.encrypt(json.getBytes(StandardCharsets.UTF_8), 7));
    }

    @Test
    public void loginReportsTravelInKeySevenWithEveryEntryWhole() throws Exception {
        String wrapped = BaseRequestBuilder.getInstance().wrapGeneric(part("{\"Result\":\"Success\"}") + "," + part("{\"Result\":\"AccountError\"}"),
                ResponseCallback.LoginResult);
        JSONObject envelope = new JSONObject(wrapped);
        assertEquals(7, envelope.getInt("Id"));
        // The envelope's Data is read back with decodeBytes followed by decrypt with the same key
        // 7.
        JSONObject body = new JSONObject(new String(CryptoUtils.decrypt(CryptoUtils.decodeBytes(envelope.getString("Data")), 7), StandardCharsets.UTF_8));
        // Index "0" holds Success and index "1" holds AccountError, so splitting at the comma kept
        // both entries whole and in order.
        assertEquals("Success", body.getJSONObject("Data").getJSONObject("0").getString("Result"));
        assertEquals("AccountError", body.getJSONObject("Data").getJSONObject("1").getString("Result"));
    }
}
