/*
 * STAND-IN, not the real servers: replaces the download site (downloads.example, used by the
 * updater GetNewVersion/FileDownload) and the account portal (submit.example:8080, used by
 * SubmitCharacterWindow), which can't be had. The parser reaches it through Java's own proxy
 * settings, which send the absolute URL of each request here:
 *
 *   java stubs/WebStandIn.java <port> <folder>
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port> -jar target/LCT.jar
 *
 * GET /files/<name>      answers the file <name> from the folder (404 when absent)
 * GET /validate.jsp?...  records the submission (printed and appended to <folder>/submissions.txt)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WebStandIn {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);

        server.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(folder, new File(path.substring("/files/".length())).getName());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                    out.close();
                }
                exchange.close();
            }
        });

        server.createContext("/validate.jsp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String entry = URLDecoder.decode(query == null ? "" : query, StandardCharsets.UTF_8);
                System.out.println("Submission: " + entry);
                synchronized (folder) {
                    FileWriter writer = new FileWriter(new File(folder, "submissions.txt"), true);
                    writer.write(entry + "\n");
                    writer.close();
                }
                byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });

        server.start();
        System.out.println("Web stand-in on port " + port + ", folder " + folder.getAbsolutePath());
    }
}
