// Stand-in for the frames server backgrounds.example, which can't be had here: a static HTTP server
// for the placeholder frame pictures in stubs/frames-server (/wildframes/wild007.jpg … wild021.jpg).
// stubs/hosts points the name at this machine (surefire's -Djdk.net.hosts.file).
package com.example.backgrounds;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FramesServer {

    private final HttpServer server;

    public FramesServer(int port, final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves on port 80 until killed: java -cp target/classes com.example.backgrounds.FramesServer */
    public static void main(String[] args) throws IOException {
        new FramesServer(80, new File("stubs/frames-server")).start();
    }
}
