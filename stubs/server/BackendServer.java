// Stands in for the app's HTTP backend (the host behind ServiceGenerator.API_BASE_URL): every
// CreateService path on 127.0.0.1, answering each action from the tabs, albums and photos of
// data.json; accounts, tokens, favorites, ratings, purchases and push ids are kept in memory, and
// image URLs point at /img/, which serves small solid-colour PNGs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public final class BackendServer {
    private static final String REGID_PATH = "/celebs/v4/index.php";
    private static final Map<String, Set<String>> ACTIONS = Map.of(
            "/tamil.actress.album/v2/index.php", Set.of("main_tab_sections", "detail_photos_tabs"),
            "/indianactress/index.php", Set.of("main_page", "detail_page", "album"),
            REGID_PATH, Set.of("update_rating", "search", "save_favorite", "remove_favorite"),
            "/tamil.actress.album/v4/index.php", Set.of("sync_favorites"),
            "/tamil.actress.album/v5/index.php", Set.of("login", "check_subscription", "update_purchase"));

    private final HttpServer http;
    private final String authKey;
    private final JsonObject data;
    private final int pageSize;
    private final List<JsonObject> albums = new ArrayList<>();
    private final Map<String, JsonObject> albumById = new HashMap<>();
    private final Map<String, JsonObject> photoById = new HashMap<>();
    private final Map<String, String> photoAlbum = new HashMap<>();

    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private final Map<String, String> regIds = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> favorites = new HashMap<>();
    private final Map<String, List<JsonObject>> purchases = new HashMap<>();
    private final Set<String> ratedApps = new HashSet<>();

    private BackendServer(int port, String authKey) throws IOException {
        this.authKey = authKey;
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        pageSize = data.get("pageSize").getAsInt();
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject();
            albums.add(album);
            albumById.put(str(album, "aid"), album);
            for (JsonObject photo : allPhotos(album)) {
                photoById.put(str(photo, "pid"), photo);
                photoAlbum.put(str(photo, "pid"), str(album, "aid"));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on the given port (0 = any free port); requests must carry authKey. */
    public static BackendServer start(int port, String authKey) throws IOException {
        BackendServer server = new BackendServer(port, authKey);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last body received for an action ("update_regid" for the push-id call), or null. */
    public synchronized JsonObject lastRequest(String action) {
        return lastRequests.get(action);
    }

    /** Push ids recorded by the update-regid call, keyed by appid. */
    public synchronized Map<String, String> regIds() {
        return new HashMap<>(regIds);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
                return;
            }
            Set<String> actions = ACTIONS.get(path);
            if (actions == null || !"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 404, "\"not found\"");
                return;
            }
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!authKey.equals(str(body, "auth_key"))) {
                sendJson(ex, 403, "\"forbidden\"");
                return;
            }
            String action = str(body, "action");
            if (action == null && path.equals(REGID_PATH) && body.has("isUpdate_regid") && body.get("isUpdate_regid").getAsBoolean()) {
                lastRequests.put("update_regid", body);
                if (str(body, "appid") != null && str(body, "regid") != null) {
                    regIds.put(str(body, "appid"), str(body, "regid"));
                }
                sendJson(ex, 200, "\"ok\"");
                return;
            }
            if (action == null || !actions.contains(action)) {
                sendJson(ex, 400, "\"unknown action\"");
                return;
            }
            lastRequests.put(action, body);
            JsonObject response = new JsonObject();
            response.add("result", answer(action, body));
            sendJson(ex, 200, response.toString());
        } catch (RuntimeException e) {
            sendJson(ex, 400, "\"bad request\"");
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String action, JsonObject body) {
        String account = account(body);
        JsonObject result = new JsonObject();
        switch (action) {
            case "main_tab_sections":
                result.add("tabs", tabs("tabs"));
                return result;
            case "detail_photos_tabs":
                result.add("tabs", tabs("photoTabs"));
                return result;
            case "main_page": {
                String type = str(body, "type");
                List<JsonObject> rows = new ArrayList<>();
                List<JsonObject> list = new ArrayList<>(albums);
                if ("A-Z List".equals(type)) {
                    list.sort(Comparator.comparing(a -> str(a, "name").toLowerCase()));
                }
                for (JsonObject album : list) {
                    if ("A-Z List".equals(type) || album.getAsJsonArray("tabs").contains(new JsonPrimitive(String.valueOf(type)))) {
                        rows.add(albumRow(album));
                    }
                }
                result = paged(rows, page(body));
                if (page(body) == 1) {
                    result.addProperty("app_rated", ratedApps.contains(str(body, "appid")));
                    result.addProperty("no_ads", account != null && purchases.containsKey(account));
                }
                return result;
            }
            case "detail_page": {
                JsonObject album = albumById.get(str(body, "aid"));
                String type = str(body, "type");
                Set<String> liked = account == null ? Set.of() : favorites.getOrDefault(account, Map.of()).getOrDefault(str(body, "aid"), Set.of());
                List<JsonObject> rows = new ArrayList<>();
                if (album != null && "gallery_view".equals(type) && str(body, "titleid") == null) {
                    for (JsonObject photo : allPhotos(album)) {
                        rows.add(photoRow(photo, album, liked));
                    }
                } else if (album != null && "gallery_view".equals(type)) {
                    for (JsonObject gallery : galleries(album)) {
                        if (String.valueOf(str(body, "titleid")).equals(str(gallery, "titleid"))) {
                            for (JsonElement p : gallery.getAsJsonArray("photos")) {
                                rows.add(photoRow(p.getAsJsonObject(), album, liked));
                            }
                        }
                    }
                } else if (album != null && "Favorites".equals(type)) {
                    for (JsonObject photo : allPhotos(album)) {
                        if (liked.contains(str(photo, "pid"))) {
                            rows.add(photoRow(photo, album, liked));
                        }
                    }
                } else if (album != null) {
                    for (JsonObject gallery : galleries(album)) {
                        if (str(gallery, "tab").equals(type)) {
                            rows.add(galleryRow(gallery, album));
                        }
                    }
                    for (JsonElement p : album.getAsJsonArray("photos")) {
                        if (str(p.getAsJsonObject(), "tab").equals(type)) {
                            rows.add(photoRow(p.getAsJsonObject(), album, liked));
                        }
                    }
                }
                return paged(rows, page(body));
            }
            case "album": {
                JsonObject album = albumById.get(str(body, "aid"));
                if (album != null) {
                    result.add("album", albumRow(album));
                }
                return result;
            }
            case "search": {
                String q = str(body, "q");
                JsonArray list = new JsonArray();
                for (JsonObject album : albums) {
                    if (q != null && !q.isBlank() && str(album, "name").toLowerCase().contains(q.trim().toLowerCase())) {
                        list.add(albumRow(album));
                    }
                }
                result.add("list", list);
                result.addProperty("page", -1);
                return result;
            }
            case "login": {
                String id = str(body, "account_id");
                if (id == null) {
                    result.addProperty("statusCode", 400);
                    result.addProperty("message", "account_id missing");
                    return result;
                }
                accounts.put(id, str(body, "email"));
                String token = UUID.randomUUID().toString();
                tokens.put(token, id);
                result.addProperty("statusCode", 200);
                result.addProperty("token", token);
                result.addProperty("no_ads", purchases.containsKey(id));
                return result;
            }
            case "sync_favorites": {
                JsonArray list = new JsonArray();
                result.addProperty("statusCode", account == null ? 404 : 200);
                Map<String, Set<String>> liked = account == null ? Map.of() : favorites.getOrDefault(account, Map.of());
                for (Map.Entry<String, Set<String>> e : liked.entrySet()) {
                    JsonObject album = albumById.get(e.getKey());
                    JsonArray photos = new JsonArray();
                    for (String pid : e.getValue()) {
                        JsonObject item = photoRow(photoById.get(pid), album, e.getValue());
                        item.addProperty("type", 0);
                        photos.add(item);
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("aid", e.getKey());
                    entry.addProperty("name", str(album, "name"));
                    entry.add("photos", photos);
                    list.add(entry);
                }
                result.add("list", list);
                return result;
            }
            case "save_favorite":
            case "remove_favorite": {
                String aid = str(body, "aid");
                String pid = str(body, "pid");
                if (account == null) {
                    result.addProperty("status", 404);
                    result.addProperty("message", "Session expired, please login again");
                } else if (pid == null || aid == null || !aid.equals(photoAlbum.get(pid))) {
                    result.addProperty("status", 400);
                    result.addProperty("message", "Unknown photo");
                } else if (action.equals("save_favorite")) {
                    favorites.computeIfAbsent(account, k -> new LinkedHashMap<>()).computeIfAbsent(aid, k -> new LinkedHashSet<>()).add(pid);
                    result.addProperty("status", 200);
                    result.addProperty("message", "Added to favorites");
                } else {
                    Map<String, Set<String>> albumsLiked = favorites.getOrDefault(account, new HashMap<>());
                    albumsLiked.getOrDefault(aid, new HashSet<>()).remove(pid);
                    albumsLiked.values().removeIf(Set::isEmpty);
                    result.addProperty("status", 200);
                    result.addProperty("message", "Removed from favorites");
                }
                return result;
            }
            case "update_rating":
                if (str(body, "appid") != null) {
                    ratedApps.add(str(body, "appid"));
                }
                result.addProperty("status", 200);
                return result;
            case "check_subscription":
                result.addProperty("statusCode", account == null ? 404 : 200);
                return result;
            case "update_purchase": {
                if (account == null) {
                    result.addProperty("statusCode", 404);
                    return result;
                }
                for (JsonElement e : JsonParser.parseString(str(body, "data")).getAsJsonArray()) {
                    JsonObject purchase = e.getAsJsonObject();
                    if (str(purchase, "productId") != null && str(purchase, "purchaseToken") != null) {
                        purchases.computeIfAbsent(account, k -> new ArrayList<>()).add(purchase);
                    }
                }
                result.addProperty("statusCode", 200);
                result.addProperty("active", purchases.containsKey(account));
                return result;
            }
            default:
                throw new IllegalArgumentException(action);
        }
    }

    /** The account a token was issued to, if it matches the body's account_id; null otherwise. */
    private String account(JsonObject body) {
        String id = str(body, "account_id");
        return id != null && id.equals(tokens.get(str(body, "token"))) ? id : null;
    }

    private JsonArray tabs(String key) {
        JsonArray tabs = new JsonArray();
        for (JsonElement name : data.getAsJsonArray(key)) {
            JsonObject tab = new JsonObject();
            tab.add("name", name);
            tabs.add(tab);
        }
        return tabs;
    }

    private JsonObject paged(List<JsonObject> rows, int page) {
        int from = Math.min((page - 1) * pageSize, rows.size());
        int to = Math.min(from + pageSize, rows.size());
        JsonArray list = new JsonArray();
        rows.subList(from, to).forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("page", to < rows.size() ? page + 1 : -1);
        return result;
    }

    private JsonObject albumRow(JsonObject album) {
        JsonObject row = new JsonObject();
        row.addProperty("aid", str(album, "aid"));
        row.addProperty("name", str(album, "name"));
        row.addProperty("image", image("a" + str(album, "aid")));
        row.add("aspect", album.get("aspect"));
        row.addProperty("type", "list");
        return row;
    }

    private JsonObject galleryRow(JsonObject gallery, JsonObject album) {
        JsonObject first = gallery.getAsJsonArray("photos").get(0).getAsJsonObject();
        JsonObject row = new JsonObject();
        row.addProperty("aid", str(album, "aid"));
        row.addProperty("titleid", str(gallery, "titleid"));
        row.addProperty("title", str(gallery, "title"));
        row.addProperty("name", str(album, "name"));
        row.addProperty("image", image("p" + str(first, "pid")));
        row.add("aspect", first.get("aspect"));
        row.addProperty("type", "list");
        return row;
    }

    private JsonObject photoRow(JsonObject photo, JsonObject album, Set<String> liked) {
        JsonObject row = new JsonObject();
        row.addProperty("pid", str(photo, "pid"));
        row.addProperty("aid", str(album, "aid"));
        row.addProperty("name", str(album, "name"));
        row.addProperty("title", str(album, "name"));
        row.addProperty("image", image("p" + str(photo, "pid")));
        row.add("aspect", photo.get("aspect"));
        row.addProperty("type", "photo");
        row.addProperty("favorite", liked.contains(str(photo, "pid")));
        return row;
    }

    private String image(String id) {
        return baseUrl() + "/img/" + id + ".png?size=m";
    }

    private static List<JsonObject> galleries(JsonObject album) {
        List<JsonObject> list = new ArrayList<>();
        if (album.has("galleries")) {
            album.getAsJsonArray("galleries").forEach(g -> list.add(g.getAsJsonObject()));
        }
        return list;
    }

    private static List<JsonObject> allPhotos(JsonObject album) {
        List<JsonObject> list = new ArrayList<>();
        album.getAsJsonArray("photos").forEach(p -> list.add(p.getAsJsonObject()));
        for (JsonObject gallery : galleries(album)) {
            gallery.getAsJsonArray("photos").forEach(p -> list.add(p.getAsJsonObject()));
        }
        return list;
    }

    private static int page(JsonObject body) {
        return Math.max(1, body.has("page") ? body.get("page").getAsInt() : 0);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] png(String id) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = (id.hashCode() * 0x9E3779B1) & 0xFFFFFF;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
