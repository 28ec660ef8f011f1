// Stand-in for the crash report server: takes the SDK's two POSTs and stores what it accepts under
// DIR/<platformId>/<crashId>/. Run: java stubs/CrashReportServer.java [PORT [DIR]]
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.nio.file.*;
import java.util.*;

public class CrashReportServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/crash/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // /crash/report: the metadata as form fields; /crash/file?platformId&crashId&name: one file.
            boolean file = exchange.getRequestURI().getPath().equals("/crash/file");
            Map<String, String> params = new HashMap<>();
            for (String pair : (file ? exchange.getRequestURI().getRawQuery() + "" : new String(body)).split("&")) {
                String[] nameValue = pair.split("=");
                if (nameValue.length == 2) {
                    params.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
                }
            }
            String answer = "{\"code\":1,\"message\":\"platformId, crashId and file content are required\"}";
            if (params.containsKey("platformId") && params.containsKey("crashId") && (!file || body.length > 0)) {
                Path dir = Paths.get(args.length > 1 ? args[1] : "crash-reports", params.get("platformId"), params.get("crashId"));
                Files.createDirectories(dir);
                Files.write(dir.resolve(file ? params.getOrDefault("name", "file") : "metadata.txt"), body);
                answer = "{\"code\":0}";
            }
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
    }
}
