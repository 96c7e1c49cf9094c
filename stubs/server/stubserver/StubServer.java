/*
 * serve merges query and form parameters into one map, logs them, and looks the path up in the
 * endpoint map that the Area classes fill from start; any exception becomes a 500 whose body is
 * the exception text. Only one server runs per process, shared until stop.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform and game servers (not the real ones): one small HTTP server on
 * 127.0.0.1 at the port of the app's "server_url" setting. It keeps each user's state in memory
 * and serves content from the files in stubs/server/data/.
 *
 * Each area adds its endpoints in its own class in this folder, named *Endpoints and
 * implementing {@link Area}; the server finds them by their file names, so no list is edited.
 * Run it alone with {@link #main}.
 */
public final class StubServer {

    /** One endpoint: answers a request. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** An area's endpoints, registered with {@link StubServer#on}. */
    public interface Area {
        void register(StubServer server);
    }

    /** A request: path (without the leading '/'), query and form parameters, headers. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, String> params,
                Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8",
                    json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply error(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8",
                    message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The folder of this server's sources and data, from the project root. */
    public static final File HOME = new File("stubs/server");

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, Map<String, Object>> users =
            new ConcurrentHashMap<String, Map<String, Object>>();
    /** Every request seen, as "path?name=value&...", in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server once in this process (waiting up to 120 s for the port) and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (running != null) {
            return running;
        }
        int port = URI.create(serverUrl()).getPort();
        HttpServer http = null;
        long deadline = System.currentTimeMillis() + 120000;
        while (http == null) {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        StubServer server = new StubServer(http);
        http.createContext("/", server::serve);
        http.start();
        // Class names come from the .java file names, e.g. GameEndpoints.java gives
        // stubserver.GameEndpoints, so each such source needs a compiled class with a no-argument
        // constructor or start throws.
        for (String name : HOME.toPath().resolve("stubserver").toFile().list()) {
            if (name.endsWith("Endpoints.java")) {
                String cls = "stubserver." + name.substring(0, name.length() - 5);
                ((Area) Class.forName(cls).getDeclaredConstructor().newInstance()).register(server);
            }
        }
        running = server;
        return server;
    }

    /** Stops the server and frees its port. */
    public synchronized void stop() {
        http.stop(0);
        synchronized (StubServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** The app's "server_url" setting, read from its string resources. */
    public static String serverUrl() throws IOException {
        String xml = new String(Files.readAllBytes(
                new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_url\">([^<]+)<").matcher(xml);
        if (!m.find()) {
            throw new IOException("no server_url string");
        }
        return m.group(1);
    }

    /** Sets the endpoint of a path; returns the one it replaces, if any. */
    public Endpoint on(String path, Endpoint endpoint) {
        return endpoints.put(path, endpoint);
    }

    /** The state kept for one user (by auth code); empty at first. */
    public Map<String, Object> user(String auth) {
        return users.computeIfAbsent(String.valueOf(auth),
                k -> new ConcurrentHashMap<String, Object>());
    }

    /** Forgets every user's state and the request log. */
    public void reset() {
        users.clear();
        log.clear();
    }

    /** The text of a data file in stubs/server/data/. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(HOME, "data/" + name).toPath()),
                StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), params);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parse(body.toString(StandardCharsets.UTF_8.name()), params);
            log.add(path + "?" + params);
            Endpoint endpoint = endpoints.get(path);
            reply = endpoint == null ? Reply.error(404, "not found: " + path)
                    : endpoint.handle(new Request(ex.getRequestMethod(), path, params,
                            ex.getRequestHeaders()));
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        // Later values win: a form field replaces a query parameter of the same name, and a bare
        // name such as debug maps to an empty string.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Runs the server alone until stopped (Ctrl-C). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server at " + serverUrl());
    }
}
