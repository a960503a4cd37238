package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to: one small HTTP server on 127.0.0.1 that serves each
 * stand-in under its own path prefix. start() points the app's one server setting
 * (the system property "safebox.server", read by NetworkUtils.serverUrl) at it.
 */
public class StandInServer {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** One stand-in: the path prefix it serves, and its handler. */
    public interface Part extends HttpHandler {
        String path();
    }

    private static HttpServer server;

    /**
     * Starts the server with the given stand-ins (once per process; later calls add parts) and
     * returns its address, e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start(Part... parts) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Requests are answered side by side, as by the servers: a request that its client
            // leaves half sent (an upload paused midway) holds up only itself.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        for (Part part : parts) {
            try {
                server.removeContext(part.path());
            } catch (IllegalArgumentException e) {
                // not served yet
            }
            server.createContext(part.path(), part);
        }
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("safebox.server", address);
        return address;
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(UTF8));
    }
}
