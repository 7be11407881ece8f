/*
 * Part of the backend stand-in (stubs/server): service 1, the app-wide calls — version check (1/1), home banners and
 * favoured stores (1/3), the area levels (1/4, 1/10, 1/9), start-up reminders (1/5) and banner clicks (1/6).
 * Seed keys: "version", "banners", "areas" (and the stores of StoreState).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static backend.StoreState.arr;
import static backend.StoreState.bool;
import static backend.StoreState.dbl;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class CommonCalls {
    /** State of this group: banner clicks by item id, and the reminder fields other groups compute (1/5). */
    static class Common {
        final Map<Integer, Integer> clicks = new HashMap<>();
        final Map<String, Function<User, Object>> remind = new LinkedHashMap<>();
    }

    /**
     * Lets a group that keeps unread state answer one field of 1/5 (MainRemindContent: haveNotFinishOrder,
     * haveNewBroatcast, unreadSize, haveNewEnvelope, haveNewScore, haveNewCoupon) for the logged-in user.
     * A field no group answers is false / 0.
     */
    public static void remind(Backend b, String field, Function<User, Object> value) {
        b.state.part(Common.class, Common::new).remind.put(field, value);
    }

    static void register(Backend b) {
        b.on(1, 1, CommonCalls::version);
        b.on(1, 3, CommonCalls::banners);
        b.on(1, 4, CommonCalls::cities);
        b.on(1, 5, CommonCalls::remindContent);
        b.on(1, 6, CommonCalls::bannerClick);
        b.on(1, 9, CommonCalls::areas);
        b.on(1, 10, CommonCalls::districts);
    }

    private static Object version(Req r) {
        JsonObject v = r.backend.state.seed.getAsJsonObject("version");
        int cur = r.num("curAppVersionId", 0);
        JsonObject o = new JsonObject();
        o.addProperty("haveUpdateVersion", cur < num(v, "versionCode"));
        o.addProperty("needMandatoryUpdate", cur < num(v, "mandatoryBelow"));
        o.addProperty("version", v.get("versionName").getAsString());
        o.addProperty("updateContent", text(v, "updateContent", r.english()));
        o.addProperty("downUrl", v.get("downUrl").getAsString());
        return o;
    }

    private static Object banners(Req r) {
        StoreState ss = StoreState.of(r.backend.state);
        double lat = r.dbl("latitude", 0), lng = r.dbl("longitude", 0);
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement e : arr(r.backend.state.seed, "banners")) {
            JsonObject a = e.getAsJsonObject();
            int type = num(a, "type");
            if (type != 0 && type != 1) continue; // terminal 0 all, 1 android
            JsonObject o = new JsonObject();
            o.addProperty("aid", num(a, "aid"));
            o.addProperty("name", text(a, "name", r.english()));
            o.addProperty("picPath", text(a, "picPath", false));
            o.addProperty("extData", text(a, "extData", false));
            o.addProperty("weight", num(a, "weight"));
            o.addProperty("type", type);
            ads.add(o);
        }
        ads.sort(Comparator.comparingInt((JsonObject o) -> -num(o, "weight")));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject s : ss.stores) {
            boolean anywhere = lat == 0 && lng == 0; // poiType 1 (whole city) may send no point
            if (bool(s, "banner") && !bool(s, "test") && (anywhere || ss.distance(s, lat, lng) <= num(s, "range"))) near.add(s);
        }
        near.sort(Comparator.comparingInt(s -> ss.distance(s, lat, lng)));
        JsonArray stores = new JsonArray();
        for (JsonObject s : near) {
            JsonObject o = new JsonObject();
            o.addProperty("storeId", num(s, "storeId"));
            o.addProperty("latitude", dbl(s, "latitude"));
            o.addProperty("longitude", dbl(s, "longitude"));
            o.addProperty("logoPath", text(s, "iconPath", false));
            o.addProperty("picPath", text(s, "picPath", false));
            o.add("deliveryTypes", s.get("deliveryTypes").deepCopy());
            stores.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("advertisings", Backend.GSON.toJsonTree(ads));
        data.add("favorableStores", stores);
        return data;
    }

    private static JsonArray cities(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(r.backend.state.seed, "areas")) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("cityId", num(c, "cityId"));
            o.addProperty("name", text(c, "name", r.english()));
            out.add(o);
        }
        return out;
    }

    private static JsonObject city(Req r, int cityId) throws Fail {
        for (JsonElement e : arr(r.backend.state.seed, "areas")) {
            if (num(e.getAsJsonObject(), "cityId") == cityId) return e.getAsJsonObject();
        }
        throw new Fail(0, r.english() ? "No such city" : "沒有此城市");
    }

    private static Object districts(Req r) throws Fail {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(city(r, r.num("cityId", 0)), "districts")) {
            JsonObject d = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("districtId", num(d, "districtId"));
            o.addProperty("name", text(d, "name", r.english()));
            o.addProperty("isSelected", false);
            out.add(o);
        }
        return out;
    }

    /** The areas of a district, a page at a time; rows carry the area's id as districtId. */
    private static Object areas(Req r) throws Fail {
        int id = r.num("districtId", 0);
        JsonObject district = null;
        for (JsonElement c : arr(r.backend.state.seed, "areas")) {
            for (JsonElement d : arr(c.getAsJsonObject(), "districts")) {
                if (num(d.getAsJsonObject(), "districtId") == id) district = d.getAsJsonObject();
            }
        }
        if (district == null) throw new Fail(0, r.english() ? "No such district" : "沒有此地區");
        JsonArray all = arr(district, "areas");
        int size = Math.max(1, r.num("pageSize", 10)), page = Math.max(1, r.num("pageNow", 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject a = all.get(i).getAsJsonObject(), o = new JsonObject();
            o.addProperty("districtId", num(a, "id"));
            o.addProperty("name", text(a, "name", r.english()));
            o.addProperty("longitude", dbl(a, "longitude"));
            o.addProperty("latitude", dbl(a, "latitude"));
            rows.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.addProperty("pages", (all.size() + size - 1) / size);
        data.add("rows", rows);
        return data;
    }

    private static Object remindContent(Req r) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"haveNotFinishOrder", "haveNewBroatcast", "haveNewEnvelope", "haveNewScore", "haveNewCoupon"}) {
            o.addProperty(f, false);
        }
        o.addProperty("unreadSize", 0);
        User u = r.userOrNull();
        if (u != null) {
            for (Map.Entry<String, Function<User, Object>> f : r.backend.state.part(Common.class, Common::new).remind.entrySet()) {
                o.add(f.getKey(), Backend.GSON.toJsonTree(f.getValue().apply(u)));
            }
        }
        return o;
    }

    /** Counts a click on a banner of the message board (item 0, itemId = broadId). */
    private static Object bannerClick(Req r) {
        Map<Integer, Integer> clicks = r.backend.state.part(Common.class, Common::new).clicks;
        int id = r.num("itemId", 0);
        clicks.merge(id, 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("itemId", id);
        o.addProperty("clicks", clicks.get(id));
        return o;
    }
}
