// Stand-in for the licence server and the public-address service, which cannot be had here.
// Run: java stubs/LicenseStub.java [port]   (default 8099, on 127.0.0.1)
// /api/... : the licence server. It prints each form field it receives and always refuses: its
//            answer is a JSON object that holds no registration.
// /ip      : the public-address service. It answers the caller's own address.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseStub {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("licence request " + ex.getRequestURI());
            for (String field : body.split("&")) {
                System.out.println("  " + field.replaceFirst("=", " = "));
            }
            jawab(ex, "{\"status\":\"ditolak\"}");
        });
        server.createContext("/ip", ex -> jawab(ex, ex.getRemoteAddress().getAddress().getHostAddress()));
        server.start();
        System.out.println("licence stand-in on http://127.0.0.1:" + port);
    }

    static void jawab(com.sun.net.httpserver.HttpExchange ex, String isi) throws java.io.IOException {
        byte[] b = isi.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
