package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app's server, which is outside this project, on 127.0.0.1 (the app's
 * R.string.server_url is http://127.0.0.1:18090/). It knows the activation codes it is started
 * with, each with an optional proxy port. The app sends Base64("CODE:CODE") as HTTP Basic
 * credentials; JellyfishProxyService marks what it relays with that same form in X-Jellyfish-Code.
 * <pre>
 * POST /device?id=ANDROID_ID  registers the device for a known code and answers the VPN settings,
 *                             {"vpn":{"proxyport":8181}} or {"vpn":{}} without a port; an unknown
 *                             code gets 403 {"result_error":"..."}
 * GET  /test?token=T          the proxy test page; records T for the code of the proxy's mark,
 *                             403 when the request lacks the mark of a known code
 * GET  /verify?token=T        {"result":true} when the caller's code's proxy brought T, else false;
 *                             an unknown code gets 403 {"result_error":"..."}
 * POST /stats                 records and prints the body (the statistics sender)
 * </pre>
 * Start (port 18090, each argument CODE or CODE:PROXYPORT):
 * mvn compile exec:java -Dexec.mainClass=server.ServerStandIn -Dexec.args="ABC123 XYZ789:8181"
 */
public class ServerStandIn {

    private final HttpServer server;
    private final Map<String, Integer> codes;
    private final Map<String, Set<String>> tokens = new ConcurrentHashMap<>();
    private final List<String> stats = new CopyOnWriteArrayList<>();

    private ServerStandIn(HttpServer server, Map<String, Integer> codes) {
        this.server = server;
        this.codes = codes;
    }

    public static ServerStandIn start(int port, Map<String, Integer> codes) throws IOException {
        ServerStandIn standIn = new ServerStandIn(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), codes);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> statsReceived() {
        return stats;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        String code = codeOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("/stats")) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            stats.add(body);
            System.out.println("stats: " + body);
            answer(exchange, 200, "text/plain", "");
        } else if (path.equals("/test")) {
            String mark = codeOf(exchange.getRequestHeaders().getFirst("X-Jellyfish-Code"));
            if (isKnown(mark)) {
                tokens.computeIfAbsent(mark, k -> ConcurrentHashMap.newKeySet()).add(value);
                answer(exchange, 200, "text/html", "<html><body>Proxy test passed. Go back to the app.</body></html>");
            } else {
                answer(exchange, 403, "text/html", "<html><body>This page did not come through the app's proxy.</body></html>");
            }
        } else if (!isKnown(code)) {
            answer(exchange, 403, "application/json", "{\"result_error\":\"Unknown activation code\"}");
        } else if (path.equals("/device")) {
            System.out.println("device " + value + " registered with code " + code);
            Integer port = codes.get(code);
            answer(exchange, 200, "application/json", "{\"vpn\":{" + (port == null ? "" : "\"proxyport\":" + port) + "}}");
        } else if (path.equals("/verify")) {
            boolean result = tokens.getOrDefault(code, Collections.emptySet()).contains(value);
            answer(exchange, 200, "application/json", "{\"result\":" + result + "}");
        } else {
            answer(exchange, 404, "text/plain", "Not found");
        }
    }

    private boolean isKnown(String code) {
        return code != null && codes.containsKey(code);
    }

    // "Basic <Base64(CODE:CODE)>" or the bare Base64 form gives CODE, anything else null
    private static String codeOf(String header) {
        if (header == null) {
            return null;
        }
        try {
            String plain = new String(Base64.getDecoder().decode(header.replaceFirst("^Basic ", "").trim()),
                    StandardCharsets.UTF_8);
            return plain.substring(0, plain.indexOf(':'));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, Integer> codes = new LinkedHashMap<>();
        for (String arg : args) {
            String[] parts = arg.split(":");
            codes.put(parts[0].toUpperCase(), parts.length > 1 ? Integer.valueOf(parts[1]) : null);
        }
        start(18090, codes);
        System.out.println("Server stand-in on http://127.0.0.1:18090/ with codes " + codes);
        Thread.currentThread().join();
    }
}
