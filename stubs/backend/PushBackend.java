// Stand-in push backend: a JDK HttpsServer that takes POST /push/api-user/ JSON, keeps each body and answers {"status":"ok"}.
// Its key and certificate for localhost are the build's (target/push-backend.p12, password "changeit"; the system property
// push.backend.keystore names another); the build's target/push-trust.p12 holds the certificate alone, for clients to trust.
package backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushBackend {
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpsServer server;

    public static void main(String[] args) throws IOException {
        new PushBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public void start(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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

    private static SSLContext sslContext() throws IOException {
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("push.backend.keystore", "target/push-backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() { server.stop(0); }

    public List<String> getBodies() { return bodies; }
}
