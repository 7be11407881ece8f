/*
 * Part of the backend stand-in (stubs/server): service 3, the stores — store detail (3/1), stores near a point (3/2),
 * comments (3/3), a brand's branches (3/50) and stores by id split by whether they take orders now (3/53).
 * 3/4 (adding a comment) belongs to the orders group, through StoreState.addComment.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.StoreState.arr;
import static backend.StoreState.bool;
import static backend.StoreState.dbl;
import static backend.StoreState.money;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class StoreCalls {
    static void register(Backend b) {
        b.on(3, 1, StoreCalls::detail);
        b.on(3, 2, StoreCalls::near);
        b.on(3, 3, StoreCalls::comments);
        b.on(3, 50, StoreCalls::branches);
        b.on(3, 53, StoreCalls::byIds);
    }

    static JsonObject store(StoreState ss, Req r, int storeId) throws Fail {
        JsonObject s = ss.store(storeId);
        if (s == null) throw new Fail(0, r.english() ? "No such restaurant" : "沒有此餐廳");
        return s;
    }

    /** The offer badges: 惠 per delivery-fee and product discount, 券 when coupons are taken, 付 when paying online is. */
    static JsonArray icons(StoreState ss, JsonObject s, boolean en) {
        JsonArray out = new JsonArray();
        int id = num(s, "storeId");
        for (JsonElement e : arr(s, "deliveryCheap")) {
            JsonObject c = e.getAsJsonObject();
            String fee = money(dbl(c, "fee")), need = money(dbl(c, "require"));
            out.add(icon("惠", en ? "$" + fee + " off delivery over $" + need : "滿$" + need + "減運費$" + fee));
        }
        JsonObject menu = ss.menu(id);
        for (JsonElement e : arr(menu, "discounts")) {
            JsonObject d = ss.discount(id, num(e.getAsJsonObject(), "pid"));
            JsonObject p = ss.product(id, num(d, "pid"));
            String name = text(p, "name", en);
            if (num(d, "type") == 0) {
                out.add(icon("惠", en ? (100 - num(d, "rate")) + "% off " + name : name + " " + money(num(d, "rate") / 10.0) + "折"));
            } else {
                out.add(icon("惠", en ? "$" + money(-dbl(d, "price")) + " off " + name : name + " 減$" + money(-dbl(d, "price"))));
            }
        }
        if (bool(s, "coupons")) out.add(icon("券", en ? "Coupons accepted" : "可使用優惠券"));
        if (num(s, "payType") >= 2) out.add(icon("付", en ? "Online payment accepted" : "支持網上付款"));
        return out;
    }

    private static JsonObject icon(String title, String state) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("state", state);
        o.addProperty("iconPath", "");
        return o;
    }

    /** "07:00-23:00, 18:00-22:30" */
    static String hours(JsonObject s) {
        List<String> parts = new ArrayList<>();
        for (JsonElement e : arr(s, "serviceTimes")) parts.add(e.getAsString().replace("~", "-"));
        return String.join(", ", parts);
    }

    /** A store row of the lists (HomeStore.DiningHallData, SearchListStore, FavoritesBean.Favorite). */
    static JsonObject row(StoreState ss, JsonObject s, double lat, double lng, boolean en) {
        JsonObject o = new JsonObject();
        o.addProperty("storeId", num(s, "storeId"));
        o.addProperty("storeStatus", ss.status(s));
        o.addProperty("storeName", text(s, "name", en));
        o.addProperty("storeAddress", text(s, "address", en));
        o.addProperty("iconPath", text(s, "iconPath", false));
        o.addProperty("appTip", text(s, "appTip", en));
        o.addProperty("taste", ss.taste(s));
        o.addProperty("speed", num(s, "speed"));
        o.addProperty("distance", ss.distance(s, lat, lng));
        o.add("deliveryTypes", s.get("deliveryTypes").deepCopy());
        o.addProperty("startDeliveryType", num(s, "startDeliveryType"));
        o.addProperty("startDeliveryFee", dbl(s, "startDeliveryFee"));
        o.addProperty("startDeliveryItem", num(s, "startDeliveryItem"));
        o.addProperty("deliveryFee", dbl(s, "deliveryFee"));
        o.addProperty("salesType", num(s, "salesType"));
        o.addProperty("successRatioType", num(s, "successRatioType"));
        o.addProperty("serviceTimeStr", hours(s));
        o.addProperty("isDispatch", bool(s, "isDispatch"));
        o.add("icons", icons(ss, s, en));
        return o;
    }

    private static Object detail(Req r) throws Fail {
        StoreState ss = StoreState.of(r.backend.state);
        JsonObject s = store(ss, r, r.num("storeId", 0));
        boolean en = r.english();
        double lat = r.dbl("latitude", 0), lng = r.dbl("longitude", 0);
        JsonObject o = new JsonObject();
        o.addProperty("name", text(s, "name", en));
        o.addProperty("address", text(s, "address", en));
        o.add("phones", s.get("phones").deepCopy());
        o.addProperty("openTimeStr", hours(s));
        o.add("deliveryType", s.get("deliveryTypes").deepCopy());
        o.addProperty("startDeliveryType", num(s, "startDeliveryType"));
        o.addProperty("startDeliveryItem", num(s, "startDeliveryItem"));
        o.addProperty("startDeliveryFee", dbl(s, "startDeliveryFee"));
        o.addProperty("deliveryFee", dbl(s, "deliveryFee"));
        o.addProperty("latitude", dbl(s, "latitude"));
        o.addProperty("longitude", dbl(s, "longitude"));
        o.addProperty("distance", lat == 0 && lng == 0 ? 0 : ss.distance(s, lat, lng));
        JsonArray icons = icons(ss, s, en);
        o.add("icons", icons);
        o.addProperty("isCoupon", bool(s, "coupons"));
        o.addProperty("isFavor", ss.isFavourite(r.userOrNull(), num(s, "storeId")));
        o.addProperty("appTip", text(s, "appTip", en));
        o.addProperty("advertising", text(s, "advertising", en));
        o.addProperty("disclaimer", text(s, "disclaimer", en));
        o.addProperty("iconPath", text(s, "iconPath", false));
        o.addProperty("payType", num(s, "payType"));
        o.addProperty("taste", ss.taste(s));
        o.addProperty("speed", num(s, "speed"));
        o.addProperty("salesType", num(s, "salesType"));
        o.addProperty("successRatioType", num(s, "successRatioType"));
        o.addProperty("storeSize", ss.brandSize(s));
        List<StoreState.Comment> all = ss.comments.get(num(s, "storeId"));
        o.addProperty("commentsSize", all.size());
        o.add("comments", Backend.GSON.toJsonTree(page(all, 1, 3)));
        return o;
    }

    /** Newest first, page from 1. */
    private static List<StoreState.Comment> page(List<StoreState.Comment> all, int page, int size) {
        List<StoreState.Comment> out = new ArrayList<>();
        for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && out.size() < size; i--) out.add(all.get(i));
        return out;
    }

    private static Object comments(Req r) throws Fail {
        StoreState ss = StoreState.of(r.backend.state);
        JsonObject s = store(ss, r, r.num("storeId", 0));
        return page(ss.comments.get(num(s, "storeId")), Math.max(1, r.num("pageNow", 1)), Math.max(1, r.num("pageSize", 20)));
    }

    /** Whether the store's name or one of its dishes contains the text, in either language. */
    private static boolean matches(StoreState ss, JsonObject s, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        List<JsonObject> named = new ArrayList<>();
        named.add(s);
        if (ss.menu(num(s, "storeId")) != null) named.addAll(StoreState.products(ss.menu(num(s, "storeId"))));
        for (JsonObject o : named) {
            if (text(o, "name", false).toLowerCase(Locale.ROOT).contains(t) || text(o, "nameEn", false).toLowerCase(Locale.ROOT).contains(t)) return true;
        }
        return false;
    }

    /**
     * Stores whose range covers the point, filtered by foodType (0 all), deliveryType (0 all), name (store or dish)
     * and test stores, sorted by priorityType (1 nearest, 2 lowest minimum, 3 best rated, 4 best selling, else
     * overall: open before busy before closed, then rating, then distance), one page (from 1).
     */
    private static Object near(Req r) {
        StoreState ss = StoreState.of(r.backend.state);
        double lat = r.dbl("latitude", 0), lng = r.dbl("longitude", 0);
        int food = r.num("foodType", 0), type = r.num("deliveryType", 0);
        String name = r.str("name") == null ? "" : r.str("name").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : ss.stores) {
            if (bool(s, "test") && !r.bool("needContainsTestStore")) continue;
            if (food != 0 && num(s, "foodType") != food) continue;
            if (type != 0 && !s.getAsJsonArray("deliveryTypes").contains(new JsonPrimitive(type))) continue;
            if (!name.isEmpty() && !matches(ss, s, name)) continue;
            if (ss.distance(s, lat, lng) > num(s, "range")) continue;
            found.add(s);
        }
        Comparator<JsonObject> byDistance = Comparator.comparingInt(s -> ss.distance(s, lat, lng));
        Comparator<JsonObject> order;
        switch (r.num("priorityType", 5)) {
            case 1: order = byDistance; break;
            case 2: order = Comparator.comparingDouble((JsonObject s) -> dbl(s, "startDeliveryFee")).thenComparing(byDistance); break;
            case 3: order = Comparator.comparingInt((JsonObject s) -> -ss.taste(s)).thenComparing(byDistance); break;
            case 4: order = Comparator.comparingInt((JsonObject s) -> -num(s, "salesType")).thenComparing(byDistance); break;
            default:
                order = Comparator.comparingInt((JsonObject s) -> ss.status(s) == 0 ? 0 : ss.status(s) == 5 ? 1 : 2)
                        .thenComparingInt(s -> -ss.taste(s)).thenComparing(byDistance);
        }
        found.sort(order);
        int size = Math.max(1, r.num("pageSize", 20)), page = Math.max(1, r.num("pageNow", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) out.add(row(ss, found.get(i), lat, lng, r.english()));
        return out;
    }

    /** The stores of the same brand (ShopList.ShopSet), page from 1. */
    private static Object branches(Req r) throws Fail {
        StoreState ss = StoreState.of(r.backend.state);
        JsonObject s = store(ss, r, r.num("storeId", 0));
        List<JsonObject> brand = new ArrayList<>();
        for (JsonObject o : ss.stores) if (num(o, "brandId") == num(s, "brandId") && !bool(o, "test")) brand.add(o);
        int size = Math.max(1, r.num("pageSize", 30)), page = Math.max(1, r.num("pageNow", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(brand.size(), page * size); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("storeId", num(brand.get(i), "storeId"));
            o.addProperty("name", text(brand.get(i), "name", r.english()));
            o.addProperty("address", text(brand.get(i), "address", r.english()));
            out.add(o);
        }
        return out;
    }

    /** Favourite stores by id: availableList = the point is inside the store's range, else notAvailableList. */
    private static Object byIds(Req r) {
        StoreState ss = StoreState.of(r.backend.state);
        double lat = r.dbl("latitude", 0), lng = r.dbl("longitude", 0);
        JsonArray in = new JsonArray(), out = new JsonArray();
        for (JsonElement e : arr(r.content, "storeIds")) {
            JsonObject s = ss.store(e.getAsInt());
            if (s == null) continue;
            JsonObject row = row(ss, s, lat, lng, r.english());
            if (bool(s, "test")) row.addProperty("storeStatus", 2); // takes no orders: the favourites toast it as down
            (ss.openNow(s) && !bool(s, "test") ? in : out).add(row);
        }
        JsonObject data = new JsonObject();
        data.add("availableList", in);
        data.add("notAvailableList", out);
        return data;
    }
}
