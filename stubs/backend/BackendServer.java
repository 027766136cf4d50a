/*
 * Stand-in for the app's backend, which can't be reached from here. A small HTTP server on this
 * machine (the JDK's com.sun.net.httpserver) that answers every request with its data file, one
 * JSON object holding every key the app reads from its backend, and keeps each registration form
 * posted to it. It prints how many forms it holds and the last name sent, never a request's path.
 *
 * Run: java -cp target/classes backend.BackendServer PORT [DATA_FILE]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private static final String[] FORM = {"talachua", "hoten", "sdt", "email", "pass"};

    private final HttpServer server;
    private final byte[] data;
    private final List<Map<String, String>> registrations =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public BackendServer(int port, byte[] data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Serves the data file that ships beside this class. */
    public static BackendServer start(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend.json")) {
            return new BackendServer(port, readAll(in));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        BackendServer backend = args.length > 1
                ? new BackendServer(port, Files.readAllBytes(Paths.get(args[1])))
                : start(port);
        System.out.println("Backend stand-in at " + backend.url());
    }

    /** The address to give the app's toudh.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The registration forms received, oldest first. */
    public List<Map<String, String>> registrations() {
        return registrations;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (form.keySet().containsAll(List.of(FORM))) {
            Map<String, String> registration = new LinkedHashMap<>();
            for (String field : FORM) {
                registration.put(field, form.get(field));
            }
            registrations.add(registration);
            System.out.println("Registrations held: " + registrations.size() + ", last name: " + form.get("hoten"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }
}
