/*
 * Stand-in for the app's own server, which cannot be had here. It serves, on 127.0.0.1, the six
 * endpoints and the image paths the app asks for, computing each answer from the request and the
 * small data set in stubs/standin/data.json. It learns its paths and parameter names from the app's
 * own RequestBuilder and AppStrings getters at run time, and points the app at itself through the
 * "server.base.url" system property.
 */
package standin;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.AppStrings;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final String DATA_FILE = "stubs/standin/data.json";

    private final JsonObject data;
    private final AppStrings names = new AppStrings();
    private HttpServer server;
    private String base;
    private final Map<String, String> endpoints = new HashMap<>();
    private String imagePath;

    public StandInServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
    }

    /**
     * Starts on a free port of 127.0.0.1 and points the app's requests at it.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("server.base.url", base);
        endpoints.put(path(RequestBuilder.getAppDataUrl()), "app");
        endpoints.put(path(RequestBuilder.getCategoryUrl()), "shayari_categories");
        endpoints.put(path(RequestBuilder.getTagUrl()), "shayari");
        endpoints.put(path(RequestBuilder.getShareUrl()), "idea_categories");
        endpoints.put(path(RequestBuilder.getSearchUrl()), "ideas");
        endpoints.put(path(RequestBuilder.getDirectoryUrl()), "directory");
        ImageData probe = new ImageData();
        probe.name = "n";
        probe.hash = "h";
        probe.width = "1";
        probe.height = "1";
        String probeUrl = path(RequestBuilder.buildImageUrl(probe));
        imagePath = probeUrl.substring(0, probeUrl.length() - "/1x1/n/h.jpg".length());
        server.createContext("/", this::handle);
        server.start();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("server.base.url");
    }

    private String path(String url) {
        return URI.create(url.replace(" ", "%20")).getRawPath();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = params(exchange);
            String endpoint = endpoints.get(path);
            if (endpoint != null) {
                send(exchange, 200, "application/json", answer(endpoint, params).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(imagePath + "/")) {
                // .../WxH/name/hash.jpg
                String[] parts = path.substring(imagePath.length() + 1).split("/");
                String[] size = parts[0].split("x");
                send(exchange, 200, "image/jpeg", placeholder(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                        URLDecoder.decode(parts[1], "UTF-8"), "jpg"));
            } else if (path.startsWith("/files/")) {
                send(exchange, 200, "image/png", placeholder(256, 256, path, "png"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new HashMap<>();
        for (String source : new String[]{query, body}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private String answer(String endpoint, Map<String, String> params) {
        switch (endpoint) {
            case "app":
                return appData(params);
            case "shayari_categories":
                return shayariCategories();
            case "shayari":
                return shayariPage(params);
            case "idea_categories":
                return ideaCategories();
            case "ideas":
                return ideaPage(params);
            default:
                return directory(params);
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", 1);
        answer.addProperty("msg", "ok");
        return answer;
    }

    private String appData(Map<String, String> params) {
        JsonObject app = data.getAsJsonObject("app");
        JsonObject answer = ok();
        for (Map.Entry<String, JsonElement> entry : app.entrySet()) {
            if (!entry.getKey().equals("related") && !entry.getKey().equals("meta_data")) {
                answer.add(entry.getKey(), entry.getValue());
            }
        }
        // The token names this install: the install information the request carries.
        String install = String.valueOf(params.get(names.getEncodedValue29()));
        answer.addProperty("token", "token-" + Integer.toHexString(install.hashCode()));
        JsonArray related = new JsonArray();
        for (JsonElement element : app.getAsJsonArray("related")) {
            JsonObject relatedApp = element.getAsJsonObject().deepCopy();
            String packageName = relatedApp.get("package_name").getAsString();
            relatedApp.addProperty("app_icon_url", base + "/files/apps/" + packageName + ".png");
            relatedApp.addProperty("banner_url", base + "/files/banners/" + packageName + ".png");
            related.add(relatedApp);
        }
        answer.add("related", related);
        JsonObject meta = app.getAsJsonObject("meta_data").deepCopy();
        for (Map.Entry<String, JsonElement> entry : meta.entrySet()) {
            if (entry.getKey().endsWith("_category")) {
                for (JsonElement category : entry.getValue().getAsJsonArray()) {
                    JsonObject object = category.getAsJsonObject();
                    // The app asks for a category's images under dir_path followed by category_id.
                    object.addProperty("category_image_url", base + "/files/" + object.get("dir_path").getAsString()
                            + object.get("category_id").getAsString() + "/icon.png");
                }
            }
        }
        answer.addProperty("meta_data", meta.toString());
        return answer.toString();
    }

    private String shayariCategories() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("shayari_categories")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject category = shayariCategory(source, "0");
            JsonArray subs = new JsonArray();
            if (source.has("sub_data")) {
                // A category with sub-categories names itself as their parent.
                category.addProperty("parent_id", category.get("id").getAsString());
                for (JsonElement sub : source.getAsJsonArray("sub_data")) {
                    subs.add(shayariCategory(sub.getAsJsonObject(), category.get("id").getAsString()));
                }
            }
            category.add("sub_data", subs);
            list.add(category);
        }
        JsonObject answer = ok();
        answer.add("data", list);
        return answer.toString();
    }

    private static JsonObject shayariCategory(JsonObject source, String parentId) {
        JsonObject category = new JsonObject();
        String id = source.get("id").getAsString();
        category.addProperty("id", id);
        category.addProperty("name", source.get("name").getAsString());
        category.addProperty("parent_id", parentId);
        category.addProperty("category_image_url", "/files/shayari/" + id + ".png");
        return category;
    }

    /**
     * One page of a category's items: page size and offset from the request, leaving out the ids
     * the app already holds. Ids are unique across categories: category id times 1000 plus the
     * position.
     */
    private String page(Map<String, String> params, String dataKey, PageItem item) {
        String category = params.getOrDefault(names.getEncodedValue15(), "");
        JsonArray texts = data.getAsJsonObject(dataKey).has(category)
                ? data.getAsJsonObject(dataKey).getAsJsonArray(category) : new JsonArray();
        Set<String> held = held(params);
        JsonArray page = new JsonArray();
        for (int index : page(params, texts.size())) {
            String id = String.valueOf(Integer.parseInt(category) * 1000 + index + 1);
            if (!held.contains(id)) {
                page.add(item.make(id, index, texts.get(index).getAsString()));
            }
        }
        JsonObject answer = ok();
        answer.add("data", page);
        return answer.toString();
    }

    private interface PageItem {
        JsonObject make(String id, int index, String text);
    }

    private String shayariPage(Map<String, String> params) {
        return page(params, "shayari", (id, index, text) -> {
            JsonObject shayari = new JsonObject();
            shayari.addProperty("story_id", id);
            shayari.addProperty("title", text);
            shayari.addProperty("description", "<p>" + text + "</p>");
            shayari.addProperty("short_description", text);
            shayari.addProperty("image", "/files/shayari/story/" + id + ".png");
            return shayari;
        });
    }

    private int[] page(Map<String, String> params, int total) {
        int offset = parse(params.get(names.getEncodedValue18()), 0);
        int size = parse(params.get(names.getEncodedValue17()), 20);
        if (offset < 0 || size < 0) {
            offset = 0;
            size = total;
        }
        return IntStream.range(Math.min(offset, total), Math.min(offset + size, total)).toArray();
    }

    private Set<String> held(Map<String, String> params) {
        return new HashSet<>(Arrays.asList(params.getOrDefault(names.getEncodedValue20(), "").split(",")));
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private String ideaCategories() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("idea_categories")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject category = ideaCategory(source);
            JsonArray subs = new JsonArray();
            if (source.has("sub_data")) {
                for (JsonElement sub : source.getAsJsonArray("sub_data")) {
                    subs.add(ideaCategory(sub.getAsJsonObject()));
                }
            }
            category.add("sub_data", subs);
            list.add(category);
        }
        JsonObject answer = ok();
        answer.add("data", list);
        return answer.toString();
    }

    private static JsonObject ideaCategory(JsonObject source) {
        JsonObject category = new JsonObject();
        String id = source.get("category_id").getAsString();
        category.addProperty("category_id", id);
        category.addProperty("category_name", source.get("category_name").getAsString());
        category.addProperty("category_image_url", "/files/ideas/" + id + ".png");
        return category;
    }

    private String ideaPage(Map<String, String> params) {
        return page(params, "ideas", (id, index, title) -> {
            JsonObject image = new JsonObject();
            image.addProperty("id", id);
            image.addProperty("name", title);
            image.addProperty("hash", Integer.toHexString(id.hashCode()));
            image.addProperty("width", "720");
            image.addProperty("height", String.valueOf(720 + 160 * (index % 3)));
            return image;
        });
    }

    /**
     * A JSON array with the URL of every image in the asked directory.
     */
    private String directory(Map<String, String> params) {
        String directory = params.getOrDefault(names.getEncodedValue23(), "");
        JsonArray urls = new JsonArray();
        JsonObject directories = data.getAsJsonObject("directories");
        int count = directories.has(directory) ? directories.get(directory).getAsInt() : 0;
        for (int i = 1; i <= count; i++) {
            urls.add(base + "/files/" + directory + "/" + i + ".png");
        }
        return urls.toString();
    }

    /**
     * A solid placeholder of the asked size, its colour taken from the name.
     */
    private static byte[] placeholder(int width, int height, String name, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height,
                format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.55f, 0.85f));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
