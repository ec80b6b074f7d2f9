/*
 * Stand-in for the servers the first commit names (statistics, ad, config and report hosts under
 * ".example"). stubs/hosts maps those names to 127.0.0.1 (the JVM reads it through
 * -Djdk.net.hosts.file); this server answers them on 127.0.0.1:80 and, with the certificate in
 * stubserver/tls.p12, on 443. It serves the files under stubs/src/main/resources/www/<host>/<path>,
 * hands the paths an area registers to that area's endpoints, and keeps every request it gets.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String scheme;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String scheme, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** Query parameters, then form-encoded body parameters, decoded, in order. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            parse(query, params);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(bodyText(), params);
            }
            return params;
        }

        public String param(String name) {
            return params().get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query)
                    + (body.length == 0 ? "" : " [" + body.length + " bytes]");
        }

        private static void parse(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(key), decode(value));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }
    }

    /** What an endpoint answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String contentType, String body) {
            return new Reply(200, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String body) {
            return text("application/json; charset=utf-8", body);
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    public interface Endpoint {
        Reply answer(Request request) throws IOException;
    }

    private static StubServer running;

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
        }
        StatsEndpoints.register(this);
        AggregationEndpoints.register(this);
        DorrarexEndpoints.register(this);
        ZalbevoEndpoints.register(this);
        AltavelEndpoints.register(this);
        BannerEndpoints.register(this);
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                StubServer server = new StubServer();
                server.http.start();
                server.https.start();
                running = server;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server can't start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running = null;
        }
    }

    /** Hands requests for {@code host + path} (for example "log.stats.example/c1.html") to the endpoint. */
    public void on(String hostAndPath, Endpoint endpoint) {
        endpoints.put(hostAndPath, endpoint);
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path ends with the given text. */
    public List<Request> requests(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.endsWith(pathEnd)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Waits up to the given time for a request whose path ends with the given text; null if none came. */
    public Request await(String pathEnd, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            List<Request> found = requests(pathEnd);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public void clear() {
        requests.clear();
    }

    /** A data file under resources/www or resources/data, or null. */
    public static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Request request = new Request(exchange.getRequestMethod(), exchange instanceof HttpsExchange ? "https" : "http", host,
                    exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), new LinkedHashMap<>(exchange.getRequestHeaders()), body);
            requests.add(request);
            Reply reply = answer(request);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Reply answer(Request request) throws IOException {
        Endpoint endpoint = endpoints.get(request.host + request.path);
        if (endpoint != null) {
            return endpoint.answer(request);
        }
        byte[] file = resource("www/" + request.host + request.path);
        if (file != null) {
            return new Reply(200, contentType(request.path), file);
        }
        return Reply.status(404);
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static SSLContext tlsContext() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("tls.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
