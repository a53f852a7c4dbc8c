package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for every outside host the app names, on 127.0.0.1:443 (HTTPS) and :80 (HTTP),
 * one handler dispatching on the Host header and path. Answers are computed from the catalog and
 * the request:
 * <ul>
 * <li>zendato.example/config.json: {@link #config} as JSON (500 while unavailable);</li>
 * <li>api.zendato.example/search?q=: {"status":"ok","items":[...]} of the videos and files whose
 * titles hold every query word, else {"status":"empty","message":...};</li>
 * <li>suggestqueries.google.com/complete/search?q=: ["q",[titles starting with q]];</li>
 * <li>www.youtube.com: /results?search_query=, /playlist?list=, /watch?v= as the JSON the NewPipe
 * stand-in reads;</li>
 * <li>freesound.org: /browse/tags/ (the tag cloud) and /browse/tags/TAG/ (its sounds) as HTML.</li>
 * </ul>
 * TLS: PKCS12 keystore at the system property standin.keystore, password standin.password
 * (default "changeit").
 */
public final class StandInServer {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";

    private static StandInServer instance;

    /**
     * The config served at zendato.example/config.json; the ads block is a nested Map. Tests may
     * change it; reset() restores the defaults.
     */
    public final Map<String, Object> config = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Catalog catalog;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private volatile boolean configAvailable = true;

    private StandInServer(Catalog catalog) {
        this.catalog = catalog;
        reset();
    }

    /**
     * Starts the server once per JVM and returns it; a port already in use throws.
     */
    public static synchronized StandInServer start() throws IOException, GeneralSecurityException {
        if (instance == null) {
            StandInServer server = new StandInServer(Catalog.load());
            server.listen();
            instance = server;
        }
        return instance;
    }

    /**
     * Puts the default config back and makes the config address answer again.
     */
    public void reset() {
        synchronized (config) {
            config.clear();
            config.putAll(defaultConfig());
        }
        configAvailable = true;
    }

    /**
     * False makes the config address answer 500.
     */
    public void setConfigAvailable(boolean available) {
        configAvailable = available;
    }

    private Map<String, Object> defaultConfig() {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("isRahim", false);
        c.put("isApiActive", true);
        c.put("isSound", false);
        c.put("convert_url", "");
        c.put("search_url", "https://api.zendato.example/search?q=");
        c.put("search_tag", "US");
        c.put("search_item_tag", catalog.playlists.get(0).id + "|" + catalog.playlists.get(1).id);
        c.put("user_agent", "");
        c.put("convert_ref", "one");
        c.put("convert_agent", "");
        c.put("dl_ref", "on");
        c.put("isUpdate", false);
        c.put("update_msg", "");
        c.put("update_url", "");
        c.put("update_version", "");
        c.put("update_type", "");
        c.put("update_key", "");
        Map<String, Object> ads = new LinkedHashMap<>();
        ads.put("app_id", "standin-app");
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("isActive", true);
        banner.put("unit_id", "standin-banner");
        ads.put("ads_banner", banner);
        for (String key : new String[]{"ads_search_inter", "ads_dl_inter", "ads_play_inter"}) {
            Map<String, Object> inter = new LinkedHashMap<>();
            inter.put("isActive", true);
            inter.put("unit_id", "standin-" + key);
            inter.put("view_item", 3);
            ads.put(key, inter);
        }
        c.put("ads", ads);
        return c;
    }

    private void listen() throws IOException, GeneralSecurityException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("standin.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            switch (host) {
                case "zendato.example":
                    answerConfig(exchange, path);
                    break;
                case "api.zendato.example":
                    answerSearchApi(exchange, path, query);
                    break;
                case "suggestqueries.google.com":
                    answerSuggestions(exchange, path, query);
                    break;
                case "www.youtube.com":
                    answerYoutube(exchange, path, query);
                    break;
                case "freesound.org":
                    answerFreesound(exchange, path);
                    break;
                default:
                    notFound(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private void answerConfig(HttpExchange exchange, String path) throws IOException {
        if (!path.equals("/config.json")) {
            notFound(exchange);
        } else if (!configAvailable) {
            send(exchange, 500, TEXT, "Config unavailable\n");
        } else {
            String json;
            synchronized (config) {
                json = gson.toJson(config);
            }
            send(exchange, 200, JSON, json);
        }
    }

    private void answerSearchApi(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/search")) {
            notFound(exchange);
            return;
        }
        String q = query.getOrDefault("q", "");
        List<Map<String, String>> items = new ArrayList<>();
        for (Catalog.Video video : catalog.videosMatching(q)) {
            items.add(searchItem(video.title, video.thumbnail(), video.id, video.watchUrl()));
        }
        for (Catalog.FileEntry file : catalog.files) {
            if (Catalog.matches(file.title, q)) {
                items.add(searchItem(file.title, file.thumbnail, file.url, file.url));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (items.isEmpty()) {
            answer.put("status", "empty");
            answer.put("message", "No results for " + q);
        } else {
            answer.put("status", "ok");
            answer.put("items", items);
        }
        send(exchange, 200, JSON, gson.toJson(answer));
    }

    private static Map<String, String> searchItem(String title, String thumbnail, String videoId, String url) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("title", title);
        item.put("thumbnail", thumbnail);
        item.put("videoId", videoId);
        item.put("url", url);
        return item;
    }

    private void answerSuggestions(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/complete/search")) {
            notFound(exchange);
            return;
        }
        // Suggestions are drawn only from the catalog's video and file titles, lowercased, that
        // start with the lowercased query, in catalog order; the query itself is echoed first as
        // it was sent.
        String q = query.getOrDefault("q", "");
        String prefix = q.toLowerCase(Locale.ROOT);
        List<String> titles = new ArrayList<>();
        for (Catalog.Video video : catalog.videos) {
            titles.add(video.title.toLowerCase(Locale.ROOT));
        }
        for (Catalog.FileEntry file : catalog.files) {
            titles.add(file.title.toLowerCase(Locale.ROOT));
        }
        List<String> suggestions = new ArrayList<>();
        for (String title : titles) {
            if (title.startsWith(prefix)) suggestions.add(title);
        }
        send(exchange, 200, "text/javascript; charset=UTF-8", gson.toJson(Arrays.asList(q, suggestions)));
    }

    private void answerYoutube(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.equals("/results")) {
            String q = query.getOrDefault("search_query", "");
            List<Map<String, String>> items = new ArrayList<>();
            for (Catalog.Channel channel : catalog.channels) {
                if (Catalog.matches(channel.title, q)) {
                    items.add(listItem("CHANNEL", channel.title, "https://www.youtube.com/channel/" + channel.id,
                            "https://www.youtube.com/channel/" + channel.id + "/avatar.jpg"));
                }
            }
            for (Catalog.Video video : catalog.videosMatching(q)) {
                items.add(listItem("STREAM", video.title, video.watchUrl(), video.thumbnail()));
            }
            answer.put("items", items);
        } else if (path.equals("/playlist") && catalog.playlist(query.get("list")) != null) {
            List<Map<String, String>> items = new ArrayList<>();
            for (String id : catalog.playlist(query.get("list")).videos) {
                Catalog.Video video = catalog.video(id);
                items.add(listItem("STREAM", video.title, video.watchUrl(), video.thumbnail()));
            }
            answer.put("items", items);
        } else if (path.equals("/watch") && catalog.video(query.get("v")) != null) {
            Catalog.Video video = catalog.video(query.get("v"));
            answer.put("name", video.title);
            // Stream addresses carry only the video id and a mime of audio or video, unlike
            // YouTube's real stream addresses, which are signed and expire.
            String stream = "https://www.youtube.com/videoplayback?v=" + video.id + "&mime=";
            answer.put("audio_streams", Collections.singletonList(Collections.singletonMap("url", stream + "audio")));
            answer.put("video_streams", Collections.singletonList(Collections.singletonMap("url", stream + "video")));
        } else {
            notFound(exchange);
            return;
        }
        send(exchange, 200, JSON, gson.toJson(answer));
    }

    private static Map<String, String> listItem(String type, String name, String url, String thumbnail) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("name", name);
        item.put("url", url);
        item.put("thumbnail", thumbnail);
        return item;
    }

    private void answerFreesound(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/browse/tags/")) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Tags</title></head><body>\n"
                    + "<div class=\"tagcloud\">\n");
            for (Catalog.Tag tag : catalog.tags) {
                html.append("<span><a href=\"/browse/tags/").append(tag.name).append("/\">")
                        .append(escape(tag.name)).append("</a></span>\n");
            }
            send(exchange, 200, HTML, html.append("</div>\n</body></html>\n").toString());
            return;
        }
        Catalog.Tag tag = path.startsWith("/browse/tags/") && path.endsWith("/")
                ? catalog.tag(path.substring("/browse/tags/".length(), path.length() - 1)) : null;
        if (tag == null) {
            notFound(exchange);
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>")
                .append(escape(tag.name)).append("</title></head><body>\n");
        for (Catalog.Sound sound : tag.sounds) {
            html.append("<div class=\"sample_player_small\">\n");
            if (sound.explicit) {
                html.append("<div class=\"explicit_content_text\">Explicit</div>\n");
            }
            html.append("<a class=\"title\" href=\"/s/").append(sound.id).append("/\">")
                    .append(escape(sound.title)).append("</a>\n")
                    .append("<a class=\"mp3_file\" href=\"/data/previews/").append(sound.id).append(".mp3\">mp3</a>\n")
                    .append("<a class=\"waveform\" href=\"/data/displays/").append(sound.id).append("_wave.png\">wave</a>\n")
                    .append("</div>\n");
        }
        send(exchange, 200, HTML, html.append("</body></html>\n").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, TEXT, "Not found\n");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
