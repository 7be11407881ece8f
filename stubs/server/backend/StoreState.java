/*
 * Part of the backend stand-in (stubs/server): stores and their menus, seeded from the "stores" and "menus" keys of
 * seed.json, with what changes as the app is used: comments, favourite stores, stock and product-discount counts.
 * Other groups reach it with StoreState.of(state): store(id), product(storeId, pid), requirement(storeId, uid),
 * discount(storeId, pid), takeStock, useDiscount, favourites(user), addComment, now().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreState {
    public static final ZoneId ZONE = ZoneId.of("Asia/Hong_Kong");
    public static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The stores' clock (Hong Kong time); a test may fix it. */
    public Clock clock = Clock.system(ZONE);

    public final List<JsonObject> stores = new ArrayList<>();
    /** Comments by storeId, oldest first; 3/4 (orders group) appends through addComment. */
    public final Map<Integer, List<Comment>> comments = new HashMap<>();
    private final Map<Integer, JsonObject> menus = new HashMap<>();
    /** Per menuId: every sellable id (menu products, combination variants, set-meal cells) and requirement uid. */
    private final Map<Integer, Map<Integer, JsonObject>> items = new HashMap<>();
    private final Map<Integer, Map<Integer, JsonObject>> requirements = new HashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    /** "storeId/pid" → units left, for items seeded with "stock"; "storeId/pid" → discounted units left. */
    private final Map<String, Integer> stock = new HashMap<>();
    private final Map<String, Integer> discountLeft = new HashMap<>();
    private int lastCommentId;

    public static class Comment {
        public int commentId, grade, sendType, speedType;
        public long orderId;
        public String orderNo, userName, content, createTime;
    }

    public static StoreState of(State s) {
        return s.part(StoreState.class, () -> new StoreState(s));
    }

    private StoreState(State s) {
        JsonObject menuSeed = s.seed.has("menus") ? s.seed.getAsJsonObject("menus").deepCopy() : new JsonObject();
        for (JsonElement e : arr(s.seed, "stores")) {
            JsonObject st = e.getAsJsonObject();
            int id = st.get("storeId").getAsInt();
            stores.add(st);
            List<Comment> list = new ArrayList<>();
            for (JsonElement c : arr(st, "comments")) {
                Comment cm = Backend.GSON.fromJson(c, Comment.class);
                cm.commentId = ++lastCommentId;
                list.add(cm);
            }
            comments.put(id, list);
            JsonObject m = menuSeed.has("" + id) ? menuSeed.getAsJsonObject("" + id) : null;
            if (m != null && m.has("sameAs")) m = menuSeed.getAsJsonObject(m.get("sameAs").getAsString());
            if (m == null) continue;
            menus.put(id, m);
            if (!items.containsKey(num(m, "menuId"))) index(m);
            for (Map.Entry<Integer, JsonObject> p : items.get(num(m, "menuId")).entrySet()) {
                if (p.getValue().has("stock")) stock.put(id + "/" + p.getKey(), num(p.getValue(), "stock"));
            }
            for (JsonElement d : arr(m, "discounts")) {
                JsonObject dis = d.getAsJsonObject();
                discountLeft.put(id + "/" + num(dis, "pid"), num(dis, "remainingCount"));
            }
        }
    }

    /** Numbers each requirement's items (index from 1) and indexes every sellable id of the menu. */
    private void index(JsonObject m) {
        Map<Integer, JsonObject> reqs = new HashMap<>(), its = new HashMap<>();
        if (m.has("requirements")) {
            for (Map.Entry<String, JsonElement> r : m.getAsJsonObject("requirements").entrySet()) {
                JsonObject req = r.getValue().getAsJsonObject();
                int i = 0;
                for (JsonElement it : arr(req, "items")) it.getAsJsonObject().addProperty("index", ++i);
                reqs.put(num(req, "uid"), req);
            }
        }
        for (JsonObject p : products(m)) {
            its.put(num(p, "uid"), p);
            if (p.has("combination")) {
                for (JsonElement v : arr(p.getAsJsonObject("combination"), "products")) its.put(num(v.getAsJsonObject(), "uid"), v.getAsJsonObject());
            }
            if (p.has("group")) {
                for (JsonObject cell : cells(p.getAsJsonObject("group"))) its.putIfAbsent(num(cell, "pid"), cell);
            }
        }
        requirements.put(num(m, "menuId"), reqs);
        items.put(num(m, "menuId"), its);
    }

    /** Every product of a menu, big-menu and small-menu ones alike. */
    public static List<JsonObject> products(JsonObject menu) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement b : arr(menu, "big")) {
            for (JsonElement p : arr(b.getAsJsonObject(), "products")) out.add(p.getAsJsonObject());
            for (JsonElement s : arr(b.getAsJsonObject(), "small")) {
                for (JsonElement p : arr(s.getAsJsonObject(), "products")) out.add(p.getAsJsonObject());
            }
        }
        return out;
    }

    /** Every cell of a set meal (A of each main area, B/C/D of its associated groups and of the extra area). */
    static List<JsonObject> cells(JsonObject group) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> parts = new ArrayList<>();
        for (JsonElement a : arr(group, "mains")) {
            JsonObject area = a.getAsJsonObject();
            parts.add(area.getAsJsonObject("a"));
            for (Map.Entry<String, JsonElement> as : area.getAsJsonObject("assoc").entrySet()) {
                for (String k : new String[]{"b", "c", "d"}) {
                    if (as.getValue().getAsJsonObject().has(k)) parts.add(as.getValue().getAsJsonObject().getAsJsonObject(k));
                }
            }
        }
        if (group.has("ext")) {
            for (String k : new String[]{"b", "c", "d"}) if (group.getAsJsonObject("ext").has(k)) parts.add(group.getAsJsonObject("ext").getAsJsonObject(k));
        }
        for (JsonObject part : parts) {
            for (JsonElement c : arr(part, "cells")) out.add(c.getAsJsonObject());
            for (JsonElement item : arr(part, "items")) {
                for (JsonElement c : arr(item.getAsJsonObject(), "cells")) out.add(c.getAsJsonObject());
            }
        }
        return out;
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    /** The store's seed entry, or null. */
    public JsonObject store(int storeId) {
        for (JsonObject s : stores) if (num(s, "storeId") == storeId) return s;
        return null;
    }

    /** The store's menu seed (a store may share another's with "sameAs"), or null. */
    public JsonObject menu(int storeId) {
        return menus.get(storeId);
    }

    /**
     * A sellable item of the store's menu by id, or null: a menu product {uid, name, nameEn, price, ...}, a
     * combination variant (same keys) or a set-meal cell {pid, name, nameEn, price} whose price is its surcharge
     * in the set (a set costs its product's price plus the chosen cells' prices).
     */
    public JsonObject product(int storeId, int pid) {
        JsonObject m = menus.get(storeId);
        return m == null ? null : items.get(num(m, "menuId")).get(pid);
    }

    /** A requirement {uid, type, title, items[{index, name, nameEn, price, defaultNum?, minNum?, maxNum?}], rule?} by uid, or null. */
    public JsonObject requirement(int storeId, int uid) {
        JsonObject m = menus.get(storeId);
        return m == null ? null : requirements.get(num(m, "menuId")).get(uid);
    }

    /** The requirement seeds a product or cell names (by key in its menu's "requirements"). */
    public List<JsonObject> requirementsOf(int storeId, JsonObject item) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject defs = menus.get(storeId).getAsJsonObject("requirements");
        for (JsonElement k : arr(item, "requirements")) out.add(defs.getAsJsonObject(k.getAsString()));
        return out;
    }

    /** Units left of an item with stock, or -1 when the item keeps no stock. */
    public int stock(int storeId, int pid) {
        Integer n = stock.get(storeId + "/" + pid);
        return n == null ? -1 : n;
    }

    /** Takes n units of an item; false (and nothing taken) when it keeps stock and fewer are left. */
    public boolean takeStock(int storeId, int pid, int n) {
        int left = stock(storeId, pid);
        if (left < 0) return true;
        if (left < n) return false;
        stock.put(storeId + "/" + pid, left - n);
        return true;
    }

    /** The product discount {pid, type 0 rate/1 amount, rate (percent paid), price (negative), remainingCount} or null. */
    public JsonObject discount(int storeId, int pid) {
        JsonObject m = menus.get(storeId);
        if (m == null) return null;
        for (JsonElement d : arr(m, "discounts")) {
            if (num(d.getAsJsonObject(), "pid") == pid) {
                JsonObject o = d.getAsJsonObject().deepCopy();
                o.addProperty("remainingCount", discountLeft.get(storeId + "/" + pid));
                return o;
            }
        }
        return null;
    }

    /** Counts n units sold at the discounted price. */
    public void useDiscount(int storeId, int pid, int n) {
        discountLeft.computeIfPresent(storeId + "/" + pid, (k, v) -> Math.max(0, v - n));
    }

    /** The user's favourite store ids (seeded from the user's "favourites"); callers may change the set. */
    public Set<Integer> favourites(User u) {
        return favourites.computeIfAbsent(u.id, k -> {
            Set<Integer> s = new LinkedHashSet<>();
            for (JsonElement e : arr(u.seed, "favourites")) s.add(e.getAsInt());
            return s;
        });
    }

    public boolean isFavourite(User u, int storeId) {
        return u != null && favourites(u).contains(storeId);
    }

    public Comment addComment(int storeId, Comment c) {
        c.commentId = ++lastCommentId;
        if (c.createTime == null) c.createTime = now().format(MINUTE);
        comments.computeIfAbsent(storeId, k -> new ArrayList<>()).add(c);
        return c;
    }

    /** Whether the time of day falls in one of the ranges "HH:mm~HH:mm" (ends included). */
    public static boolean inTimes(JsonArray ranges, LocalTime t) {
        for (JsonElement r : ranges) {
            String[] p = r.getAsString().split("~");
            if (!t.isBefore(LocalTime.parse(p[0])) && !t.isAfter(LocalTime.parse(p[1]))) return true;
        }
        return false;
    }

    /** Open now: inside its service times and not closed for the day. */
    public boolean openNow(JsonObject store) {
        return !bool(store, "closed") && inTimes(store.getAsJsonArray("serviceTimes"), now().toLocalTime());
    }

    /** The list status the app shows: 0 open, 1 closed (outside hours or closed today), 5 busy. */
    public int status(JsonObject store) {
        if (!openNow(store)) return 1;
        return bool(store, "busy") ? 5 : 0;
    }

    /** Metres between two points. */
    public static int distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }

    public int distance(JsonObject store, double lat, double lng) {
        return distance(lat, lng, dbl(store, "latitude"), dbl(store, "longitude"));
    }

    /** Star rating from the comments (grade 2-10 is twice the stars), or the seeded taste when none. */
    public int taste(JsonObject store) {
        List<Comment> list = comments.get(num(store, "storeId"));
        if (list == null || list.isEmpty()) return num(store, "taste");
        double sum = 0;
        for (Comment c : list) sum += c.grade;
        return (int) Math.round(sum / list.size() / 2);
    }

    /** Number of stores of the store's brand (test stores left out). */
    public int brandSize(JsonObject store) {
        int n = 0;
        for (JsonObject s : stores) if (num(s, "brandId") == num(store, "brandId") && !bool(s, "test")) n++;
        return n;
    }

    // JSON helpers shared by the groups of calls.

    public static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    public static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    public static double dbl(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    public static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** A text field in the request's language: key+"En" for langType 2 when present, else key ("" when absent). */
    public static String text(JsonObject o, String key, boolean english) {
        if (english && o.has(key + "En") && !o.get(key + "En").getAsString().isEmpty()) return o.get(key + "En").getAsString();
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** A number without a trailing ".0" (prices in texts). */
    public static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
