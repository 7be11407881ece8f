/*
 * Stand-in for the app's own backend server, which is not to be had: a small HTTP server on a loopback
 * port that answers the app's calls from in-memory state seeded from stubs/server/seed.json.
 * It reads the app's envelope (serviceId, actionId, secretKey, langType, content) and replies
 * {status, msg, data}; status 1 is success.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final State state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, RawHandler> paths = new HashMap<>();
    private HttpServer server;

    public Backend(State state) {
        this.state = state;
        Registry.registerAll(this);
    }

    /** Starts a backend with fresh seeded state on the loopback port given (0 = a free one). */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(State.seeded());
        b.listen(port);
        return b;
    }

    /** A call of the app's envelope, by service and action id. */
    public void on(int serviceId, int actionId, Handler h) {
        handlers.put(serviceId + "/" + actionId, h);
    }

    /** A plain form-post path beside the envelope (e.g. the payment gateway stand-in). */
    public void onPath(String path, RawHandler h) {
        paths.put(path, h);
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app posts its envelope to. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String body = read(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        String reply;
        String type = "application/json; charset=utf-8";
        RawHandler raw = paths.get(path);
        if (raw != null) {
            reply = raw.handle(body, ex.getRequestURI().getRawQuery());
            type = "text/plain; charset=utf-8";
        } else {
            reply = GSON.toJson(dispatch(body));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Handles one envelope and returns the {status, msg, data} reply; a null data leaves the key out (16/15 reads that as paid). */
    public JsonObject dispatch(String body) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject env = JsonParser.parseString(body).getAsJsonObject();
            Req req = new Req(this, env);
            Handler h = handlers.get(req.serviceId + "/" + req.actionId);
            if (h == null) throw new Fail(0, "unknown call " + req.serviceId + "/" + req.actionId);
            Object data;
            synchronized (state) {
                data = h.handle(req);
            }
            reply.addProperty("status", 1);
            reply.addProperty("msg", "ok");
            if (data != null) reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (Fail f) {
            reply.addProperty("status", f.status);
            reply.addProperty("msg", f.getMessage());
            if (f.data != null) reply.add("data", GSON.toJsonTree(f.data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("status", 0);
            reply.addProperty("msg", "bad request: " + e);
        }
        return reply;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the backend alone: java backend.Backend [port] */
    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on " + b.url());
    }
}
