/*
 * Stands in for the SDK's server, which can't be had here. Run: java stubs/StandInServer.java PORT [LINK]
 * It listens on 127.0.0.1:PORT, prints each request's method, path and JSON body on one line, and
 * answers 200 with {"rawDeeplink": LINK, "transactionId": a new random UUID}, LINK being the deep
 * link that the user clicked (empty when none is given).
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String link = args.length > 1 ? args[1] : "";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            byte[] answer = ("{\"rawDeeplink\": \"" + link.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\", \"transactionId\": \"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("Listening on 127.0.0.1:" + port);
    }
}
