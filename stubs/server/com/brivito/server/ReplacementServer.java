// Replacement server for the Brivito app's REST backend (stubs/server): the backend itself can't be
// had, so this small in-memory server answers every call the app makes (notes/server-api.md), the
// Yelp check URL, the log upload and the placeholder images the place data points at.
package com.brivito.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Entry point and HTTP side. Settings (system properties): {@code brivito.server.host},
 * {@code brivito.server.port} (default: host and port of {@code brivito_server_url} in strings.xml),
 * {@code brivito.server.data} (default stubs/server/data.json), {@code brivito.server.strings}
 * (default src/main/res/values/strings.xml), {@code brivito.server.sunset} (Yelp check sunset URL).
 * Paths are the {@code ws_*} values of strings.xml.
 */
public final class ReplacementServer {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final Object LOCK = new Object();
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static volatile String sunsetUrl = System.getProperty("brivito.server.sunset");
    private static HttpServer server;
    private static ExecutorService pool;
    private static Store store;
    private static String baseUrl;
    private static final List<Route> routes = new ArrayList<>();

    /** A JSON answer (or PNG bytes) with its status. */
    record Reply(int status, Object body) {}

    /** Thrown by handlers for a 4xx answer. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** One request: the id or path segment matched by the route, the query, the decoded body. */
    record Request(String arg, Map<String, String> query, String body) {
        int id() { return Integer.parseInt(arg); }
        String q(String key) { return query.get(key); }
        ObjectNode json() {
            try {
                JsonNode n = JSON.readTree(body);
                if (n instanceof ObjectNode o) return o;
            } catch (Exception e) { /* answered below */ }
            throw new HttpError(400, "body must be a JSON object");
        }
    }

    interface Handler { Reply handle(Request r) throws Exception; }
    private record Route(String method, Pattern pattern, Handler handler) {}

    private ReplacementServer() {}

