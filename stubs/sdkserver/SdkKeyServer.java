// Stand-in for the SDK's key server (GallevoHelper.authenticateSdk: GET /sdk/v5/authenticate_sdk),
// a licence server that cannot be had: it runs on 127.0.0.1 and refuses every key with 401. A
// request without the apikey, user_id or installation_id parameter gets 400; another path, 404.
// Point the SDK at it with the system property gallevo.sdk.backend = baseUrl().
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class SdkKeyServer {
    private final HttpServer server;

    private SdkKeyServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static SdkKeyServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", SdkKeyServer::handle);
        server.start();
        return new SdkKeyServer(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int status;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())
                || !"/sdk/v5/authenticate_sdk".equals(exchange.getRequestURI().getPath())) {
            status = 404;
            body = "not found";
        } else if (!hasParameter(query, "apikey") || !hasParameter(query, "user_id")
                || !hasParameter(query, "installation_id")) {
            status = 400;
            body = "apikey, user_id and installation_id are required";
        } else {
            status = 401;
            body = "invalid sdk key";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean hasParameter(String query, String name) {
        if (query == null) {
            return false;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=") && pair.length() > name.length() + 1) {
                return true;
            }
        }
        return false;
    }
}
