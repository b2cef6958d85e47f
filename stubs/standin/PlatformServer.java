/*
 * Runs an HTTP server on a free loopback port, started by the constructor; handle records every
 * request, then answers with a status set through status, a body set through serve, or an empty
 * 200 otherwise. A Range header's first number N above zero yields a 206 with bytes N to the end.
 * await polls the recorded list every 20 ms.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the ad platform's servers (stat collector, tracking URLs, file host), for
 * tests and the example only. Listens on 127.0.0.1 at a free port, records every request and
 * serves given bytes, honouring "Range: bytes=N-" with 206.
 */
public final class PlatformServer implements AutoCloseable {

    public static final class Request {
        public final String path, range;
        public final byte[] body;

        Request(String path, String range, byte[] body) {
            this.path = path;
            this.range = range;
            this.body = body;
        }
    }

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Serves data at path with the given Content-Type. */
    public void serve(String path, byte[] data, String contentType) {
        files.put(path, data);
        types.put(path, contentType);
    }

    /** Answers path with this status and no body. */
    public void status(String path, int code) {
        statuses.put(path, code);
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) found.add(r);
        }
        return found;
    }

    /** Waits up to ms for a request to path; null when none came. */
    public Request await(String path, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; ; Thread.sleep(20)) {
            List<Request> found = requests(path);
            if (!found.isEmpty()) return found.get(0);
            if (System.currentTimeMillis() > end) return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(new Request(path, range, ex.getRequestBody().readAllBytes()));
        byte[] data = files.get(path);
        int code = statuses.getOrDefault(path, data == null ? 200 : 0);
        if (code != 0) {
            ex.sendResponseHeaders(code, -1);
        } else {
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            ex.getResponseHeaders().set("Content-Type", types.get(path));
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, data.length - from);
            }
        }
        ex.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
