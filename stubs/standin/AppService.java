/*
 * Stand-in for the app's own service (the server behind WifiDataProvider, ADDataProvider,
 * FeedbackDataProvider and UploadFileDataProvider), and for the SMS gateway that sends its
 * passwords: a password it "sends by SMS" is printed and kept, and GET /sms?phoneNum=.. shows it.
 * It answers from the data file (users, hotspots, partner accounts, ads) and its own state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppService {
    private static final String PING_PAGE = "<html><head><title>百度一下</title></head><body>stand-in ping page</body></html>";

    /** Mobile number to password. */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Mobile number to the last SMS text sent to it. */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** Third-party id to the mobile number it is bound to ("" while unbound). */
    public final Map<String, String> ssoUsers = new ConcurrentHashMap<>();
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> positions = new CopyOnWriteArrayList<>();
    public final List<File> uploads = new CopyOnWriteArrayList<>();

    private final List<String[]> hotspots = new ArrayList<>();
    private final List<String[]> accounts = new ArrayList<>();
    public final List<String[]> ads = new CopyOnWriteArrayList<>();
    private final File uploadFolder;
    private final SecureRandom random = new SecureRandom();

    AppService(Properties data, File uploadFolder) {
        this.uploadFolder = uploadFolder;
        for (String key : data.stringPropertyNames()) {
            String[] fields = data.getProperty(key).split(";", -1);
            if (key.startsWith("user.")) {
                passwords.put(key.substring(5), fields[0]);
            } else if (key.startsWith("hotspot.")) {
                hotspots.add(prepend(key.substring(8), fields));
            } else if (key.startsWith("account.")) {
                accounts.add(prepend(key.substring(8), fields));
            } else if (key.startsWith("ad.")) {
                ads.add(fields);
            }
        }
        Comparator<String[]> byKey = Comparator.comparing(fields -> fields[0]);
        hotspots.sort(byKey);
        accounts.sort(byKey);
    }

    private static String[] prepend(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    void register(HttpServer server) {
        server.createContext("/service", exchange -> {
            try {
                Http.sendJson(exchange, handle(Http.read(exchange)));
            } catch (RuntimeException e) {
                Http.sendJson(exchange, Http.answer(1, "参数错误: " + e, null));
            }
        });
        server.createContext("/ping", exchange ->
                Http.send(exchange, 200, "text/html; charset=utf-8", PING_PAGE.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/sms", exchange -> {
            String phone = Http.read(exchange).get("phoneNum");
            Http.sendJson(exchange, Http.object("phoneNum", phone, "text", sms.get(phone)));
        });
    }

    Object handle(Http.Request request) throws IOException {
        String phone = request.get("phoneNum");
        switch (String.valueOf(request.get("action"))) {
            case "getSSIDs":
                return Http.answer(0, "成功", Http.object("ssids", nearby(request.getDouble("latitude"),
                        request.getDouble("longitude"), Integer.parseInt(request.get("distance")), Integer.parseInt(request.get("limit")))));
            case "getSSIDsByMac":
                return Http.answer(0, "成功", Http.object("ssids", byMac(request.get("mac"))));
            case "getPassword":
                return issuePassword(phone, null);
            case "registration":
                return issuePassword(phone, request.get("password"));
            case "loginV2":
                return login(request, phone);
            case "binding":
                if (!request.get("password").equals(passwords.get(phone))) {
                    return Http.answer(2, "手机号码或密码错误", null);
                }
                if (request.get("thirdpartyId") != null) {
                    ssoUsers.put(request.get("thirdpartyId"), phone);
                }
                return Http.answer(0, "绑定成功", null);
            case "getWiFiAccountV2":
                return wifiAccounts(request, phone);
            case "modifyPassword":
                if (!request.get("passwordOld").equals(passwords.get(phone))) {
                    return Http.answer(2, "原密码错误", null);
                }
                if (!request.get("passwordNew").matches("\\d{6}")) {
                    return Http.answer(1, "新密码须为6位数字", null);
                }
                passwords.put(phone, request.get("passwordNew"));
                return Http.answer(0, "修改成功", null);
            case "ssidUse":
                positions.add(request.fields);
                return Http.answer(0, "成功", null);
            case "getADResource":
                return Http.answer(0, "成功", Http.object("ads", ads(request.get("moduleIds"), request.base)));
            case "feedback":
                if (request.get("content") == null || request.get("content").isEmpty()) {
                    return Http.answer(1, "反馈内容为空", null);
                }
                feedbacks.add(request.fields);
                return Http.answer(0, "成功", null);
            case "uploadFile":
                return upload(request);
            default:
                return Http.answer(1, "未知接口", null);
        }
    }

    private Object issuePassword(String phone, String password) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Http.answer(1, "手机号码无效", null);
        }
        if (password == null || !password.matches("\\d{6}")) {
            password = String.format("%06d", random.nextInt(1000000));
        }
        passwords.put(phone, password);
        sms.put(phone, "您的WiFi登录密码是" + password);
        System.out.println("[SMS] " + phone + ": " + sms.get(phone));
        return Http.answer(0, "密码已发送", Http.object("password", password));
    }

    private Object login(Http.Request request, String phone) {
        String type = request.get("thirdpartyType");
        if (type == null || "0".equals(type)) {
            String password = request.get("password");
            if (password == null || !password.equals(passwords.get(phone))) {
                return Http.answer(2, "手机号码或密码错误", null);
            }
            return Http.answer(0, "登录成功", null);
        }
        String id = request.get("thirdpartyId");
        if (id == null || id.isEmpty()) {
            return Http.answer(1, "缺少第三方帐号", null);
        }
        ssoUsers.putIfAbsent(id, "");
        return Http.answer(0, "登录成功", null);
    }

    private Object wifiAccounts(Http.Request request, String phone) {
        String type = request.get("thirdpartyType");
        boolean known = type == null || "0".equals(type) ? passwords.containsKey(phone) : ssoUsers.containsKey(request.get("thirdpartyId"));
        if (!known) {
            return Http.answer(3, "请先登录", null);
        }
        String partner = request.get("partner");
        List<Object> partners = new ArrayList<>();
        for (String[] account : accounts) {
            if (partner == null || "-1".equals(partner) || partner.equals(account[1])) {
                partners.add(Http.object("account", account[0], "partner", account[1], "password", account[2], "ssids", account[3]));
            }
        }
        return Http.answer(0, "成功", Http.object("partners", partners));
    }

    /** Hotspots within distance metres of the point, nearest first, at most limit. */
    private List<Object> nearby(double latitude, double longitude, int distance, int limit) {
        List<Object[]> found = new ArrayList<>();
        for (String[] hotspot : hotspots) {
            int metres = (int) Math.round(metres(latitude, longitude, Double.parseDouble(hotspot[5]), Double.parseDouble(hotspot[6])));
            if (metres <= distance) {
                found.add(new Object[] {metres, hotspot});
            }
        }
        found.sort(Comparator.comparingInt(item -> (Integer) item[0]));
        List<Object> ssids = new ArrayList<>();
        for (Object[] item : found.subList(0, Math.min(limit, found.size()))) {
            ssids.add(ssid((String[]) item[1], (Integer) item[0]));
        }
        return ssids;
    }

    private List<Object> byMac(String macs) {
        Set<String> wanted = new HashSet<>();
        for (String mac : macs.split("\\|")) {
            wanted.add(mac.toLowerCase());
        }
        List<Object> ssids = new ArrayList<>();
        for (String[] hotspot : hotspots) {
            if (wanted.contains(hotspot[4].toLowerCase())) {
                ssids.add(ssid(hotspot, 0));
            }
        }
        return ssids;
    }

    private static Map<String, Object> ssid(String[] h, int distance) {
        return Http.object("ssidId", h[0], "partnerId", h[1], "partnerName", h[2], "ssidSpecId", h[3], "ssidMac", h[4],
                "ssidLatitude", Double.valueOf(h[5]), "ssidLongitude", Double.valueOf(h[6]), "ssidAddress", h[7],
                "ssidName", h[8], "loginType", Integer.valueOf(h[9]), "ssidDistance", distance);
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The ads of the given modules; "{base}" in their addresses stands for this server. */
    private List<Object> ads(String moduleIds, String base) {
        Set<String> modules = new HashSet<>(Arrays.asList(moduleIds.split(",")));
        List<Object> found = new ArrayList<>();
        for (String[] ad : ads) {
            if (modules.contains(ad[0])) {
                found.add(Http.object("module_id", Integer.valueOf(ad[0]), "ad_title", ad[1],
                        "path", ad[2].replace("{base}", base), "url", ad[3].replace("{base}", base)));
            }
        }
        return found;
    }

    private Object upload(Http.Request request) throws IOException {
        if (request.files.isEmpty()) {
            return Http.answer(1, "没有文件", null);
        }
        uploadFolder.mkdirs();
        byte[] content = request.files.values().iterator().next();
        File file = new File(uploadFolder, (uploads.size() + 1) + "-" + request.get("phoneNum") + "-" + request.get("type") + ".zip");
        Files.write(file.toPath(), content);
        uploads.add(file);
        return Http.answer(0, "成功", Http.object("fileId", uploads.size()));
    }
}
