// Stand-in for the price site's API (not the real server, which can't be reached from here).
// Answers GET /api/price/<SYMBOL> in the JSON that PriceApi reads, from a CSV file of prices that
// is read again on each request, so edits show at once; 404 for a symbol the file does not hold.
// An empty price field is sent as JSON null. Listens on loopback only.
// Start: java stubs/PriceServer.java [port, default 8765] [prices file, default stubs/prices.csv]
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class PriceServer {

    private static final String PREFIX = "/api/price/";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path prices = Path.of(args.length > 1 ? args[1] : "stubs/prices.csv");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, exchange -> {
            String symbol = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String json = "{\"success\":false}";
            int status = 404;
            List<String> lines = Files.readAllLines(prices, StandardCharsets.UTF_8);
            // The first line names the columns.
            for (String line : lines.subList(1, lines.size())) {
                String[] f = line.split(",", -1);
                if (f.length == 6 && f[0].equals(symbol)) {
                    json = "{\"success\":true,\"data\":{\"symbol\":" + text(f[0])
                            + ",\"display_name\":" + text(f[1])
                            + ",\"price_toman\":" + number(f[2])
                            + ",\"price_usd\":" + number(f[3])
                            + ",\"last_update_at\":" + text(f[4])
                            + ",\"change_24h_percent\":" + text(f[5]) + "}}";
                    status = 200;
                }
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Price server stub on http://127.0.0.1:" + port + PREFIX + "<SYMBOL>, prices from " + prices);
    }

    private static String text(String value) {
        return "\"" + value.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String number(String value) {
        return value.isBlank() ? "null" : value.trim();
    }
}
