/*
 * Builds the JSON body once, so every POST gets the same ad whatever the request carries; other
 * methods get 405 with no body, and quote escapes only backslashes and quotes.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad server, an outside service that can't be had here. It answers
 * POST /getad.ashx on loopback with the one ad given on its command line, as the JSON object that
 * ADTask reads into a Result. The app reaches it through the JVM's proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so HttpConnection's HOST_URL stays.
 *
 * Run: java stubs/AdServer.java PORT AD_URL IMG_URL [AP_ID]
 */
public class AdServer {

    public static HttpServer start(int port, String adUrl, String imgUrl, String apId) throws IOException {
        final byte[] body = ("{\"ad_url\":" + quote(adUrl) + ",\"img_url\":" + quote(imgUrl)
                + ",\"ap_id\":" + quote(apId) + "}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getad.ashx", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "1");
        System.out.println("Ad stand-in answering on " + server.getAddress());
    }
}
