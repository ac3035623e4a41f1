// Replacement for the VK API (api.vk.com/method/...) and the Instagram API (api.instagram.com/v1/...),
// which can't be reached here. It answers from the data in stubs/data.json over HTTPS on this
// machine's port 443, with the key made by android-prepare.sh; the app reaches it through the
// hosts file stubs/hosts (-Djdk.net.hosts.file) and that key as its trust store. Every image path
// (/img/...) is answered with the small PNG stubs/photo.png.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static HttpsServer server;
    private final JSONObject vk;
    private final JSONObject insta;
    private final byte[] png;

    private ApiServer(JSONObject data, byte[] png) throws JSONException {
        vk = data.getJSONObject("vk");
        insta = data.getJSONObject("instagram");
        this.png = png;
    }

    /** Starts the replacement once per JVM; a second class loader finds the port taken and leaves it. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/tls/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        final ApiServer api = new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8)),
                Files.readAllBytes(Paths.get("stubs/photo.png")));
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", api::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        // Body parameters override query ones of the same name, and no access_token or API version
        // is checked, while VK and Instagram both refuse calls without a valid token.
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("/img/")) {
                body = png;
                type = "image/png";
            } else if (path.startsWith("/method/")) {
                body = vkMethod(path.substring("/method/".length()), params, base).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/v1/")) {
                body = instagram(path.substring("/v1/".length()), params, base).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- VK ----

    private JSONObject vkMethod(String method, Map<String, String> params, String base) throws JSONException {
        switch (method) {
            case "photos.search":
                return vkResponse(photosSearch(params, base), params);
            case "photos.get":
                return vkResponse(photosGet(params, base), params);
            case "users.get":
                return new JSONObject().put("response", usersGet(params));
            default:
                return new JSONObject().put("error", new JSONObject()
                        .put("error_code", 3)
                        .put("error_msg", "Unknown method passed")
                        .put("request_params", new JSONArray()));
        }
    }

    private List<JSONObject> photosSearch(Map<String, String> params, String base) throws JSONException {
        // A missing lat or long throws here, while VK's photos.search also accepts a search by q
        // alone.
        double lat = Double.parseDouble(params.get("lat"));
        double lng = Double.parseDouble(params.get("long"));
        // Any radius is taken as a distance in metres, while VK accepts only a few fixed radius
        // values.
        double radius = Double.parseDouble(params.getOrDefault("radius", "5000"));
        String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        JSONArray photos = vk.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            if (photo.has("lat") && distance(lat, lng, photo.getDouble("lat"), photo.getDouble("long")) <= radius
                    && photo.getString("text").toLowerCase(Locale.ROOT).contains(q)) {
                found.add(vkPhoto(photo, base).put("lat", photo.getDouble("lat")).put("long", photo.getDouble("long")));
            }
        }
        return found;
    }

    private List<JSONObject> photosGet(Map<String, String> params, String base) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray photos = vk.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            if (photo.getString("owner_id").equals(params.get("owner_id")) && photo.getString("album").equals(params.get("album_id"))) {
                found.add(vkPhoto(photo, base));
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("date"), b.optLong("date")) * ("1".equals(params.get("rev")) ? -1 : 1));
        return found;
    }

    private JSONObject vkPhoto(JSONObject photo, String base) throws JSONException {
        // Only photo_130 and photo_604 are given, while VK photo objects of this form can also
        // carry other sizes such as photo_75 and photo_807.
        String image = base + "/img/vk" + photo.getInt("id");
        return new JSONObject()
                .put("id", photo.getInt("id"))
                .put("owner_id", photo.getInt("owner_id"))
                .put("photo_130", image + "_130.png")
                .put("photo_604", image + "_604.png")
                .put("date", photo.getLong("date"))
                .put("text", photo.getString("text"));
    }

    /** {"response": {"count": all found, "items": the page from offset}}. */
    private JSONObject vkResponse(List<JSONObject> found, Map<String, String> params) throws JSONException {
        // count has no upper limit here, while VK caps it at 1000 for these methods.
        return new JSONObject().put("response", new JSONObject()
                .put("count", found.size())
                .put("items", page(found, Integer.parseInt(params.getOrDefault("offset", "0")),
                        Integer.parseInt(params.getOrDefault("count", "100")))));
    }

    private JSONArray page(List<JSONObject> found, int offset, int count) {
        JSONArray items = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + count; i++) {
            items.put(found.get(i));
        }
        return items;
    }

    private JSONArray usersGet(Map<String, String> params) throws JSONException {
        // With neither user_ids nor user_id the answer is an empty array, while VK answers with
        // the token's own user.
        String ids = params.containsKey("user_ids") ? params.get("user_ids") : params.getOrDefault("user_id", "");
        JSONArray users = vk.getJSONArray("users");
        JSONArray found = new JSONArray();
        for (String id : ids.split(",")) {
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("id").equals(id.trim())) {
                    found.put(users.getJSONObject(i));
                }
            }
        }
        return found;
    }

    // ---- Instagram ----

    private JSONObject instagram(String path, Map<String, String> params, String base) throws JSONException {
        String[] parts = path.split("/");
        if (path.equals("media/search") && params.containsKey("lat") && params.containsKey("lng")) {
            double lat = Double.parseDouble(params.get("lat"));
            double lng = Double.parseDouble(params.get("lng"));
            // No maximum is applied to distance here, while Instagram's media search caps it at
            // 5000 metres.
            double distance = Double.parseDouble(params.getOrDefault("distance", "1000"));
            List<JSONObject> found = new ArrayList<>();
            JSONArray media = insta.getJSONArray("media");
            for (int i = 0; i < media.length(); i++) {
                JSONObject item = media.getJSONObject(i);
                if (distance(lat, lng, item.getDouble("lat"), item.getDouble("lng")) <= distance) {
                    found.add(instaMedia(item, base));
                }
            }
            return new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", new JSONArray(found));
        }
        JSONObject user = parts.length == 4 && parts[0].equals("users") && parts[2].equals("media") && parts[3].equals("recent")
                ? instaUser(parts[1]) : null;
        if (user == null) {
            return new JSONObject().put("meta", new JSONObject()
                    .put("code", 400)
                    .put("error_type", "APINotFoundError")
                    .put("error_message", "invalid request or unknown user"));
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray media = insta.getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            if (media.getJSONObject(i).getString("user").equals(user.getString("id"))) {
                found.add(instaMedia(media.getJSONObject(i), base));
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("created_time"), a.optLong("created_time")));
        int count = Integer.parseInt(params.getOrDefault("count", "20"));
        // A max_id that is not among the user's media gives the first page again, while Instagram
        // returns the media older than any given max_id.
        int offset = 0;
        for (int i = 0; i < found.size(); i++) {
            // a next page starts after the item named by max_id
            if (found.get(i).getString("id").equals(params.get("max_id"))) offset = i + 1;
        }
        JSONObject pagination = new JSONObject();
        // Only next_url is given, while Instagram's pagination also carries next_max_id.
        if (found.size() > offset + count) {
            pagination.put("next_url", base + "/v1/" + path + "?count=" + count + "&max_id=" + found.get(offset + count - 1).getString("id"));
        }
        return new JSONObject()
                .put("meta", new JSONObject().put("code", 200))
                .put("pagination", pagination)
                .put("data", page(found, offset, count));
    }

    private JSONObject instaUser(String id) throws JSONException {
        JSONArray users = insta.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        }
        return null;
    }

    private JSONObject instaMedia(JSONObject item, String base) throws JSONException {
        String image = base + "/img/insta" + item.getString("id");
        // Only thumbnail and standard_resolution images are given; Instagram also sends
        // low_resolution and fields such as caption, likes, link and type, none of which appear
        // here.
        return new JSONObject()
                .put("id", item.getString("id"))
                .put("created_time", String.valueOf(item.getLong("created_time")))
                .put("location", new JSONObject().put("latitude", item.getDouble("lat")).put("longitude", item.getDouble("lng")))
                .put("images", new JSONObject()
                        .put("thumbnail", new JSONObject().put("url", image + "_150.png"))
                        .put("standard_resolution", new JSONObject().put("url", image + "_640.png")))
                .put("user", instaUser(item.getString("user")));
    }

    // ---- helpers ----

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
