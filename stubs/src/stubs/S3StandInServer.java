// Stand-in for Amazon S3: a small local HTTP server (not S3) that serves files from a folder on GET
// and stores the request body on PUT, so the app's plain-HTTP config, image and upload calls work here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class S3StandInServer {
    private final File root;
    private final HttpServer server;
    private ExecutorService executor;

    public S3StandInServer(File root, int port) throws IOException {
        this.root = root;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getRoot() {
        return root;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path == null || path.contains("..")) {
            send(exchange, 400, "text/plain", "bad path".getBytes("UTF-8"));
            return;
        }
        File file = new File(root, path.replaceFirst("^/+", ""));
        if ("GET".equals(method)) {
            if (file.isFile()) {
                // The whole file is always sent and Range headers are ignored, though S3 honours
                // them.
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                // Unlike S3, which answers a missing key with an XML NoSuchKey error, this sends a
                // plain-text 404.
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } else if ("PUT".equals(method)) {
            // PUT stores any body with no signature check, and its reply lacks the ETag header
            // that S3 returns.
            byte[] body = readAll(exchange.getRequestBody());
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            // HEAD and DELETE end here with 405, though S3 supports both.
            send(exchange, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Serves args[0] (default stubs/s3-data) on port args[1] (default 8089) until killed. */
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/s3-data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        if (!new File(root, S3DemoData.BUCKET + "/config.json").isFile()) {
            S3DemoData.write(root);
        }
        S3StandInServer server = new S3StandInServer(root, port);
        server.start();
        System.out.println("S3 stand-in serving " + root.getAbsolutePath()
                + " at http://127.0.0.1:" + server.getPort() + "/");
    }
}
