/*
 * Stand-in for the app's own backend (Global.getServerUrl()), a server that can't be had here: a
 * small HTTP server doing the real work in memory, with only the endpoints RestApiManager calls.
 * Users and their tokens, favorites per user, likes, the verse of the day and push tokens live
 * until it stops. Errors answer {"code": ..., "message": ...}, as ApiError reads them.
 * Run: java -cp <classes and Gson> backend.BackendServer [port]. See README, "Stand-ins".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves HTTP on the loopback address from one synchronized handler, which routes each request by
 * path and method through an if-else chain, so the shared state (users by token, likes by favorite
 * id, the favorite id counter) changes one request at a time. A call to /token makes a random UUID
 * token and a new user. Every other route first decodes the Bearer header back to that token and
 * answers 401 when no user has it. The likes, addLike and verse-of-the-day branches sit above the
 * prefix DELETE on /favorites/, so moving them below it would send such DELETEs to the removal
 * branch. Favorite ids come from one counter shared by all users. Any RuntimeException, such as a
 * missing or non-numeric query value, becomes a 400 error body.
 */
public class BackendServer {
    /** The server's own passages for the verse of the day: book, chapter, first and last verse. */
    private static final int[][] PASSAGES = {
            {43, 3, 16, 17}, {19, 23, 1, 4}, {20, 3, 5, 6}, {23, 40, 31, 31}, {45, 8, 28, 28},
            {50, 4, 6, 7}, {24, 29, 11, 11}, {40, 11, 28, 30}, {46, 13, 4, 7}, {19, 46, 1, 3},
    };
    private static final Gson GSON = new Gson();

    static class User {
        final Map<Integer, JsonObject> favorites = new LinkedHashMap<>();
        String pushToken;
        boolean migratedToTopics;
    }

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>();
    private int nextFavoriteId = 1;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (path.equals("/token")) {
                String token = UUID.randomUUID().toString();
                users.put(token, new User());
                JsonObject tokenInfo = new JsonObject();
                tokenInfo.addProperty("token", token);
                send(exchange, 200, tokenInfo.toString());
                return;
            }
            String token = token(exchange.getRequestHeaders().getFirst("Authorization"));
            User user = users.get(token);
            if (user == null) {
                error(exchange, 401, "Unknown user token, please restart the app");
            } else if (path.equals("/favorites") && method.equals("GET")) {
                JsonArray list = new JsonArray();
                user.favorites.values().forEach(list::add);
                send(exchange, 200, list.toString());
            } else if (path.equals("/favorites") && method.equals("POST")) {
                JsonObject favorite = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                int start = favorite.has("verseStart") ? favorite.get("verseStart").getAsInt() : 0;
                int end = favorite.has("verseEnd") ? favorite.get("verseEnd").getAsInt() : 0;
                if (start < 1 || end < start) {
                    error(exchange, 400, "Select the verses to add first");
                    return;
                }
                favorite.addProperty("id", nextFavoriteId++);
                if (!favorite.has("dateAdded"))
                    favorite.addProperty("dateAdded", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                user.favorites.put(favorite.get("id").getAsInt(), favorite);
                send(exchange, 200, favorite.toString());
            } else if (path.startsWith("/favorites/likes/")) {
                int id = Integer.parseInt(path.substring("/favorites/likes/".length()));
                Set<String> liked = likes.getOrDefault(id, new HashSet<>());
                JsonObject likeInfo = new JsonObject();
                likeInfo.addProperty("likeCount", liked.size());
                likeInfo.addProperty("userLiked", liked.contains(token));
                send(exchange, 200, likeInfo.toString());
            } else if (path.equals("/favorites/addLike")) {
                Set<String> liked = likes.computeIfAbsent(Integer.parseInt(query.get("svId")), k -> new HashSet<>());
                if (Integer.parseInt(query.get("val")) > 0)
                    liked.add(token);
                else
                    liked.remove(token);
                send(exchange, 200, "{}");
            } else if (path.equals("/favorites/verseOfTheDay")) {
                int index = (int) (LocalDate.now().toEpochDay() % PASSAGES.length);
                JsonObject verse = new JsonObject();
                verse.addProperty("id", index + 1);
                verse.addProperty("bibleId", 1);
                verse.addProperty("bookId", PASSAGES[index][0]);
                verse.addProperty("chapterId", PASSAGES[index][1]);
                verse.addProperty("verseStart", PASSAGES[index][2]);
                verse.addProperty("verseEnd", PASSAGES[index][3]);
                send(exchange, 200, verse.toString());
            } else if (path.startsWith("/favorites/") && method.equals("DELETE")) {
                if (user.favorites.remove(Integer.parseInt(path.substring("/favorites/".length()))) == null)
                    error(exchange, 404, "No such favorite");
                else
                    send(exchange, 200, "{}");
            } else if (path.equals("/push") && query.containsKey("token")) {
                user.pushToken = query.get("token");
                send(exchange, 200, "{}");
            } else if (path.equals("/push/migrateToTopics")) {
                user.migratedToTopics = true;
                send(exchange, 200, "{}");
            } else {
                error(exchange, 404, "Not found: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    /** Pushes tokens stored so far, for whoever checks that a device's token arrived. */
    public synchronized Set<String> getPushTokens() {
        Set<String> tokens = new HashSet<>();
        for (User user : users.values())
            if (user.pushToken != null)
                tokens.add(user.pushToken);
        return tokens;
    }

    /** "Bearer " + base64url(token), as RestApiManager sends it; null when it can't be read. */
    private static String token(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer "))
            return null;
        try {
            return new String(Base64.getUrlDecoder().decode(authorization.substring(7).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        send(exchange, status, error.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
