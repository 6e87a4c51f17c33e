/*
 * STAND-IN, not the real thing: the servers that the app talks to (its own API at api.example and
 * web-service.example, the drug data service, the SDK's API, the MathML renderer) cannot be had here.
 * This is one small HTTPS server on loopback port 443 that answers for all of those hosts: the JDK's
 * jdk.net.hosts.file (target/standin-hosts, from stubs/hosts) points the hosts at it, and the build's
 * truststore holds its own certificate (target/standin-keystore.p12). Each area registers its routes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body;

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final class Reply {
        public final int status;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StandInServer sInstance;

    private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();

    private StandInServer() {
    }

    /** Starts the server once per process and returns it. */
    public static synchronized StandInServer start() throws Exception {
        if (sInstance == null) {
            StandInServer server = new StandInServer();
            char[] password = "standin".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-keystore.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server::serve);
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "standin");
                thread.setDaemon(true);
                return thread;
            }));
            https.start();
            sInstance = server;
        }
        return sInstance;
    }

    /** Answers requests to {@code host} whose path starts with {@code pathPrefix}; the longest prefix wins. */
    public void route(String host, String pathPrefix, Handler handler) {
        mRoutes.put(host + pathPrefix, handler);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        request.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                request.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        request.body = body.toString(StandardCharsets.UTF_8);

        Handler handler = null;
        String key = request.host + request.path;
        int best = -1;
        for (Map.Entry<String, Handler> route : mRoutes.entrySet()) {
            if (key.startsWith(route.getKey()) && route.getKey().length() > best) {
                best = route.getKey().length();
                handler = route.getValue();
            }
        }
        Reply reply;
        try {
            reply = handler == null ? Reply.json(404, "{\"error\":\"not found\"}") : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.getResponseHeaders().set("Date", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                .format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
