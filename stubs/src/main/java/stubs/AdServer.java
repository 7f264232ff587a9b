/*
 * Stand-in for the goodAD ad server (Metadata.getMiddleServerBaseUrl), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers /iav1/... (under any prefix, such as /test) with
 * the body its caller gave for that path, 404 for any other, and keeps every request it got.
 * Runs reach it as the JVM's HTTP proxy: http.proxyHost=127.0.0.1, http.proxyPort=port().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    private final HttpServer server;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<URI> requests = new CopyOnWriteArrayList<>();

    private AdServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static AdServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AdServer adServer = new AdServer(http);
        http.createContext("/", adServer::handle);
        http.start();
        return adServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sets the body served for a path such as "/iav1/settings"; null makes it answer 404. */
    public void answer(String path, String body) {
        if (body == null) {
            bodies.remove(path);
        } else {
            bodies.put(path, body);
        }
    }

    /** Every request received so far, oldest first, as the request line gave it. */
    public List<URI> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets every body and request. */
    public void reset() {
        bodies.clear();
        requests.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri);
        String path = uri.getPath();
        int at = path == null ? -1 : path.indexOf("/iav1/");
        String body = at < 0 ? null : bodies.get(path.substring(at));
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
