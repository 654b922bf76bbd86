/*
 * Stand-in for the SDK's log server, not the real one: a plain JDK program on 127.0.0.1, at the
 * port of HttpUtils' default URL, that prints each message it receives, one a line.
 */
package logserver;

import com.sun.net.httpserver.HttpServer;
import com.synodex.sdk.a.utils.HttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class LogServer {

    /**
     * Starts the server on the port (0: a free one) and hands each message to out.
     */
    public static HttpServer start(int port, Consumer<String> out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
            out.accept(new String(body, StandardCharsets.UTF_8).replace('\n', ' '));
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(URI.create(HttpUtils.LOG_SERVER_URL).getPort(), System.out::println);
        System.out.println("log server stand-in listening for " + HttpUtils.LOG_SERVER_URL);
    }
}
