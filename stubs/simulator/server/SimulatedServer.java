// Stand-in for the web servers that the SDK calls (registration, fly-zone data, unlocks, binding,
// feature flags and analytics; see endpoints()): a small HTTP server on 127.0.0.1 whose replies
// are computed from its own state and the request.
package simulator.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import dji.internal.util.FlyZoneUtil;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * The server stand-in. {@link #start()} listens on a free port of 127.0.0.1, registers every
 * endpoint listed in {@link #endpoints()}, and sets the system property {@value #SERVER} (the
 * servers' base URL that the SDK reads) to its address.
 */
public class SimulatedServer {

    public static final String SERVER = DJISDKManager.SERVER;

    /**
     * One endpoint of the server: the path it answers below the base URL.
     */
    public interface Endpoint extends HttpHandler {
        String getPath();
    }

    private static SimulatedServer current;
    /** The port of the first start, kept for later starts: parts of the SDK read the address once. */
    private static int port;

    private final HttpServer server;

    /**
     * The endpoints of the servers that the SDK calls.
     */
    private static Endpoint[] endpoints() {
        return new Endpoint[]{
                new RegistrationEndpoint(),
                new UnlockListEndpoint(),
                new UnlockEndpoint(),
                new LicensesEndpoint(),
                new NfzParamsEndpoint(),
                new NfzZonesEndpoint(false),
                new NfzZonesEndpoint(true),
                new PolygonTfrEndpoint(),
                new GeoSyncEndpoint(),
                new GeoFilesEndpoint(),
                new GeoDbEndpoint(false),
                new GeoDbEndpoint(true),
                new BindingEndpoint(),
                new FeatureFlagsEndpoint(),
                new AnalyticsEndpoint(),
        };
    }

    private SimulatedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = server.getAddress().getPort();
        for (final Endpoint endpoint : endpoints()) {
            server.createContext(endpoint.getPath(), new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        endpoint.handle(exchange);
                    } catch (RuntimeException e) {
                        reply(exchange, 500, String.valueOf(e));
                    } finally {
                        exchange.close();
                    }
                }
            });
        }
        server.start();
    }

    /**
     * Starts the server, or answers the one running, and points the SDK at it.
     */
    public static synchronized SimulatedServer start() {
        if (current == null) {
            try {
                current = new SimulatedServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(SERVER, current.getBaseUrl());
        return current;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            current = null;
            System.clearProperty(SERVER);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        return FlyZoneUtil.inputStream2Bytes(exchange.getRequestBody());
    }

    /**
     * The fields of a form-encoded body, or of the query when the body is empty.
     */
    public static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String text = new String(readBody(exchange), "UTF-8");
        if (text.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
            text = exchange.getRequestURI().getRawQuery();
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes("UTF-8"));
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
