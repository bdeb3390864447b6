/*
 * Sends HTTP requests to the server whose base URL is read from the system property named by
 * DJISDKManager.SERVER, with each path appended to it. get, postForm and postJson all lead into
 * request, which writes an optional UTF-8 body, reads the reply through
 * FlyZoneUtil.inputStream2Bytes and turns any status outside 2xx into an IOException that carries
 * the reply text. Each call opens and disconnects its own connection, and nothing is shared
 * between calls except the property.
 */
package dji.internal.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import dji.internal.util.FlyZoneUtil;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Plain requests to the SDK's servers, below the base URL of the setting DJISDKManager.SERVER.
 * Each answers the reply's body, or throws when the server cannot be reached or refuses.
 */
public class ServerRequest {

    /**
     * Applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public static String get(String path) throws IOException {
        return request(path, "GET", null, null);
    }

    /**
     * Posts form fields given as name, value, name, value...
     */
    public static String postForm(String path, String... namesAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        // The loop takes pairs and stops before a trailing name that has no value, so an odd count
        // drops the last argument; a null value is sent as empty, so ("a", null, "b", "x y") gives
        // "a=&b=x+y".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "UTF-8"));
        }
        return request(path, "POST", "application/x-www-form-urlencoded", body.toString());
    }

    public static String postJson(String path, String json) throws IOException {
        return request(path, "POST", "application/json", json);
    }

    private static String request(String path, String method, String contentType, String body) throws IOException {
        // The property is read on every call, so changing it redirects later requests; while it is
        // unset, nothing is sent.
        String server = System.getProperty(DJISDKManager.SERVER);
        if (server == null) {
            throw new IOException("No server is set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // A reply outside 2xx is read from the error stream, which can be null, hence the
            // fallback to empty text.
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(FlyZoneUtil.inputStream2Bytes(in), "UTF-8");
            if (status / 100 != 2) {
                throw new IOException("Server answered " + status + ": " + text);
            }
            return text;
        } finally {
            // Runs even when writing or reading throws, so a failed call still releases its
            // connection.
            connection.disconnect();
        }
    }
}
