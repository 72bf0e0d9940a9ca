// Stand-in for the crash collection server: an HTTP server on 127.0.0.1 that saves each body POSTed
// to /crash as a file in a folder and answers 200. See README, "Stand-ins".
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CrashCollector {
    private final HttpServer server;
    private final File folder;

    private CrashCollector(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/crash", this::handle);
        server.start();
    }

    /**
     * Starts the collector on the port, or on a free one for 0; getUrl() tells where it listens.
     */
    public static CrashCollector start(int port, File folder) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        return new CrashCollector(port, folder);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/crash";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                File file = File.createTempFile("report-", ".json", folder);
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            exchange.sendResponseHeaders(200, -1);
        }
        exchange.close();
    }

    /**
     * java collector.CrashCollector PORT FOLDER
     */
    public static void main(String[] args) throws IOException {
        CrashCollector collector = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("collecting at " + collector.getUrl() + " into " + args[1]);
    }
}
