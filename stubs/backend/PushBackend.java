// Stand-in push backend: a JDK HttpServer that takes POST /push/api-user/ JSON, keeps each body and answers {"status":"ok"}.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushBackend {
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new PushBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/push/api-user/", exchange -> {
            int status = 405;
            String answer = "{\"status\":\"error\"}";
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                bodies.add(body);
                System.out.println("push/api-user/ " + body);
                status = 200;
                answer = "{\"status\":\"ok\"}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
    }

    public void stop() { server.stop(0); }

    public List<String> getBodies() { return bodies; }
}
