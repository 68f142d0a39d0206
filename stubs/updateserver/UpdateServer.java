// Stand-in for the app's update server (not reachable here): a small HTTP server on loopback, at
// the address app.config.Constants.updateUrl names, that answers a GET with the header
// X-<app_name without spaces>-Version: <the version code it was started with>, as
// UpdateCheckThread reads it. Tests start it.
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.config.Constants;

public class UpdateServer {
    private final HttpServer server;

    /**
     * Starts serving on the port of Constants.updateUrl.
     *
     * @param appName     the app's name (R.string.app_name); its spaces are dropped in the header name
     * @param versionCode the version code to announce
     */
    public UpdateServer(String appName, final int versionCode) throws IOException {
        URI uri = URI.create(new String(Base64.getDecoder().decode(Constants.updateUrl), StandardCharsets.UTF_8));
        final String header = "X-" + appName.trim().replaceAll("\\s", "") + "-Version";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set(header, String.valueOf(versionCode));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
