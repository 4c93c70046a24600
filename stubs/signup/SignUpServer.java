/*
 * Stand-in for the e-mail sign-up server, which can't be had here: a small HTTP server on loopback
 * that accepts POST email=<address> at /signup, keeps every address it received and prints it.
 * Start: java stubs/signup/SignUpServer.java [port]   (the port of the string send_email_url)
 */
package signup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignUpServer {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public SignUpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/signup", exchange -> {
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                code = 400;
                try (InputStream in = exchange.getRequestBody()) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    for (String pair : body.split("&")) {
                        if (pair.startsWith("email=") && pair.length() > 6) {
                            String email = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                            received.add(email);
                            System.out.println("signed up: " + email);
                            code = 200;
                        }
                    }
                }
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new SignUpServer(port);
        System.out.println("sign-up server on 127.0.0.1:" + port + "/signup");
    }
}
