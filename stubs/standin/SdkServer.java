/*
 * Stand-in for the WLAN SDK's server (ApiClient's endpoints, under /sdk/). Requests come as
 * {"Id": key type, "Data": Base64 of the AES-encrypted JSON body} and answers go back as
 * {"Data": ...} in the same key type (key 11 for the reports), with the SDK's keys. It issues a
 * token at login and checks it after, answers a carrier account for the asked SSID and the merchant
 * access point list, and keeps heartbeats and reports. The app's plan (the lifetime that
 * registration asks for) is the SDK maker's licence check: this stand-in always refuses it. The
 * endpoints are told apart by the SDK's opaque path labels. Its data: stubs/data/sdk.properties.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {
    /** The SDK's path labels and what they ask for. */
    private static final Map<String, String> ENDPOINTS = new HashMap<>();
    /** What the connectivity page holds, by the SDK's label for it. */
    private static final String CONNECTIVITY_MARKER = "98951081a9aa57";
    /** Endpoints whose answers go in key 11. */
    private static final List<String> REPORTS = Arrays.asList("uploadList", "loginResult", "logoutResult", "genericResult", "apErrorResult");

    static {
        String prefix = "9b3bb53033b23bb9bb9d";
        String[][] labels = {
            {"183db9bc3536bc3230c7", "login"}, {"1b3eba31bbb33bba324f", "heartbeat"}, {"1b3eba31bbb33bba32ba4d", "action"},
            {"1d3a3232c5", "lifetime"}, {"9fb9b8beb535b54f", "account"}, {"1939bcbcb5382d2e33b2cd", "reportAp"},
            {"1939bcbf3b42", "loginResult"}, {"1939bcbcb5382d2e33b3cc", "logoutResult"}, {"1939bcbcb5382d243c364c", "reportFault"},
            {"1939bcc6", "genericResult"}, {"9f3236babcc7", "uploadList"}, {"97b03a47", "apList"}, {"1637bec5", "apErrorResult"},
            {"183835363f3fbdb93236bb3842", "submit"}, {"183835363f3fbdb93236bb38b74d", "submit"},
        };
        for (String[] label : labels) {
            ENDPOINTS.put(prefix + label[0], label[1]);
        }
    }

    /** Issued token to the device it was issued to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<String> heartbeats = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /** SSID to {username, password}. */
    final Map<String, String[]> carrierAccounts = new HashMap<>();
    private final List<Object> apList = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private CarrierPortal portal;

    SdkServer(Properties data) {
        for (String key : data.stringPropertyNames()) {
            String[] f = data.getProperty(key).split(";", -1);
            if (key.startsWith("carrier.")) {
                carrierAccounts.put(key.substring(8), f);
            } else if (key.startsWith("ap.")) {
                String merchant = Json.write(Http.object("Lng", f[3], "Lat", f[4], "Scene", f[5], "SceneType", Integer.valueOf(f[6]),
                        "Landmark", f[7], "Address", f[8], "Category", f[9]));
                apList.add(Http.object("Bssid", key.substring(3), "Ssid", f[0], "Priority", Integer.valueOf(f[1]),
                        "Score", Integer.valueOf(f[2]), "SecurityType", 0, "MerchantInfo", merchant));
            }
        }
    }

    void register(HttpServer server, CarrierPortal portal) {
        this.portal = portal;
        server.createContext("/sdk/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String label = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = Http.readAll(exchange.getRequestBody());
            if (label.equals("connectivity")) {
                Http.send(exchange, 200, "text/plain", ("online " + CONNECTIVITY_MARKER).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String endpoint = ENDPOINTS.get(label);
            if (endpoint == null) {
                Http.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            try {
                Map<String, Object> request = Json.object(Json.parse(new String(body, StandardCharsets.UTF_8)));
                int type = ((Number) request.get("Id")).intValue();
                String plain = new String(cipher(Cipher.DECRYPT_MODE, type, Base64.getMimeDecoder().decode((String) request.get("Data"))), StandardCharsets.UTF_8);
                Map<String, Object> answer = answer(endpoint, Json.object(Json.parse(plain)), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/sdk/");
                int answerType = REPORTS.contains(endpoint) ? 11 : type;
                String encrypted = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, answerType, Json.write(answer).getBytes(StandardCharsets.UTF_8)));
                Http.sendJson(exchange, Http.object("Data", encrypted));
            } catch (Exception e) {
                Http.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private Map<String, Object> answer(String endpoint, Map<String, Object> body, String base) throws Exception {
        Map<String, Object> data = Json.object(body.get("Data"));
        if (endpoint.equals("lifetime")) {
            return Http.object("ResultCode", "2");
        }
        if (endpoint.equals("login")) {
            String token = Long.toHexString(random.nextLong());
            tokens.put(token, String.valueOf(data.get("")));
            return Http.object("ResultCode", "0", "Token", token, "ServerUrl", base,
                    "Config", Http.object("BoolSettings", Http.object(), "IntSettings", Http.object()));
        }
        if (!tokens.containsKey(String.valueOf(data.get("Token")))) {
            return Http.object("ResultCode", endpoint.equals("account") ? "4" : "1");
        }
        String ssid = String.valueOf(body.get("Ssid"));
        switch (endpoint) {
            case "heartbeat":
            case "action":
                heartbeats.add(endpoint + " " + Json.write(data));
                return Http.object("ResultCode", "0");
            case "account":
                String[] account = carrierAccounts.get(ssid);
                if (account == null) {
                    return Http.object("ResultCode", "3");
                }
                return Http.object("ResultCode", "0", "Content", Json.write(Http.object("username", account[0], "password", account[1])));
            case "apList":
                String list = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, 7, Json.write(apList).getBytes(StandardCharsets.UTF_8)));
                return Http.object("ResultCode", "0", "ApList", list);
            case "reportFault":
                portal.logOff(ssid);
                reports.add("reportFault " + ssid);
                return Http.object("ResultCode", "0");
            default:
                reports.add(endpoint + " " + (body.containsKey("Ssid") ? ssid + " " : "") + Json.write(data));
                return Http.object("ResultCode", "0");
        }
    }

    /** AES of the SDK's payload types: the key is the start of SHA-256("lorleza-wlan-sdk/" + type). */
    static byte[] cipher(int mode, int type, byte[] bytes) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("lorleza-wlan-sdk/" + type).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(bytes);
    }
}
