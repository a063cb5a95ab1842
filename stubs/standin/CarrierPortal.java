/*
 * Stand-in for the carriers' hotspot portals (under /carrier) that the WLAN SDK logs in at: the
 * entry page (the login page, or the plain page once online) with both a China Mobile login form
 * and WISPr gateway data, the China Mobile login and logout forms (CmccPortalLogin), and the WISPr
 * login and logoff (AkazamPortalLogin, PortalAuth). It accepts the carrier account that the SDK's
 * server hands out for the SSID (stubs/data/sdk.properties). One device: while any session is
 * open the entry page shows the plain page.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CarrierPortal {
    /** SSID to {username, password} that the portal accepts. */
    public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** Open session to the SSID it is at. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    CarrierPortal(Map<String, String[]> carrierAccounts) {
        accounts.putAll(carrierAccounts);
    }

    void register(HttpServer server) {
        server.createContext("/carrier", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Http.Request request = Http.read(exchange);
            String base = request.base + "/carrier";
            String page;
            if (path.equals("/carrier/cmcc/login")) {
                String session = login(request.get("wlanacssid"), request.get("USER"), request.get("PWD"));
                page = session == null ? "cmcccs|login_res|1|" : "cmcccs|login_res|0|\n<form name=\"loginform\" method=\"post\" action=\""
                        + base + "/cmcc/logout\"><input type=\"hidden\" name=\"session\" value=\"" + session + "\"/></form>";
            } else if (path.equals("/carrier/cmcc/logout")) {
                page = "cmcccs|offline_res|" + (logOffSession(request.get("session")) ? 0 : 1) + "|";
            } else if (path.equals("/carrier/wispr/login")) {
                String user = String.valueOf(request.get("UserName"));
                String session = login(null, user.contains("@") ? user.substring(0, user.indexOf('@')) : user, request.get("Password"));
                page = "<WISPAccessGatewayParam><AuthenticationReply><MessageType>120</MessageType><ResponseCode>"
                        + (session == null ? "100</ResponseCode>" : "50</ResponseCode><LogoffURL>" + base + "/wispr/logoff?session=" + session + "</LogoffURL>")
                        + "</AuthenticationReply></WISPAccessGatewayParam>";
            } else if (path.equals("/carrier/wispr/logoff")) {
                page = "<WISPAccessGatewayParam><LogoffReply><ResponseCode>" + (logOffSession(request.get("session")) ? 150 : 255)
                        + "</ResponseCode></LogoffReply></WISPAccessGatewayParam>";
            } else if (!sessions.isEmpty()) {
                page = "<html><head><title>百度一下</title></head><body>online</body></html>";
            } else {
                page = "<html><head><title>cmcccs|login|</title></head><body>\n"
                        + "<!--<WISPAccessGatewayParam><Redirect><MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                        + "<LoginURL>" + base + "/wispr/login</LoginURL></Redirect></WISPAccessGatewayParam>-->\n"
                        + "<form name=\"CMCCWLANFORM\" method=\"post\" action=\"" + base + "/cmcc/login\">"
                        + "<input type=\"hidden\" name=\"wlanacname\" value=\"standin-ac\"/>"
                        + "<input type=\"hidden\" name=\"wlanuserip\" value=\"127.0.0.1\"/></form>\n</body></html>";
            }
            reply(exchange, page);
        });
    }

    private static void reply(HttpExchange exchange, String page) throws IOException {
        Http.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A session when the account is the one of the SSID (of any SSID when none is given). */
    private String login(String ssid, String user, String password) {
        for (Map.Entry<String, String[]> account : accounts.entrySet()) {
            if ((ssid == null || ssid.isEmpty() || ssid.equals(account.getKey())) && account.getValue()[0].equals(user) && account.getValue()[1].equals(password)) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, account.getKey());
                return session;
            }
        }
        return null;
    }

    private boolean logOffSession(String session) {
        return session != null && sessions.remove(session) != null;
    }

    /** Ends the sessions at the SSID, as the SDK's server asks. */
    void logOff(String ssid) {
        sessions.values().removeIf(ssid::equals);
    }
}
