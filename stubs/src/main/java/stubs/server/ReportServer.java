// Stand-in for the app's report servers (crash reports, usage statistics, feedback, update checks): on loopback, it keeps what is posted and answers GETs from files placed in it.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class ReportServer {
    /** One posted request: its path with the query, and its body, unzipped, as bytes and as UTF-8 text. */
    public static class Post {
        public final String path;
        public final byte[] raw;
        public final String body;

        Post(String path, byte[] raw) {
            this.path = path;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final List<Post> posts = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Places a file that path answers with: to a GET, and to a POST instead of the plain acknowledgement. */
    public void put(String path, byte[] content) {
        files.put(path, content);
    }

    public List<Post> posts() {
        return posts;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] answer;
        int code = 200;
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            if (encoding != null && encoding.contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            String query = ex.getRequestURI().getRawQuery();
            posts.add(new Post(query == null ? path : path + "?" + query, body.toByteArray()));
            answer = files.containsKey(path) ? files.get(path) : "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path)) {
            answer = files.get(path);
        } else {
            code = 404;
            answer = new byte[0];
        }
        ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }
}
