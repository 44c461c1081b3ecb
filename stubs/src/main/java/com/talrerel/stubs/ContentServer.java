package com.talrerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the content server (the maker's, which can't be had): a small HTTP server on
 * localhost that answers the app's TALREREL calls from the sample files of a content folder
 * (stubs/content by default). An endpoint's items are the array in "endpoint.json":
 * "endpoint/diff.json" answers those updated after ?since= (all without it), a POST of
 * {"ids": [...]} to "endpoint/to_remove.json" answers the ids no longer there; "time/current.json"
 * answers the server's date, "security" (sign-in) the user infos; any other path is the file of
 * that name in the folder.
 */
public final class ContentServer {

    private static HttpServer server;

    private ContentServer() {
    }

    /** Starts on the port (0: any free one) over stubs/content; returns the base url. */
    public static String start(final int port) throws IOException {
        return start(port, new File("stubs/content"));
    }

    /** Starts on the port over the given content folder, replacing a running one; returns the base url. */
    public static synchronized String start(final int port, final File content) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, content);
            } catch (final Exception e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(final HttpExchange exchange, final File content) throws Exception {
        final String path = exchange.getRequestURI().getPath().substring(1);
        final String query = exchange.getRequestURI().getRawQuery();
        if (path.endsWith("/diff.json")) {
            final String since = query != null && query.startsWith("since=")
                    ? URLDecoder.decode(query.substring(6), "UTF-8") : null;
            final JSONArray items = items(content, path.substring(0, path.length() - 10));
            final JSONArray changed = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                if (since == null || item.optString("updated_at", "").compareTo(since) > 0) {
                    changed.put(item);
                }
            }
            sendJson(exchange, changed.toString());
        } else if (path.endsWith("/to_remove.json")) {
            final JSONArray held = new JSONObject(body(exchange)).getJSONArray("ids");
            final JSONArray items = items(content, path.substring(0, path.length() - 15));
            final Set<Long> ids = new HashSet<>();
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getLong("id"));
            }
            final JSONArray removed = new JSONArray();
            for (int i = 0; i < held.length(); i++) {
                if (!ids.contains(held.getLong(i))) {
                    removed.put(held.getLong(i));
                }
            }
            sendJson(exchange, removed.toString());
        } else if (path.equals("time/current.json")) {
            final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
            sendJson(exchange, new JSONObject().put("date", now).toString());
        } else if (path.equals("security")) {
            sendJson(exchange, new String(Files.readAllBytes(new File(content, "user_info.json").toPath()), StandardCharsets.UTF_8));
        } else {
            final File file = new File(content, path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** The endpoint's items, their "{server}" file urls pointing at this server. */
    private static JSONArray items(final File content, final String endpoint) throws Exception {
        final File file = new File(content, endpoint + ".json");
        if (!file.isFile()) {
            return new JSONArray();
        }
        final String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{server}", "http://127.0.0.1:" + server.getAddress().getPort());
        return (JSONArray) new JSONTokener(text).nextValue();
    }

    private static String body(final HttpExchange exchange) throws IOException {
        final byte[] bytes = exchange.getRequestBody().readAllBytes();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void sendJson(final HttpExchange exchange, final String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(final HttpExchange exchange, final int status, final byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
