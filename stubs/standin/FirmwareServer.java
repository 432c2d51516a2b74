/*
 * Stand-in for the firmware server, which is the maker's and can't be had: a small HTTP server on
 * the loopback address that serves a folder of firmware packages, one subfolder per request
 * model and one file per version. GET /<requestModel>/ lists the versions, one a line;
 * GET /<requestModel>/<version> is the package; anything else is 404. Made with a user and a
 * password, it answers 401 to any request without them (Basic). Tests start it in-process and
 * point the library at it with the system property firmware.server.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

public class FirmwareServer {

    private final HttpServer mServer;
    private final File mFolder;
    private final String mAuthorization;

    /**
     * Starts a server.
     * @param folder The folder of packages.
     * @param port The port, or 0 for a free one.
     * @param user The Basic user, or null for none.
     * @param password The Basic password.
     */
    public FirmwareServer(File folder, int port, String user, String password) throws IOException {
        mFolder = folder;
        mAuthorization = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * @return The base URL, for the system property firmware.server.url.
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Stops the server.
     */
    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (mAuthorization != null && !mAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, new byte[0]);
                return;
            }
            String[] path = exchange.getRequestURI().getRawPath().split("/", -1);
            File model = path.length == 3 ? new File(mFolder, URLDecoder.decode(path[1], "UTF-8")) : null;
            if (!exchange.getRequestMethod().equals("GET") || model == null || path[1].isEmpty() || !model.isDirectory()) {
                send(exchange, 404, new byte[0]);
            } else if (path[2].isEmpty()) {
                String[] versions = model.list();
                Arrays.sort(versions);
                send(exchange, 200, String.join("\n", versions).getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(model, URLDecoder.decode(path[2], "UTF-8"));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
