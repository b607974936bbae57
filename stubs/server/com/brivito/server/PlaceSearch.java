// Replacement server for the Brivito app's REST backend (stubs/server): place search and suggestions
// (filters, keyword, location, sort, paging) and the two autocomplete endpoints.
package com.brivito.server;

import static com.brivito.server.Store.obj;
import static com.brivito.server.Store.text;

import com.brivito.server.ReplacementServer.HttpError;
import com.brivito.server.ReplacementServer.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Search and suggestions. Filter terms (comma-joined, all must hold; '|' separates alternatives):
 * {@code theme:RES} (the theme's place types, data.json "themes"), {@code type:CAF}, {@code subtype:ITA},
 * {@code place:12}, {@code open:today}, and {@code tree:...} whose last segment decides:
 * {@code fac.PRI-fac.PR<n>} = price level n+1 (the client's price codes 0..4 stand for 1..5 €),
 * {@code gli.X} = place type or subtype X, other {@code fac.X}/{@code car.X} = characteristic code X.
 * Unknown terms are ignored. Locations: {@code ll:lat|lon[|Nkm]}, {@code geo_box:ulLat|ulLon|lrLat|lrLon},
 * {@code keyword:text} (city, address, zipcode) or a location value of the autocomplete.
 */
final class PlaceSearch {
    private final Store store;

    PlaceSearch(Store store) { this.store = store; }

    private record Area(Predicate<ObjectNode> filter, double lat, double lon) {}
    private record Hit(ObjectNode place, double km, int score, double rating) {}

    Reply search(Map<String, String> q, boolean suggested) {
        int offset = Store.intParam(q, "offset", 0), limit = Math.min(Store.intParam(q, "limit", suggested ? 10 : 20), 100);
        Area area = area(q.get("location"));
        Predicate<ObjectNode> filter = area.filter();
        for (String term : q.getOrDefault("filters", "").split(",")) filter = filter.and(term(term.trim()));
        String keyword = q.get("keyword") == null || q.get("keyword").isBlank() ? null : q.get("keyword").trim();
        List<String> words = keyword == null ? List.of() : Arrays.asList(norm(keyword).split("\\s+"));
        List<Hit> hits = new ArrayList<>();
        for (ObjectNode p : store.places.values()) {
            int score = relevance(p, words);
            if (score < 0 || !filter.test(p)) continue;
            hits.add(new Hit(p, km(area.lat(), area.lon(), p.get("wgslat").asDouble(), p.get("wgslon").asDouble()),
                    score, store.rating(p)));
        }
        hits.sort(order(suggested ? "distance|ASC" : q.getOrDefault("sort", "score|ASC")));
        List<Hit> shown = Store.page(hits, offset, limit);
        ObjectNode res = obj().put("caption", suggested ? "Autour de vous" : hits.isEmpty() ? "Aucun lieu trouvé"
                : hits.size() + (hits.size() > 1 ? " lieux trouvés" : " lieu trouvé"));
        res.putObject("search").put("total_results", hits.size()).put("current_results", shown.size())
                .put("current_offset", String.valueOf(offset)).put("current_limit", String.valueOf(limit))
                .put("keyword", keyword).putNull("current_subtype_label");
        ArrayNode arr = res.putArray(suggested ? "suggested_places" : "places");
        shown.forEach(h -> arr.add(store.placeJson(h.place())));
        return Store.ok(res);
    }

    private Comparator<Hit> order(String sort) {
        String[] s = sort.split("\\|");
        boolean desc = s.length > 1 && s[1].equalsIgnoreCase("DESC");
        Comparator<Hit> byId = Comparator.comparingInt(h -> h.place().get("place_id").asInt());
        Comparator<Hit> c = switch (s[0]) {
            case "score" -> Comparator.comparingInt((Hit h) -> -h.score())
                    .thenComparing(h -> !h.place().path("sponsored").asBoolean())
                    .thenComparingDouble(h -> -h.rating()).thenComparingDouble(Hit::km);
            case "distance" -> desc ? Comparator.comparingDouble((Hit h) -> -h.km()) : Comparator.comparingDouble(Hit::km);
            case "rating_review" -> desc || s.length == 1 ? Comparator.comparingDouble((Hit h) -> -h.rating())
                    : Comparator.comparingDouble(Hit::rating);
            default -> throw new HttpError(400, "unknown sort " + sort);
        };
        return c.thenComparing(byId);
    }

    private Area area(String loc) {
        JsonNode center = store.data.get("center");
        double clat = center.get("wgslat").asDouble(), clon = center.get("wgslon").asDouble();
        if (loc == null || loc.isBlank()) return new Area(p -> true, clat, clon);
        if (loc.startsWith("ll:")) {
            String[] a = loc.substring(3).split("\\|");
            if (a.length < 2) throw new HttpError(400, "ll: needs lat|lon");
            double lat = Double.parseDouble(a[0]), lon = Double.parseDouble(a[1]);
            double radius = a.length > 2 ? Double.parseDouble(a[2].trim().replaceAll("(?i)km$", "")) : -1;
            return new Area(p -> radius < 0 || km(lat, lon, p.get("wgslat").asDouble(), p.get("wgslon").asDouble()) <= radius,
                    lat, lon);
        }
        if (loc.startsWith("geo_box:")) {
            double[] b = Arrays.stream(loc.substring(8).split("\\|")).mapToDouble(Double::parseDouble).toArray();
            if (b.length != 4) throw new HttpError(400, "geo_box needs 4 numbers");
            return new Area(p -> between(p.get("wgslat").asDouble(), b[0], b[2])
                    && between(p.get("wgslon").asDouble(), b[1], b[3]), (b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
        }
        if (loc.startsWith("keyword:")) {
            String t = norm(loc.substring(8).trim());
            return new Area(p -> norm(text(p, "city_name") + " " + text(p, "address") + " " + text(p, "zipcode"))
                    .contains(t), clat, clon);
        }
        ObjectNode l = store.location(loc);
        if (l == null) throw new HttpError(400, "unknown location " + loc);
        String zip = text(l, "zip");
        return new Area(p -> text(p, "zipcode").startsWith(zip), l.get("wgslat").asDouble(), l.get("wgslon").asDouble());
    }

    private Predicate<ObjectNode> term(String term) {
        int colon = term.indexOf(':');
        if (colon < 0) return p -> true;
        String kind = term.substring(0, colon), value = term.substring(colon + 1);
        Set<String> codes = Set.of(value.split("\\|"));
        switch (kind) {
            case "theme": {
                Set<String> types = codes.stream().flatMap(c -> StreamSupport.stream(
                        store.data.path("themes").path(c).path("types").spliterator(), false))
                        .map(JsonNode::asText).collect(Collectors.toSet());
                return p -> types.contains(text(p, "place_type_id"));
            }
            case "type": return p -> codes.contains(text(p, "place_type_id"));
            case "subtype": return p -> subtypes(p).anyMatch(codes::contains);
            case "place": return p -> codes.contains(p.get("place_id").asText());
            case "open": return "today".equals(value) ? PlaceSearch::openToday : p -> true;
            case "tree": return tree(value);
            default: return p -> true;
        }
    }

    private Predicate<ObjectNode> tree(String value) {
        String[] segs = value.split("[-/]");
        String last = segs[segs.length - 1];
        String leafKind = last.contains(".") ? last.substring(0, last.indexOf('.')) : "";
        Set<String> codes = Set.of(last.substring(last.indexOf('.') + 1).split("\\|"));
        if (segs.length > 1 && segs[segs.length - 2].equals("fac.PRI")) {
            Set<String> levels = codes.stream().map(c -> String.valueOf(Integer.parseInt(c.replace("PR", "")) + 1))
                    .collect(Collectors.toSet());
            return p -> levels.contains(text(p, "price_level"));
        }
        if (leafKind.equals("gli")) return p -> codes.contains(text(p, "place_type_id")) || subtypes(p).anyMatch(codes::contains);
        return p -> StreamSupport.stream(p.path("additional_characteristics").spliterator(), false)
                .flatMap(f -> StreamSupport.stream(f.path("characteristics").spliterator(), false))
                .anyMatch(c -> codes.contains(c.path("code").asText()));
    }

    private static java.util.stream.Stream<String> subtypes(ObjectNode p) {
        return StreamSupport.stream(p.path("place_subtypes").spliterator(), false).map(s -> s.path("subtype_id").asText());
    }

    /** Open today: an opening time covers today (0 = Sunday) and no closed period names today. */
    static boolean openToday(ObjectNode p) {
        int today = LocalDate.now().getDayOfWeek().getValue() % 7;
        Predicate<JsonNode> hasToday = n -> StreamSupport.stream(n.path("days").spliterator(), false)
                .anyMatch(d -> d.isInt() && d.asInt() == today);
        return StreamSupport.stream(p.path("opening_times").spliterator(), false).anyMatch(hasToday)
                && StreamSupport.stream(p.path("closed_period").spliterator(), false).noneMatch(hasToday);
    }

    /** -1 when a keyword word is found nowhere; else 3 per word found in the name, 2 in the type, 1 in the text. */
    private static int relevance(ObjectNode p, List<String> words) {
        String name = norm(text(p, "name"));
        String type = norm(text(p, "place_type_id") + " " + text(p, "place_type_label") + " "
                + StreamSupport.stream(p.path("place_subtypes").spliterator(), false)
                        .map(s -> s.path("subtype_label").asText()).collect(Collectors.joining(" ")));
        String desc = norm(text(p, "description"));
        int score = 0;
        for (String w : words) {
            int s = name.contains(w) ? 3 : type.contains(w) ? 2 : desc.contains(w) ? 1 : -1;
            if (s < 0) return -1;
            score += s;
        }
        return score;
    }

    static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase().replace('-', ' ').replace('\'', ' ');
    }

    private static boolean between(double v, double a, double b) {
        return v >= Math.min(a, b) && v <= Math.max(a, b);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- autocomplete

    /** Labels having a word that starts with each word of the query, those starting with the query first. */
    private static List<ObjectNode> matching(List<ObjectNode> items, String query, int limit) {
        String q = norm(query).trim();
        List<String> words = Arrays.stream(q.split("[^a-z0-9]+")).filter(w -> !w.isEmpty()).toList();
        return items.stream().filter(i -> {
            List<String> label = Arrays.asList(norm(text(i, "label")).split("[^a-z0-9]+"));
            return words.stream().allMatch(w -> label.stream().anyMatch(l -> l.startsWith(w)));
        }).sorted(Comparator.comparing(i -> !norm(text(i, "label")).startsWith(q))).limit(limit).toList();
    }

    private static ObjectNode item(String type, String label, String value) {
        return obj().put("type", type).put("label", label).put("value", value);
    }

    Reply autoLocations(String query, Map<String, String> q) {
        String type = q.getOrDefault("location_type", "all");
        List<ObjectNode> items = new ArrayList<>();
        for (JsonNode l : store.data.get("locations")) {
            if (type.equals("all") || type.equals(l.get("type").asText())) {
                items.add(item(l.get("type").asText(), l.get("label").asText(), l.get("value").asText()));
            }
        }
        ObjectNode res = obj();
        res.putArray("locations").addAll(matching(items, query, Store.intParam(q, "limit", 10)));
        return Store.ok(res);
    }

    /** Themes, place types, subtypes and place names; their values are filter terms of the search. */
    Reply autoSearch(String query, Map<String, String> q) {
        Map<String, ObjectNode> items = new LinkedHashMap<>();
        store.data.get("themes").fields().forEachRemaining(e ->
                items.putIfAbsent(e.getValue().get("label").asText(), item("theme", e.getValue().get("label").asText(),
                        "theme:" + e.getKey())));
        for (ObjectNode p : store.places.values()) {
            items.putIfAbsent(text(p, "place_type_label"), item("type", text(p, "place_type_label"),
                    "type:" + text(p, "place_type_id")));
            p.path("place_subtypes").forEach(s -> items.putIfAbsent(s.get("subtype_label").asText(),
                    item("subtype", s.get("subtype_label").asText(), "subtype:" + s.get("subtype_id").asText())));
        }
        for (ObjectNode p : store.places.values()) {
            items.putIfAbsent(text(p, "name"), item("place", text(p, "name"), "place:" + p.get("place_id").asText()));
        }
        ObjectNode res = obj();
        res.putArray("search").addAll(matching(new ArrayList<>(items.values()), query, Store.intParam(q, "limit", 10)));
        return Store.ok(res);
    }
}
