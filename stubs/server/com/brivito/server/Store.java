// Replacement server for the Brivito app's REST backend (stubs/server): the in-memory state loaded
// from data.json, and the account, favourite, review, place, menu and log endpoints.
package com.brivito.server;

import static com.brivito.server.ReplacementServer.JSON;

import com.brivito.server.ReplacementServer.HttpError;
import com.brivito.server.ReplacementServer.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Server state. Callers hold the server's lock. */
final class Store {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] PLACE_KEYS = {"place_id", "name", "place_type_id", "place_type_label", "place_subtypes",
        "address", "zipcode", "city_name", "wgslat", "wgslon", "rating", "nb_reviews", "small_picture",
        "medium_picture", "pictures", "has_menu", "sponsored", "phone_number", "price_level", "price_range",
        "capacity", "website", "description", "yelp_biz_id", "opening_times", "closed_period",
        "additional_characteristics"};
    static final String[][] SCORES = {{"CUA", "Cuisine"}, {"SEA", "Service"}, {"AMA", "Ambiance"},
        {"CDA", "Cadre"}, {"QPA", "Qualité/prix"}};
    private static final Comparator<ObjectNode> NEWEST_FIRST = Comparator.comparing((ObjectNode r) -> text(r, "review_date"))
            .thenComparingInt(r -> r.get("review_id").asInt()).reversed();
    private static final Map<String, String> STATUS = Map.of("published", "O", "in_review", "N", "rejected", "R");

    private final File file;
    private final String baseUrl;
    private final String partnerKey;
    JsonNode data;
    final Map<Integer, ObjectNode> places = new LinkedHashMap<>();
    final List<ObjectNode> users = new ArrayList<>();
    final List<ObjectNode> reviews = new ArrayList<>();
    /** user id → (place id → date added), in insertion order. */
    final Map<Integer, Map<Integer, String>> favorites = new HashMap<>();
    /** token → user id, 0 for an anonymous session. */
    final Map<String, Integer> sessions = new HashMap<>();
    final List<String> logs = new ArrayList<>();

    Store(File file, String baseUrl, String partnerKey) {
        this.file = file;
        this.baseUrl = baseUrl;
        this.partnerKey = partnerKey;
        load();
    }

    void load() {
        try {
            data = JSON.readTree(file);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath() + ": " + e, e);
        }
        places.clear();
        users.clear();
        reviews.clear();
        favorites.clear();
        sessions.clear();
        logs.clear();
        data.get("places").forEach(p -> places.put(p.get("place_id").asInt(), (ObjectNode) p));
        data.get("users").forEach(u -> users.add(((ObjectNode) u).deepCopy()));
        data.get("reviews").forEach(r -> reviews.add(((ObjectNode) r).deepCopy()));
        data.get("favorites").forEach(f -> favorites.computeIfAbsent(f.get("user_id").asInt(), k -> new LinkedHashMap<>())
                .put(f.get("place_id").asInt(), f.get("date").asText()));
    }

    // ---- helpers

    static Reply ok(JsonNode body) { return new Reply(200, body); }

    static ObjectNode obj() { return JSON.createObjectNode(); }

    static String text(ObjectNode body, String key) {
        JsonNode n = body.get(key);
        return n == null || n.isNull() ? null : n.asText();
    }

    static String required(ObjectNode body, String key) {
        String v = text(body, key);
        if (v == null || v.isBlank()) throw new HttpError(400, "missing " + key);
        return v;
    }

    static int intParam(Map<String, String> q, String key, int def) {
        String v = q.get(key);
        int i = v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        if (i < 0) throw new HttpError(400, key + " must not be negative");
        return i;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        return list.subList(Math.min(offset, list.size()), (int) Math.min((long) offset + limit, list.size()));
    }

    private void checkPartner(ObjectNode body) {
        if (!partnerKey.equals(text(body, "partner_key"))) throw new HttpError(400, "bad partner_key");
    }

    private Reply newSession(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return ok(obj().put("session", token));
    }

    ObjectNode user(int id) {
        return users.stream().filter(u -> u.get("user_id").asInt() == id).findFirst().orElse(null);
    }

    private ObjectNode userByEmail(String email) {
        return users.stream().filter(u -> email.equalsIgnoreCase(text(u, "email"))).findFirst().orElse(null);
    }

    /** The user of a signed-in session; 401 for none, unknown or anonymous. */
    ObjectNode requireUser(String token) {
        Integer id = token == null ? null : sessions.get(token);
        if (id == null || id == 0) throw new HttpError(401, "a signed-in session is required");
        return user(id);
    }

    ObjectNode requirePlace(int id) {
        ObjectNode p = places.get(id);
        if (p == null) throw new HttpError(404, "no place " + id);
        return p;
    }

    ObjectNode location(String value) {
        for (JsonNode l : data.get("locations")) if (l.get("value").asText().equals(value)) return (ObjectNode) l;
        return null;
    }

    /** Copies a data value; paths of images served here ("/img/...") become absolute URLs. */
    JsonNode absolute(JsonNode n) {
        if (n == null) return null;
        if (n.isTextual() && n.asText().startsWith("/img/")) return new TextNode(baseUrl + n.asText());
        if (!n.isContainerNode()) return n;
        JsonNode copy = n.deepCopy();
        if (copy instanceof ObjectNode o) o.fieldNames().forEachRemaining(k -> o.set(k, absolute(o.get(k))));
        else for (int i = 0; i < copy.size(); i++) ((ArrayNode) copy).set(i, absolute(copy.get(i)));
        return copy;
    }

    // ---- sessions and accounts

    Reply loginAnonymous(ObjectNode b) {
        checkPartner(b);
        return newSession(0);
    }

    Reply loginMail(ObjectNode b) {
        String email = required(b, "username");
        String password = required(b, "password");
        checkPartner(b);
        ObjectNode u = userByEmail(email);
        if (u == null) throw new HttpError(404, "no account for " + email);
        if (!password.equals(text(u, "password"))) throw new HttpError(401, "wrong password");
        return newSession(u.get("user_id").asInt());
    }

    /** A known uid signs its user in; an unknown one is linked to the signed-in user or makes a new one. */
    Reply loginFacebook(ObjectNode b) {
        String uid = required(b, "facebook_uid");
        required(b, "facebook_token");
        checkPartner(b);
        ObjectNode u = users.stream().filter(x -> uid.equals(text(x, "facebook_uid"))).findFirst().orElse(null);
        if (u == null) {
            Integer current = text(b, "session") == null ? null : sessions.get(text(b, "session"));
            u = current != null && current != 0 && text(user(current), "facebook_uid") == null ? user(current) : null;
            if (u == null) u = addUser(null, null, "Facebook", String.valueOf(uid), "Utilisateur Facebook", null);
            u.put("facebook_uid", uid);
        }
        return newSession(u.get("user_id").asInt());
    }

    Reply renew(ObjectNode b) {
        String old = required(b, "old_session");
        checkPartner(b);
        Integer id = sessions.remove(old);
        if (id == null) throw new HttpError(401, "unknown session");
        return newSession(id);
    }

    Reply signUp(ObjectNode b) {
        String email = required(b, "email_address");
        String password = required(b, "password");
        String first = required(b, "first_name");
        String last = required(b, "last_name");
        checkPartner(b);
        String home = text(b, "home_location");
        if (!email.contains("@")) throw new HttpError(400, "bad email_address");
        if (userByEmail(email) != null) throw new HttpError(400, "email_address already used");
        if (home != null && !home.isEmpty() && location(home) == null) throw new HttpError(400, "unknown home_location");
        String username = text(b, "username");
        ObjectNode u = addUser(email, password, first, last, username == null || username.isBlank() ? first : username,
                home == null || home.isEmpty() ? null : home);
        return newSession(u.get("user_id").asInt());
    }

    private ObjectNode addUser(String email, String password, String first, String last, String username, String home) {
        int id = users.stream().mapToInt(u -> u.get("user_id").asInt()).max().orElse(0) + 1;
        ObjectNode u = obj().put("user_id", id).put("email", email).put("password", password).put("first_name", first)
                .put("last_name", last).put("username", username).put("home_location", home);
        u.putNull("avatar");
        u.putNull("facebook_uid");
        users.add(u);
        return u;
    }

    Reply resetPassword(ObjectNode b) {
        String email = required(b, "email_address");
        checkPartner(b);
        if (userByEmail(email) == null) throw new HttpError(404, "no account for " + email);
        return ok(obj().put("status", "ok"));
    }

    Reply userInfo(String session) {
        ObjectNode u = requireUser(session);
        int id = u.get("user_id").asInt();
        ObjectNode home = location(text(u, "home_location"));
        ObjectNode out = obj().put("username", text(u, "username"))
                .put("city_name", home == null ? null : text(home, "city"));
        out.set("small_picture", absolute(u.get("avatar")));
        ArrayNode counts = out.putArray("reviews");
        for (String status : new String[] {"O", "N", "R"}) {
            counts.addObject().put("status_code", status).put("nb_reviews", reviewsOf(id, status).size());
        }
        out.putArray("lists").addObject().put("status_code", "FAV")
                .put("nb_items", favorites.getOrDefault(id, Map.of()).size());
        ObjectNode res = obj();
        res.set("user", out);
        return ok(res);
    }

    // ---- favourites

    Reply setFavorite(int placeId, String session, boolean add) {
        int id = requireUser(session).get("user_id").asInt();
        requirePlace(placeId);
        Map<Integer, String> favs = favorites.computeIfAbsent(id, k -> new LinkedHashMap<>());
        if (favs.containsKey(placeId) == add) throw new HttpError(400, add ? "already a favourite" : "not a favourite");
        if (add) favs.put(placeId, LocalDateTime.now().format(DATE));
        else favs.remove(placeId);
        return ok(obj().put("status", "ok"));
    }

    Reply favorites(Map<String, String> q) {
        int id = requireUser(q.get("session")).get("user_id").asInt();
        List<Map.Entry<Integer, String>> favs = new ArrayList<>(favorites.getOrDefault(id, Map.of()).entrySet());
        Collections.reverse(favs); // among equal dates, the last added first
        Comparator<Map.Entry<Integer, String>> byDate = Map.Entry.comparingByValue();
        favs.sort("date|ASC".equals(q.get("sort")) ? byDate : byDate.reversed());
        ObjectNode list = obj().put("status_code", "FAV").put("nb_item", favs.size());
        ArrayNode arr = list.putArray("places");
        page(favs, intParam(q, "offset", 0), intParam(q, "limit", 10)).forEach(f -> arr.add(placeJson(places.get(f.getKey()))));
        ObjectNode res = obj();
        ArrayNode lists = res.putArray("lists");
        if (favorites.containsKey(id)) lists.add(list); // a user who never kept a favourite has no list yet
        return ok(res);
    }

    // ---- reviews

    List<ObjectNode> reviewsOf(int userId, String status) {
        return reviews.stream().filter(r -> r.get("user_id").asInt() == userId && status.equals(text(r, "status")))
                .sorted(NEWEST_FIRST).toList();
    }

    List<ObjectNode> publishedReviews(int placeId) {
        return reviews.stream().filter(r -> r.get("place_id").asInt() == placeId && "O".equals(text(r, "status")))
                .sorted(NEWEST_FIRST).toList();
    }

    private ObjectNode reviewJson(ObjectNode r, boolean withPlace) {
        ObjectNode u = user(r.get("user_id").asInt());
        ObjectNode out = obj().put("score", r.get("score").asDouble()).put("review_title", text(r, "review_title"))
                .put("review_text", text(r, "review_text")).put("review_date", text(r, "review_date"));
        ObjectNode ju = out.putObject("user").put("user_id", u.get("user_id").asText())
                .put("username", text(u, "username"))
                .put("nb_reviews", String.valueOf(reviewsOf(u.get("user_id").asInt(), "O").size()));
        for (String k : new String[] {"small_picture", "medium_picture", "large_picture"}) ju.set(k, absolute(u.get("avatar")));
        if (withPlace) out.set("place", placeJson(places.get(r.get("place_id").asInt())));
        return out;
    }

    Reply userReviews(Map<String, String> q) {
        ObjectNode u = requireUser(q.get("session"));
        String status = q.getOrDefault("status", "published");
        if (!STATUS.containsKey(status)) throw new HttpError(400, "status must be published, in_review or rejected");
        int offset = intParam(q, "offset", 0), limit = intParam(q, "limit", 10);
        List<ObjectNode> list = reviewsOf(u.get("user_id").asInt(), STATUS.get(status));
        ObjectNode res = obj().put("user_id", u.get("user_id").asInt()).put("review_status", status)
                .put("offset", offset).put("limit", limit).put("nb_reviews", list.size());
        ArrayNode arr = res.putArray("reviews");
        page(list, offset, limit).forEach(r -> arr.add(reviewJson(r, true)));
        return ok(res);
    }

    Reply placeReviews(int placeId, Map<String, String> q) {
        requirePlace(placeId);
        int offset = intParam(q, "offset", 0), limit = intParam(q, "limit", 10);
        List<ObjectNode> list = publishedReviews(placeId);
        ObjectNode res = obj().put("place_id", placeId).put("offset", offset).put("limit", limit).put("nb_review", list.size());
        ObjectNode global = res.putObject("global_score").put("score", round(list.stream()
                .mapToDouble(r -> r.get("score").asDouble()).average().orElse(0)));
        ArrayNode detail = global.putArray("detail_score");
        for (String[] s : SCORES) {
            list.stream().map(r -> r.path("scores").path(s[0])).filter(JsonNode::isNumber)
                    .mapToDouble(JsonNode::asDouble).average().ifPresent(avg -> detail.addObject()
                    .put("score_code", s[0]).put("score_label", s[1]).put("score_value", String.valueOf(round(avg))));
        }
        ArrayNode arr = res.putArray("reviews");
        page(list, offset, limit).forEach(r -> arr.add(reviewJson(r, false)));
        return ok(res);
    }

    /** A new review waits in moderation (status N). */
    Reply addReview(ObjectNode b) {
        int userId = requireUser(text(b, "session")).get("user_id").asInt();
        int placeId;
        try {
            placeId = Integer.parseInt(required(b, "place_id").trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "place_id must be a number");
        }
        requirePlace(placeId);
        JsonNode score = b.get("score");
        if (score == null || !score.isNumber() || score.asDouble() <= 0 || score.asDouble() > 5) {
            throw new HttpError(400, "score must be a number in ]0, 5]");
        }
        String reviewText = text(b, "review_text");
        if (reviewText == null) throw new HttpError(400, "missing review_text");
        int id = reviews.stream().mapToInt(r -> r.get("review_id").asInt()).max().orElse(0) + 1;
        String title = text(b, "review_title");
        reviews.add(obj().put("review_id", id).put("place_id", placeId).put("user_id", userId).put("status", "N")
                .put("score", score.asDouble()).put("review_title", title == null ? "" : title)
                .put("review_text", reviewText).put("review_date", LocalDateTime.now().format(DATE))
                .put("outing_type", text(b, "outing_type")).put("price_range", text(b, "price_range")));
        return ok(obj().put("status", "ok").put("review_id", id));
    }

    static double round(double v) { return Math.round(v * 10) / 10.0; }

    // ---- places

    /** Average of the published reviews, or the data's own rating when there are none. */
    double rating(ObjectNode p) {
        return round(publishedReviews(p.get("place_id").asInt()).stream().mapToDouble(r -> r.get("score").asDouble())
                .average().orElse(p.path("rating").asDouble(0)));
    }

    ObjectNode placeJson(ObjectNode p) {
        ObjectNode out = obj();
        for (String k : PLACE_KEYS) {
            switch (k) {
                case "rating" -> out.put(k, rating(p));
                case "nb_reviews" -> out.put(k, publishedReviews(p.get("place_id").asInt()).size());
                case "has_menu" -> out.put(k, p.path("menu").size() > 0);
                case "sponsored" -> out.put(k, p.path(k).asBoolean(false));
                default -> {
                    JsonNode v = p.get(k);
                    if (v == null && k.matches("pictures|place_subtypes|opening_times|closed_period|additional_.*")) {
                        out.putArray(k);
                    } else {
                        out.set(k, v == null ? out.nullNode() : absolute(v));
                    }
                }
            }
        }
        return out;
    }

    Reply placeById(int id) {
        ObjectNode res = obj();
        res.set("place", placeJson(requirePlace(id)));
        return ok(res);
    }

    Reply menu(int id) {
        ObjectNode res = obj();
        JsonNode menu = requirePlace(id).get("menu");
        res.set("menu", menu == null ? JSON.createArrayNode() : menu.deepCopy());
        return ok(res);
    }

    // ---- log

    Reply log(String raw) {
        logs.add(raw);
        return ok(obj().put("status", "ok"));
    }
}
