/*
 * Builds the JSON request bodies that the base builder sends for status, negotiate, account,
 * heartbeat and logout calls, and wraps comma-separated encrypted entries for generic calls. Every
 * body has the same shape: a header of a constant entry, the app key, the package name and an SSID
 * slot, plus a data object holding the device UUID and the stored token, and an envelope from
 * buildEnvelope. The build*Body methods return plain JSONObjects to the base class. Only
 * wrapGeneric returns a finished string, produced by either wrapWithKeyType or encryptRequest.
 */
package com.lorleza.wlan.sdk.f.request;

import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.connect.ConnectionManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.scheduler.AccessLog.ResponseCallback;
import com.lorleza.wlan.sdk.session.SessionManager;
import com.lorleza.wlan.sdk.config.Constants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder extends BaseRequestBuilder {
    /**
     * Packs three values under keys produced by CryptoUtils.decodeString. Every caller passes an
     * empty keyId and Constants.KEY_DEFAULT, so only signKey is chosen per call.
     */
    private static JSONObject buildEnvelope(String keyId, String encKey, String signKey) throws JSONException {
        JSONObject envelope = new JSONObject();
        envelope.put(CryptoUtils.decodeString(new byte[]{}), keyId);
        envelope.put(CryptoUtils.decodeString(new byte[]{}), encKey);
        envelope.put(CryptoUtils.decodeString(new byte[]{}), signKey);
        return envelope;
    }

    @Override
    public final String wrapGeneric(String entries, ResponseCallback resultCallback) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Only the LoginResult callback takes the key-type path. Every other callback is passed
        // through encryptRequest.
        boolean isEncResultCallback = resultCallback == ResponseCallback.LoginResult;
        JSONObject data = new JSONObject();
        // entries holds hex strings separated by commas. Each one is decoded from hex, decrypted
        // with key type 7, parsed as a JSON object and stored under its index, so "ab,cd" yields
        // data keys "0" and "1". A part whose plaintext is not a JSON object makes the constructor
        // throw JSONException.
        String[] parts = entries.split("\\,");
        for (int i = 0; i < parts.length; i++) {
            data.put(String.valueOf(i), new JSONObject(new String(CryptoUtils.decrypt(CryptoUtils.fromHexString(parts[i]), 7))));
        }
        // The UUID is added after the indexed entries and sits beside them in the same data
        // object.
        data.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getUuid());
        JSONObject body = new JSONObject();
        body.put(CryptoUtils.decodeString(new byte[]{}), CryptoUtils.decodeString(new byte[]{}));
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getAppKey());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getPackageName());
        // Here the SSID comes from deviceInfo, while the heartbeat and logout bodies read it from
        // ConnectionManager.
        body.put(CryptoUtils.decodeString(new byte[]{}), deviceInfo.getCurrentSsid());
        body.put(CryptoUtils.decodeString(new byte[]{}), token);
        body.put(Constants.KEY_DATA, data);
        // keyType is an inherited field, and only this branch assigns it. After a login call it
        // stays 7 for any later use of this builder.
        if (isEncResultCallback) {
            // login results are wrapped with key type 7
            keyType = 7;
        }
        body.put(Constants.KEY_ENVELOPE, buildEnvelope("", Constants.KEY_DEFAULT, isEncResultCallback ? CryptoUtils.decodeString(new byte[]{}) : CryptoUtils.decodeString(new byte[]{})));
        // The login path serialises the body and wraps the string with keyType. The other path
        // hands the JSONObject itself to encryptRequest.
        return isEncResultCallback ? wrapWithKeyType(body.toString(), keyType) : encryptRequest(body);
    }

    @Override
    protected final JSONObject buildStatusBody() throws JSONException {
        JSONObject dataObj = new JSONObject();
        // A missing stored id falls back to 0. The same id is used both to look up the portal URL
        // and as a value sent in its own right.
        int apId = settings.getInt(Constants.KEY_ID, 0);
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), PortalManager.getInstance().getPortalUrl(apId));
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), apId);
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getUuid());
        String storedToken = recordStore.getToken();
        // A null token becomes "", because org.json's put with a null value removes the key rather
        // than storing it. This keeps the token key present in the data object.
        dataObj.put(Constants.KEY_TOKEN, storedToken == null ? "" : storedToken);
        JSONObject body = new JSONObject();
        body.put(CryptoUtils.decodeString(new byte[]{}), CryptoUtils.decodeString(new byte[]{}));
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getAppKey());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getPackageName());
        // The status body sends an empty SSID slot and, unlike wrapGeneric, has no header token
        // entry.
        body.put(CryptoUtils.decodeString(new byte[]{}), "");
        body.put(Constants.KEY_DATA, dataObj);
        body.put(Constants.KEY_ENVELOPE, buildEnvelope("", Constants.KEY_DEFAULT, CryptoUtils.decodeString(new byte[]{})));
        return body;
    }

    @Override
    protected final JSONObject buildNegotiateBody(int type, boolean flag) throws JSONException {
        JSONObject dataObj = new JSONObject();
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), type);
        // The boolean flag is sent as 1 or 0 rather than as a JSON boolean.
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), flag ? 1 : 0);
        // The timestamp is in milliseconds and is taken when the body is built, not when it is
        // sent.
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), System.currentTimeMillis());
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getUuid());
        String storedToken = recordStore.getToken();
        dataObj.put(Constants.KEY_TOKEN, storedToken == null ? "" : storedToken);
        JSONObject body = new JSONObject();
        body.put(CryptoUtils.decodeString(new byte[]{}), CryptoUtils.decodeString(new byte[]{}));
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getAppKey());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getPackageName());
        body.put(CryptoUtils.decodeString(new byte[]{}), "");
        body.put(Constants.KEY_DATA, dataObj);
        // The negotiate body is the only one that carries the KEY_EXTRA block from
        // ConnectionManager.
        body.put(Constants.KEY_EXTRA, ConnectionManager.getInstance().getExtraInfo());
        body.put(Constants.KEY_ENVELOPE, buildEnvelope("", Constants.KEY_DEFAULT, CryptoUtils.decodeString(new byte[]{})));
        return body;
    }

    @Override
    protected final JSONObject buildAccountBody(String ssid) throws JSONException {
        JSONObject dataObj = new JSONObject();
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getInstance().getRole());
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getUuid());
        String storedToken = recordStore.getToken();
        dataObj.put(Constants.KEY_TOKEN, storedToken == null ? "" : storedToken);
        JSONObject body = new JSONObject();
        body.put(CryptoUtils.decodeString(new byte[]{}), CryptoUtils.decodeString(new byte[]{}));
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getAppKey());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getPackageName());
        // Unlike the other bodies, the header SSID here is the caller-supplied value rather than
        // one read from device or connection state.
        body.put(CryptoUtils.decodeString(new byte[]{}), ssid);
        body.put(CryptoUtils.decodeString(new byte[]{}), token);
        body.put(Constants.KEY_DATA, dataObj);
        body.put(Constants.KEY_ENVELOPE, buildEnvelope("", Constants.KEY_DEFAULT, CryptoUtils.decodeString(new byte[]{})));
        return body;
    }

    @Override
    protected final JSONObject buildHeartbeatBody() throws JSONException {
        JSONObject dataObj = new JSONObject();
        // The current AP id from ApListCache keys both SessionManager lookups below. Elapsed
        // seconds and traffic therefore describe the same access point.
        String apId = ApListCache.getInstance().getCurrentApId();
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), SessionManager.getInstance().getElapsedSeconds(apId));
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), SessionManager.getInstance().getTrafficUsedKb(apId));
        // firstRun is read straight from the SessionManager singleton's field.
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), SessionManager.getInstance().firstRun);
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getUuid());
        String storedToken = recordStore.getToken();
        dataObj.put(Constants.KEY_TOKEN, storedToken == null ? "" : storedToken);
        JSONObject body = new JSONObject();
        body.put(CryptoUtils.decodeString(new byte[]{}), CryptoUtils.decodeString(new byte[]{}));
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getAppKey());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getPackageName());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getInstance().getCurrentSsid());
        body.put(CryptoUtils.decodeString(new byte[]{}), token);
        body.put(Constants.KEY_DATA, dataObj);
        body.put(Constants.KEY_ENVELOPE, buildEnvelope("", Constants.KEY_DEFAULT, CryptoUtils.decodeString(new byte[]{})));
        return body;
    }

    @Override
    protected final JSONObject buildLogoutBody(String ssid) throws JSONException {
        JSONObject dataObj = new JSONObject();
        // Logout keys its SessionManager lookups by the ssid argument, whereas heartbeat keys them
        // by AP id. The header SSID below still comes from ConnectionManager, not from this
        // argument.
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), SessionManager.getInstance().getElapsedSeconds(ssid));
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), SessionManager.getInstance().getTrafficUsedKb(ssid));
        // Logout also stamps the build time in milliseconds, as the negotiate body does.
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), System.currentTimeMillis());
        dataObj.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getUuid());
        String storedToken = recordStore.getToken();
        dataObj.put(Constants.KEY_TOKEN, storedToken == null ? "" : storedToken);
        JSONObject body = new JSONObject();
        body.put(CryptoUtils.decodeString(new byte[]{}), CryptoUtils.decodeString(new byte[]{}));
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getAppKey());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getPackageName());
        body.put(CryptoUtils.decodeString(new byte[]{}), ConnectionManager.getInstance().getCurrentSsid());
        body.put(CryptoUtils.decodeString(new byte[]{}), token);
        body.put(Constants.KEY_DATA, dataObj);
        body.put(Constants.KEY_ENVELOPE, buildEnvelope("", Constants.KEY_DEFAULT, CryptoUtils.decodeString(new byte[]{})));
        return body;
    }
}
