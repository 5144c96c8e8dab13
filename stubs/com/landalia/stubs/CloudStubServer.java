// Stand-in for the app's cloud server: a small JVM HTTP server on 127.0.0.1 that stores QR
// texts under new identifiers and answers them back. Plain JDK only, so it runs outside Android.
package com.landalia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStubServer {
    private final Map<String, String> texts = new ConcurrentHashMap<>();
    private final HttpServer server;

    private CloudStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/qrcode/insertSingleQrText", ex -> {
            String text = "POST".equals(ex.getRequestMethod())
                    ? param(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "qrText") : null;
            if (text == null) {
                send(ex, 400, "application/json", "{\"code\":1,\"msg\":\"POST a form with qrText\"}");
                return;
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            texts.put(id, text);
            send(ex, 200, "application/json", "{\"code\":0,\"data\":{\"qrcodeUrl\":\"" + id + "\"}}");
        });
        server.createContext("/qrcode/querySingleQrcodeUrl", ex -> {
            String text = texts.get(String.valueOf(param(ex.getRequestURI().getRawQuery(), "identifie")));
            if (text == null) {
                send(ex, 404, "text/plain; charset=utf-8", "unknown identifier");
            } else {
                send(ex, 200, "text/plain; charset=utf-8", text);
            }
        });
    }

    /** Starts on 127.0.0.1:port (0 picks a free port, see port()). */
    public static CloudStubServer start(int port) throws IOException {
        CloudStubServer s = new CloudStubServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The text stored under id, or null. */
    public String textOf(String id) {
        return texts.get(id);
    }

    /** How many texts are stored. */
    public int count() {
        return texts.size();
    }

    /** Value of the first name=value pair in a urlencoded string, or null. */
    private static String param(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CloudStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8731);
        System.out.println("CloudStubServer listening on http://127.0.0.1:" + s.port());
    }
}
