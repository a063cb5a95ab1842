/*
 * Stand-in for the hotspot portal (AAA) that AAADataProvider logs in to: it checks a partner
 * account of the data file, answers a logoff URL, answers 102 when the account already has as many
 * sessions as its limit allows, and logs off.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AaaPortal {
    /** Account to {password, session limit}. */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** Session id to account. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    AaaPortal(Properties data) {
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("account.")) {
                String[] fields = data.getProperty(key).split(";", -1);
                accounts.put(key.substring(8), new String[] {fields[1], fields[3]});
            }
        }
    }

    void register(HttpServer server) {
        server.createContext("/aaa/logoff", exchange -> {
            String account = sessions.remove(String.valueOf(Http.read(exchange).get("session")));
            Http.sendJson(exchange, account == null ? Http.answer(1, "会话不存在", null) : Http.answer(0, "已下线", null));
        });
        server.createContext("/aaa", exchange -> {
            Http.Request request = Http.read(exchange);
            Http.sendJson(exchange, login(request.get("account"), request.get("password"), request.base));
        });
    }

    synchronized Object login(String account, String password, String base) {
        String[] known = accounts.get(account);
        if (known == null || !known[0].equals(password)) {
            return Http.answer(1, "账号或密码错误", null);
        }
        long open = sessions.values().stream().filter(account::equals).count();
        if (open >= Integer.parseInt(known[1])) {
            return Http.answer(102, "账号登录超出限制", null);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, account);
        return Http.answer(0, "认证成功", Http.object("logoffUrl", base + "/aaa/logoff?session=" + session));
    }
}
