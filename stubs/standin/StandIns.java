/*
 * Starts the stand-in servers of stubs/ on 127.0.0.1: the app's service (AppService) and the
 * hotspot portal (AaaPortal), answering from stubs/data/service.properties, the WLAN SDK's server
 * (SdkServer) and the carrier portals (CarrierPortal), answering from stubs/data/sdk.properties,
 * and the static pages of stubs/data/www under /pages/. Usage: StandIns [port] (default 18080,
 * the port of the app's settings).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class StandIns {
    public static final int DEFAULT_PORT = 18080;
    static final File DATA = new File("stubs/data");

    public final HttpServer server;
    public final AppService appService;
    public final AaaPortal aaaPortal;
    public final SdkServer sdkServer;
    public final CarrierPortal carrierPortal;

    private StandIns(HttpServer server, File uploadFolder) throws Exception {
        this.server = server;
        Properties data = load("service.properties");
        appService = new AppService(data, uploadFolder);
        aaaPortal = new AaaPortal(data);
        sdkServer = new SdkServer(load("sdk.properties"));
        carrierPortal = new CarrierPortal(sdkServer.carrierAccounts);
        appService.register(server);
        aaaPortal.register(server);
        sdkServer.register(server, carrierPortal);
        carrierPortal.register(server);
        server.createContext("/pages/", exchange -> {
            File file = new File(DATA, "www/" + new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                String type = file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "image/png";
                Http.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            } else {
                Http.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }

    /** Starts all stand-ins on the port (0 for any free one), keeping uploads in uploadFolder. */
    public static StandIns start(int port, File uploadFolder) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandIns standIns = new StandIns(server, uploadFolder);
        server.start();
        return standIns;
    }

    private static Properties load(String name) throws IOException {
        Properties data = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(DATA, name).toPath()), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandIns standIns = start(port, new File("target/standin-uploads"));
        System.out.println("Stand-ins on " + standIns.base() + ": /service, /aaa, /ping, /sms, /pages/, /sdk/, /carrier");
    }
}
