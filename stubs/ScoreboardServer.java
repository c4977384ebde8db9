// A stand-in for XBike M4's online scoreboard server (the Global Scorecard), not the real service.
// It keeps the scores that the game submits in memory and lists the best of them, so that the
// game's two Global Scorecard forms can be tried on this machine.
// Start: java stubs/ScoreboardServer.java <port>
// and start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ScoreboardServer {

    record Entry(String game, String series, String name, int score) {
    }

    static final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/scoresubmission.asp", ScoreboardServer::submit);
        server.createContext("/backend/globalhighscore.asp", ScoreboardServer::best);
        server.start();
        System.out.println("Scoreboard stand-in listening on port " + port);
    }

    // Stores the entry: game, name, score, series, email, country
    static void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        synchronized (entries) {
            entries.add(new Entry(query.get("game"), query.get("series"), query.get("name"), Integer.parseInt(query.get("score"))));
        }
        answer(exchange, "OK");
    }

    // Answers the best `top` entries of the game and series, highest first: nick~~score~~nick~~score...
    static void best(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String list;
        synchronized (entries) {
            list = entries.stream()
                    .filter(e -> e.game().equals(query.get("game")) && e.series().equals(query.get("series")))
                    .sorted(Comparator.comparingInt(Entry::score).reversed())
                    .limit(Integer.parseInt(query.get("top")))
                    .map(e -> e.name() + "~~" + e.score())
                    .collect(Collectors.joining("~~"));
        }
        answer(exchange, list);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
