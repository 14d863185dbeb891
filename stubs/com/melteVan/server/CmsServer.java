/*
 * Stand-in for the CMS server of the ad library (an outside ad service, not rebuilt): a small JDK
 * HTTP server on 127.0.0.1. A POST to /ACTION answers with the file ACTION.xml of its data folder
 * (the provider config, the ad list, the click acknowledgement); a GET answers with the file at
 * that path (the ads' placeholder images and tracking pixel). Every request is kept in a list.
 *
 * Start: java -cp target/classes com.melteVan.server.CmsServer [port] [data folder]
 * (defaults: 18765, stubs/cms-data), or CmsServer.start() / CmsServer.stop() from a test.
 */
package com.melteVan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class CmsServer {

    public static final int DEFAULT_PORT = 18765;
    public static final String DEFAULT_DATA = "stubs/cms-data";

    private static HttpServer server;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        start(port, data);
        System.out.println("CMS stand-in server on http://127.0.0.1:" + port + "/ serving " + data.getAbsolutePath());
    }

    public static void start() throws IOException {
        start(DEFAULT_PORT, new File(DEFAULT_DATA));
    }

    public static synchronized void start(int port, final File data) throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                InputStream body = exchange.getRequestBody();
                while (body.read() != -1) {
                }
                String path = exchange.getRequestURI().getPath().substring(1);
                File file;
                String type;
                if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                    file = new File(data, path + ".xml");
                    type = "text/xml; charset=utf-8";
                } else {
                    file = new File(data, path);
                    type = contentType(path);
                }
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests served so far, each as "METHOD /path?query". */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png"))
            return "image/png";
        if (path.endsWith(".gif"))
            return "image/gif";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg"))
            return "image/jpeg";
        if (path.endsWith(".xml"))
            return "text/xml; charset=utf-8";
        return "application/octet-stream";
    }
}