    public static synchronized void start() {
        if (server != null) return;
        try {
            Map<String, String> s = readStrings(new File(System.getProperty("brivito.server.strings",
                    "src/main/res/values/strings.xml")));
            URI base = URI.create(s.get("brivito_server_url"));
            String host = System.getProperty("brivito.server.host", base.getHost());
            int port = Integer.getInteger("brivito.server.port", base.getPort() > 0 ? base.getPort() : 80);
            InetAddress addr = InetAddress.getByName(host);
            if (!addr.isLoopbackAddress()) addr = InetAddress.getLoopbackAddress();
            String prefix = base.getPath() == null ? "" : base.getPath().replaceAll("/$", "");
            baseUrl = "http://" + host + ":" + port + prefix;
            store = new Store(dataFile(), baseUrl, s.get("partner_key"));
            buildRoutes(s, prefix);
            HttpServer srv = HttpServer.create(new InetSocketAddress(addr, port), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            srv.setExecutor(pool);
            srv.createContext("/", ReplacementServer::exchange);
            srv.start();
            server = srv;
        } catch (Exception e) {
            throw new IllegalStateException("replacement server could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Puts every piece of state back to what the data file says (sessions and logs cleared). */
    public static synchronized void reset() {
        if (store == null) return;
        synchronized (LOCK) { store.load(); }
    }

    /** Yelp check answers {"sunset_url": url} when url is non-null, {} otherwise. */
    public static void setSunsetUrl(String url) { sunsetUrl = url; }

    /** The bodies POSTed to the log endpoint, oldest first. */
    public static List<String> receivedLogs() {
        synchronized (LOCK) { return store == null ? List.of() : new ArrayList<>(store.logs); }
    }

    public static String baseUrl() { return baseUrl; }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement server listening on " + baseUrl);
        Thread.currentThread().join();
    }

    private static File dataFile() {
        return new File(System.getProperty("brivito.server.data", "stubs/server/data.json"));
    }

    private static Map<String, String> readStrings(File f) throws Exception {
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
                .getElementsByTagName("string");
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            m.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        return m;
    }

    private static void buildRoutes(Map<String, String> s, String prefix) {
        routes.clear();
        PlaceSearch search = new PlaceSearch(store);
        route(s, prefix, "POST", "ws_post_login_anonymous_path", r -> store.loginAnonymous(r.json()));
        route(s, prefix, "POST", "ws_post_login_mailpassword_path", r -> store.loginMail(r.json()));
        route(s, prefix, "POST", "ws_post_login_facebook_path", r -> store.loginFacebook(r.json()));
        route(s, prefix, "POST", "ws_post_login_reset_password_path", r -> store.resetPassword(r.json()));
        route(s, prefix, "POST", "ws_post_signup_path", r -> store.signUp(r.json()));
        route(s, prefix, "POST", "ws_post_renew_session", r -> store.renew(r.json()));
        route(s, prefix, "GET", "ws_get_userid_path", r -> store.userInfo(r.q("session")));
        route(s, prefix, "GET", "ws_get_suggested_path", r -> search.search(r.query(), true));
        route(s, prefix, "GET", "ws_get_searchplaces_path", r -> search.search(r.query(), false));
        route(s, prefix, "GET", "ws_get_places_by_id_path", r -> store.placeById(r.id()));
        route(s, prefix, "GET", "ws_get_places_reviews_path", r -> store.placeReviews(r.id(), r.query()));
        route(s, prefix, "GET", "ws_get_places_menu_path", r -> store.menu(r.id()));
        route(s, prefix, "GET", "ws_get_user_reviews_path", r -> store.userReviews(r.query()));
        route(s, prefix, "GET", "ws_get_user_favoris_path", r -> store.favorites(r.query()));
        route(s, prefix, "POST", "ws_post_user_add_remove_favorite_path",
                r -> store.setFavorite(r.id(), r.json().path("session").asText(null), true));
        route(s, prefix, "DELETE", "ws_post_user_add_remove_favorite_path",
                r -> store.setFavorite(r.id(), r.q("session"), false));
        route(s, prefix, "POST", "ws_post_user_add_review_path", r -> store.addReview(r.json()));
        route(s, prefix, "GET", "ws_get_auto_location_path", r -> search.autoLocations(r.arg(), r.query()));
        route(s, prefix, "GET", "ws_get_auto_search_path", r -> search.autoSearch(r.arg(), r.query()));
        route(s, prefix, "POST", "ws_post_log_path", r -> {
            r.json(); // must be a JSON object
            return store.log(r.body());
        });
        addRoute("GET", Pattern.quote(URI.create(s.get("yelp_url_check")).getPath()),
                r -> yelpCheck(r.q("partner_id"), s.get("yelp_citvox_partner_id")));
        addRoute("GET", Pattern.quote(prefix + "/img/") + "([A-Za-z0-9_-]+)\\.png", r -> image(r.arg()));
    }

    /** A path ending with '/' takes one more path segment; {place_id} stands for a decimal id. */
    private static void route(Map<String, String> s, String prefix, String method, String name, Handler h) {
        String path = prefix + s.get(name);
        String regex = path.endsWith("/") ? Pattern.quote(path) + "([^/]*)"
                : Pattern.quote(path).replace("{place_id}", "\\E(\\d+)\\Q");
        addRoute(method, regex, h);
    }

    private static void addRoute(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    private static void exchange(HttpExchange ex) {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (HttpError e) {
            reply = new Reply(e.status, error(e.getMessage()));
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, error("bad parameter: " + e.getMessage()));
        } catch (Exception e) {
            reply = new Reply(500, error(String.valueOf(e)));
        }
        try (ex) {
            byte[] out = reply.body() instanceof byte[] b ? b : JSON.writeValueAsBytes(reply.body());
            ex.getResponseHeaders().set("Content-Type",
                    reply.body() instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status(), out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            // client went away
        }
    }

    private static Reply dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method().equals(ex.getRequestMethod())) continue;
            String arg = m.groupCount() > 0 ? decode(m.group(1)) : null;
            Request req = new Request(arg, query(ex.getRequestURI().getRawQuery()),
                    decodeBody(ex.getRequestBody().readAllBytes()));
            synchronized (LOCK) {
                return route.handler().handle(req);
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, pathKnown ? "method not allowed" : "no such path");
    }

    static ObjectNode error(String message) {
        return JSON.createObjectNode().put("error", message);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    /** JSON bodies are read as UTF-8, the charset of JSON: other bytes become U+FFFD. */
    private static String decodeBody(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /** A partner_id other than yelp_citvox_partner_id is refused; a missing one is let through. */
    private static Reply yelpCheck(String partnerId, String expected) {
        if (partnerId != null && !partnerId.equals(expected)) throw new HttpError(400, "unknown partner_id");
        ObjectNode o = JSON.createObjectNode();
        String url = sunsetUrl;
        if (url != null && !url.isEmpty()) o.put("sunset_url", url);
        return new Reply(200, o);
    }

    /** A solid-colour PNG: the colour comes from the name, the size from its _s/_m/_l suffix. */
    private static Reply image(String name) {
        return new Reply(200, IMAGES.computeIfAbsent(name, n -> {
            int size = n.endsWith("_s") ? 96 : n.endsWith("_m") ? 320 : n.endsWith("_l") ? 640 : 128;
            BufferedImage img = new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB);
            var g = img.createGraphics();
            g.setColor(Color.getHSBColor((n.replaceAll("_[sml]$", "").hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }));
    }
}
