/*
 * Stand-in for the public-games server (not available here): a small HTTP server on this machine
 * that answers every GET with the public puzzles in public-games.json, which the app's own
 * generator and solver made.
 *
 * Start: java stubs/server/PublicGamesServer.java PORT [games.json]
 * then point the app at it with -Dpuzzlechess.api.base_url=http://127.0.0.1:PORT/
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PublicGamesServer {

    /**
     * Serves the games on 127.0.0.1 at the port (0 takes a free one) until stopped.
     */
    public static HttpServer start(int port, Path games) throws IOException {
        final byte[] body = Files.readAllBytes(games);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path games = Paths.get(args.length > 1 ? args[1] : "stubs/server/public-games.json");
        HttpServer server = start(port, games);
        System.out.println("Public games on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
