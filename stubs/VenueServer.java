// Stand-in for the venue server, run as `java stubs/VenueServer.java PORT DIR` (JDK only).
// GET /api/orders/{id}?collection_code=C answers DIR/{id}.json when that order's collection_code
// is C, else 404. POST /api/devices records the token that it is sent by printing it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VenueServer {

    private static final Pattern ORDER_PATH = Pattern.compile("/api/orders/([A-Za-z0-9_-]+)");
    private static final Pattern COLLECTION_CODE = Pattern.compile("\"collection_code\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path orders = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/orders/", exchange -> {
            Matcher path = ORDER_PATH.matcher(exchange.getRequestURI().getPath());
            Path file = path.matches() ? orders.resolve(path.group(1) + ".json") : null;
            String order = file != null && Files.isRegularFile(file) ? Files.readString(file) : null;
            Matcher code = order == null ? null : COLLECTION_CODE.matcher(order);
            if (code != null && code.find() && code.group(1).equals(query(exchange, "collection_code"))) {
                answer(exchange, 200, order);
            } else {
                answer(exchange, 404, "{}");
            }
        });
        server.createContext("/api/devices", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher token = TOKEN.matcher(body);
            if (!"POST".equals(exchange.getRequestMethod()) || !token.find()) {
                answer(exchange, 400, "{}");
                return;
            }
            System.out.println("device token: " + token.group(1));
            answer(exchange, 200, "{}");
        });
        server.start();
        System.out.println("venue server on http://localhost:" + port + "/, orders from " + orders);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
