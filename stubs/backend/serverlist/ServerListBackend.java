/*
 * Stand-in for the server-list backend (api.php?action=get_all_servers), which cannot be had here:
 * a small HTTP server on loopback that answers from a data file.
 */
package serverlist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ServerListBackend {

    /** Starts the server on a loopback port (0: any free one); stop it with stop(0). */
    public static HttpServer start(int port, final Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean known = "GET".equals(exchange.getRequestMethod())
                        && "action=get_all_servers".equals(exchange.getRequestURI().getQuery());
                byte[] body = known ? Files.readAllBytes(dataFile) : "{\"error\": \"unknown action\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(known ? 200 : 400, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
