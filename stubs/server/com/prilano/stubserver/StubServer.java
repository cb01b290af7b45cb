// Stand-in for the apps' backend server, which can't be had: answers the apps' requests (form
// parameters POSTed to /<method>) from data.json beside it, keeps what they post in memory, and
// serves the one placeholder image that every image URL it hands out points at.
package com.prilano.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    private static final Path HOME = Paths.get("stubs", "server");
    private static StubServer running;

    /** headers [{header, category_img, author_name, texts [{text_id, text}]}], comments {text_id: [oldest first]}, users, pltexts */
    public final JsonObject data;
    public final List<String> reportedUserIds = new ArrayList<>();
    private final Map<String, String> userNames = new HashMap<>();
    private final Map<String, JsonArray> chats = new HashMap<>();
    private final String base;

    private StubServer(String base) throws Exception {
        this.base = base;
        try (InputStreamReader reader = new InputStreamReader(
                Files.newInputStream(HOME.resolve("data.json")), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
    }

    /** Starts the server once per JVM on the port of apiUrl (http://localhost:PORT/). */
    public static synchronized StubServer start(String apiUrl) throws Exception {
        if (running == null) {
            running = new StubServer(apiUrl);
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", URI.create(apiUrl).getPort()), 0);
            http.createContext("/", running::handle);
            http.start();
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (method.startsWith("images/")) {
                body = Files.readAllBytes(HOME.resolve("avatar.png"));
                type = "image/png";
            } else {
                Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    body = new Gson().toJson(answer(method, params)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (IllegalArgumentException e) {
            code = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new IllegalArgumentException("missing parameter " + name);
        return value;
    }

    private JsonElement answer(String method, Map<String, String> p) {
        JsonObject result = new JsonObject();
        switch (method) {
            case "GetGdHeaders": {
                JsonArray headers = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("headers")) {
                    JsonObject header = element.getAsJsonObject().deepCopy();
                    header.addProperty("texts_count", String.valueOf(header.remove("texts").getAsJsonArray().size()));
                    header.addProperty("category_img", image(header.get("category_img").getAsString()));
                    headers.add(header);
                }
                result.add("gdheaders", headers);
                return result;
            }
            case "GetGdTexts": {
                int number = Integer.parseInt(need(p, "gd_header"));
                JsonArray headers = data.getAsJsonArray("headers");
                if (number < 1 || number > headers.size()) throw new IllegalArgumentException("no header " + number);
                result.add("gdtexts", headers.get(number - 1).getAsJsonObject().get("texts"));
                return result;
            }
            case "GetGdComments": {
                JsonArray all = comments(need(p, "text_id"));
                int from = Integer.parseInt(need(p, "StartFrom"));
                JsonArray page = new JsonArray();
                for (int i = all.size() - 1 - from; i >= 0 && page.size() < 20; i--) {
                    JsonObject comment = all.get(i).getAsJsonObject().deepCopy();
                    comment.addProperty("avatar", image(comment.get("avatar").getAsString()));
                    page.add(comment);
                }
                result.add("gdcomments", page);
                return result;
            }
            case "AddGdComment": {
                String userId = p.getOrDefault("app_user_id", "0");
                JsonObject comment = new JsonObject();
                comment.addProperty("author_name", userNames.getOrDefault(userId, userId));
                comment.addProperty("author_id", userId);
                comment.addProperty("comment", need(p, "comment"));
                comment.addProperty("avatar", "avatar.png");
                comment.addProperty("country", "0");
                comments(need(p, "text_id")).add(comment);
                return result;
            }
            case "RandPhotoUsersList": {
                String country = need(p, "country"), gender = need(p, "gender"), language = need(p, "language");
                List<JsonObject> users = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("users")) {
                    JsonObject user = element.getAsJsonObject();
                    if (matches(country, user, "country_iso3") && matches(gender, user, "gender")
                            && matches(language, user, "language_639_1")) {
                        users.add(withImage(user));
                    }
                }
                Collections.shuffle(users);
                JsonArray list = new JsonArray();
                users.forEach(list::add);
                result.add("userslist", list);
                return result;
            }
            case "GetUserInfo": {
                String userId = need(p, "user_id");
                for (JsonElement element : data.getAsJsonArray("users")) {
                    if (element.getAsJsonObject().get("userid").getAsString().equals(userId)) {
                        return withImage(element.getAsJsonObject());
                    }
                }
                if (!userNames.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
                result.addProperty("userid", userId);
                result.addProperty("username", userNames.get(userId));
                return result;
            }
            case "GetPlTexts":
                result.add("pltexts", data.get("pltexts"));
                return result;
            case "ReportUser":
                reportedUserIds.add(need(p, "user_id"));
                return result;
            case "SetUserName":
                userNames.put(need(p, "user_id"), need(p, "user_name"));
                return result;
            case "GetChatMessages":
                result.add("messages", chat(need(p, "app_user_id"), p.get("user_id")));
                return result;
            case "SendChatMessage": {
                String userId = need(p, "app_user_id");
                JsonObject message = new JsonObject();
                message.addProperty("user_name", userNames.getOrDefault(userId, userId));
                message.addProperty("text", need(p, "text"));
                chat(userId, p.get("user_id")).add(message);
                return result;
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    /** The comments of a text, oldest first. */
    public JsonArray comments(String textId) {
        JsonObject comments = data.getAsJsonObject("comments");
        if (!comments.has(textId)) comments.add(textId, new JsonArray());
        return comments.getAsJsonArray(textId);
    }

    /** The messages between two users; with no other user, the common room. */
    private JsonArray chat(String userId, String otherId) {
        String key = otherId == null ? "" : userId.compareTo(otherId) < 0 ? userId + "|" + otherId : otherId + "|" + userId;
        return chats.computeIfAbsent(key, k -> new JsonArray());
    }

    private static boolean matches(String wanted, JsonObject user, String field) {
        return wanted.equals("0") || wanted.equalsIgnoreCase(user.get(field).getAsString());
    }

    private JsonObject withImage(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("avatar", image(user.get("avatar").getAsString()));
        return copy;
    }

    private String image(String name) {
        return base + "images/" + name;
    }
}
