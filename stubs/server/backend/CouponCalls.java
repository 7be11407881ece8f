/*
 * Part of the backend stand-in (stubs/server): the app server's coupon service (service 13): the user's coupons
 * (13/4 paged, 13/5 used and expired), coupons an order can take (13/3), redeeming a code (13/2, 13/12: a code
 * redeems once per user), and the coupon rules orders use (OfferCalls.CouponRule).
 *
 * "coupons": [{cid, name, nameEn, offsetType 0 money off / 1 free items, offsetMoney, minMoney, startTime, endTime
 *   ("yyyy-MM-dd HH:mm:ss"), storeIds[] (empty = every store), canUseWithPre, products[{pid, productName,
 *   aliasName, price}], canUseWeek[1 Monday..7] and canUseTime["HH:mm~HH:mm"] (empty = any), explain, explainEn,
 *   given[{userId, used}] (coupons users hold at start)}]
 * "redeemCodes": [{code, cid, limit (redemptions in all; 0 = no limit)}]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.StoreState.arr;
import static backend.StoreState.bool;
import static backend.StoreState.dbl;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class CouponCalls {
    private static final String[] WEEK = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String[] WEEK_ZH = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /** A coupon a user holds; couponId is the id the app sends back with an order. */
    public static class Owned {
        public int couponId, cid, userId;
        public boolean used, fresh;
        public long orderId;
    }

    /** This group's state: every held coupon, code uses. */
    static class Coupons implements OfferCalls.CouponRule {
        final State s;
        final List<Owned> owned = new ArrayList<>();
        final Set<String> redeemed = new HashSet<>();
        final Map<String, Integer> codeUses = new HashMap<>();

        Coupons(State s) {
            this.s = s;
            for (JsonElement e : arr(s.seed, "coupons")) {
                for (JsonElement g : arr(e.getAsJsonObject(), "given")) {
                    Owned o = grant(s, this, g.getAsJsonObject().get("userId").getAsInt(), num(e.getAsJsonObject(), "cid"));
                    o.used = bool(g.getAsJsonObject(), "used");
                    o.fresh = !o.used;
                }
            }
        }

        public double value(User u, int couponId, int storeId, int orderType, double price, boolean withOffers) throws Fail {
            Owned o = mine(this, u, couponId);
            check(s, o, storeId, price, withOffers);
            JsonObject t = template(s, o.cid);
            return num(t, "offsetType") == 0 ? Math.min(dbl(t, "offsetMoney"), price) : 0;
        }

        public void use(User u, int couponId, long orderId, boolean used) {
            for (Owned o : owned) {
                if (o.couponId == couponId && o.userId == u.id) {
                    o.used = used;
                    o.orderId = used ? orderId : 0;
                }
            }
        }

        public int usable(User u, int storeId, double price) {
            return usableList(s, u, storeId, price).size();
        }

        public int[] sums(User u) {
            int all = 0, open = 0;
            for (Owned o : owned) {
                if (o.userId != u.id) continue;
                all++;
                if (!o.used && !expired(s, template(s, o.cid))) open++;
            }
            return new int[]{all, open};
        }
    }

    static Coupons of(State s) {
        return s.part(Coupons.class, () -> new Coupons(s));
    }

    static void register(Backend b) {
        State s = b.state;
        OfferCalls.setCoupons(b, of(s));
        CommonCalls.remind(b, "haveNewCoupon", u -> unreadCoupons(s, u) > 0);
        b.on(13, 4, req -> {
            User u = req.user();
            List<JsonObject> out = new ArrayList<>();
            for (Owned o : held(s, u)) {
                if (!o.used && !expired(s, template(s, o.cid))) out.add(bean(s, o, req.english()));
            }
            List<JsonObject> page = WalletCalls.page(out, req.num("pageNow", 1), req.num("pageSize", 20));
            if (req.num("pageNow", 1) <= 1) for (Owned o : held(s, u)) o.fresh = false;
            return page;
        });
        b.on(13, 5, req -> {
            User u = req.user();
            JsonArray used = new JsonArray(), expired = new JsonArray();
            for (Owned o : held(s, u)) {
                if (o.used) used.add(bean(s, o, req.english()));
                else if (expired(s, template(s, o.cid))) expired.add(bean(s, o, req.english()));
            }
            JsonObject d = new JsonObject();
            d.add("usedCoupons", used);
            d.add("outOfTimeCoupons", expired);
            return d;
        });
        b.on(13, 3, req -> {
            double price = req.content.has("amount") ? req.dbl("amount", 0) : req.dbl("price", 0);
            List<JsonObject> out = new ArrayList<>();
            for (Owned o : usableList(s, req.user(), req.num("storeId", 0), price)) out.add(bean(s, o, req.english()));
            return out;
        });
        b.on(13, 2, CouponCalls::redeem);
        b.on(13, 12, CouponCalls::redeem);
    }

    /** Coupons the user received and has not listed yet (1/5 haveNewCoupon). */
    public static int unreadCoupons(State s, User u) {
        int n = 0;
        for (Owned o : held(s, u)) if (o.fresh && !o.used && !expired(s, template(s, o.cid))) n++;
        return n;
    }

    /** Gives the user a coupon of the template (e.g. a points gift); returns the held coupon. */
    public static Owned grant(State s, User u, int cid) {
        return grant(s, of(s), u.id, cid);
    }

    private static Owned grant(State s, Coupons c, int userId, int cid) {
        Owned o = new Owned();
        o.couponId = s.nextId("userCoupon", 0);
        o.userId = userId;
        o.cid = cid;
        o.fresh = true;
        c.owned.add(o);
        return o;
    }

    /** The user's coupons, newest first. */
    static List<Owned> held(State s, User u) {
        List<Owned> out = new ArrayList<>();
        for (Owned o : of(s).owned) if (o.userId == u.id) out.add(0, o);
        return out;
    }

    static List<Owned> usableList(State s, User u, int storeId, double price) {
        List<Owned> out = new ArrayList<>();
        for (Owned o : held(s, u)) {
            try {
                check(s, o, storeId, price, false);
                out.add(o);
            } catch (Fail f) {
                // not usable for this order
            }
        }
        return out;
    }

    private static Owned mine(Coupons c, User u, int couponId) throws Fail {
        for (Owned o : c.owned) if (o.couponId == couponId && o.userId == u.id) return o;
        throw new Fail(0, "no such coupon");
    }

    /** Fails with the reason when the held coupon cannot be used now at the store for the price. */
    static void check(State s, Owned o, int storeId, double price, boolean withOffers) throws Fail {
        JsonObject t = template(s, o.cid);
        StoreState ss = StoreState.of(s);
        LocalDateTime now = ss.now();
        if (o.used) throw new Fail(0, "this coupon is used");
        if (ss.store(storeId) == null || !bool(ss.store(storeId), "coupons")) throw new Fail(0, "this restaurant takes no coupons");
        if (expired(s, t)) throw new Fail(0, "this coupon has expired");
        if (now.isBefore(time(t, "startTime"))) throw new Fail(0, "this coupon can be used from " + text(t, "startTime", false));
        JsonArray stores = arr(t, "storeIds");
        if (stores.size() > 0 && !stores.contains(new JsonPrimitive(storeId))) throw new Fail(0, "this coupon cannot be used at this restaurant");
        if (price < dbl(t, "minMoney")) throw new Fail(0, "this coupon needs an order of at least $" + StoreState.money(dbl(t, "minMoney")));
        if (withOffers && !bool(t, "canUseWithPre")) throw new Fail(0, "this coupon cannot be used with offers");
        JsonArray week = arr(t, "canUseWeek");
        if (week.size() > 0 && !week.contains(new JsonPrimitive(now.getDayOfWeek().getValue()))) throw new Fail(0, "this coupon cannot be used today");
        JsonArray times = arr(t, "canUseTime");
        if (times.size() > 0 && !StoreState.inTimes(times, now.toLocalTime())) throw new Fail(0, "this coupon cannot be used at this time");
        for (JsonElement p : arr(t, "products")) {
            if (ss.product(storeId, num(p.getAsJsonObject(), "pid")) == null) throw new Fail(0, "this restaurant does not have the coupon's item");
        }
    }

    static JsonObject template(State s, int cid) {
        for (JsonElement e : arr(s.seed, "coupons")) if (num(e.getAsJsonObject(), "cid") == cid) return e.getAsJsonObject();
        throw new IllegalStateException("no coupon template " + cid);
    }

    static boolean expired(State s, JsonObject t) {
        return StoreState.of(s).now().isAfter(time(t, "endTime"));
    }

    private static LocalDateTime time(JsonObject t, String key) {
        return LocalDateTime.parse(text(t, key, false), WalletCalls.TIME);
    }

    /** The app's CouponBean: {couponId, used, coupon}. */
    static JsonObject bean(State s, Owned o, boolean en) {
        JsonObject b = new JsonObject();
        b.addProperty("couponId", o.couponId);
        b.addProperty("used", o.used);
        b.add("coupon", item(s, o.cid, en));
        return b;
    }

    /** The app's CouponItemBean of a template, in the request's language. */
    public static JsonObject item(State s, int cid, boolean en) {
        JsonObject t = template(s, cid), c = new JsonObject();
        c.addProperty("cid", cid);
        c.addProperty("name", text(t, "name", en));
        c.addProperty("offsetType", num(t, "offsetType"));
        c.addProperty("offsetMoney", dbl(t, "offsetMoney"));
        c.addProperty("minMoney", dbl(t, "minMoney"));
        c.addProperty("startTime", text(t, "startTime", false));
        c.addProperty("endTimeSub", text(t, "endTime", false));
        c.addProperty("isOutOfTime", expired(s, t));
        c.addProperty("canUseWithPre", bool(t, "canUseWithPre"));
        c.addProperty("explain", text(t, "explain", en));
        c.addProperty("currencyType", Wallets.HKD);
        c.addProperty("status", 1);
        c.add("storeIds", arr(t, "storeIds"));
        JsonArray useIds = new JsonArray();
        for (JsonElement id : arr(t, "storeIds")) {
            JsonObject n = new JsonObject();
            n.addProperty("name", text(StoreState.of(s).store(id.getAsInt()), "name", en));
            useIds.add(n);
        }
        c.add("useIds", useIds);
        JsonArray products = new JsonArray();
        for (JsonElement p : arr(t, "products")) {
            JsonObject q = p.getAsJsonObject(), n = new JsonObject();
            n.addProperty("productName", text(q, "productName", false));
            n.addProperty("aliasName", text(q, "aliasName", false));
            n.addProperty("price", dbl(q, "price"));
            products.add(n);
        }
        c.add("products", products);
        c.add("canUseWeek", arr(t, "canUseWeek"));
        c.add("canUseTime", arr(t, "canUseTime"));
        JsonArray dates = new JsonArray(), times = new JsonArray();
        for (JsonElement d : arr(t, "canUseWeek")) {
            JsonObject n = new JsonObject();
            n.addProperty("name", (en ? WEEK : WEEK_ZH)[d.getAsInt() - 1]);
            dates.add(n);
        }
        if (dates.size() == 0) {
            JsonObject n = new JsonObject();
            n.addProperty("name", en ? "Every day" : "每日");
            dates.add(n);
        }
        for (JsonElement r : arr(t, "canUseTime")) {
            String[] se = r.getAsString().split("~");
            JsonObject n = new JsonObject();
            n.addProperty("startTime", se[0]);
            n.addProperty("endTime", se[1]);
            times.add(n);
        }
        JsonObject when = new JsonObject();
        when.add("dates", dates);
        when.add("times", times);
        c.add("useDateTime", when);
        return c;
    }

    /** 13/2 and 13/12: redeems a seeded code into a coupon of the user's. */
    private static Object redeem(Req req) throws Fail {
        User u = req.user();
        State s = req.backend.state;
        Coupons c = of(s);
        String code = req.str("code") == null ? "" : req.str("code").trim();
        JsonObject found = null;
        for (JsonElement e : arr(s.seed, "redeemCodes")) {
            if (text(e.getAsJsonObject(), "code", false).equalsIgnoreCase(code)) found = e.getAsJsonObject();
        }
        if (code.isEmpty() || found == null) throw new Fail(0, req.english() ? "No such coupon code" : "沒有此優惠碼");
        String key = text(found, "code", false).toUpperCase();
        if (c.redeemed.contains(key + "/" + u.id)) throw new Fail(0, req.english() ? "You have redeemed this code already" : "你已兌換過此優惠碼");
        int limit = num(found, "limit"), uses = c.codeUses.getOrDefault(key, 0);
        if (limit > 0 && uses >= limit) throw new Fail(0, req.english() ? "This code has been fully redeemed" : "此優惠碼已兌換完");
        if (expired(s, template(s, num(found, "cid")))) throw new Fail(0, req.english() ? "This code has expired" : "此優惠碼已過期");
        c.redeemed.add(key + "/" + u.id);
        c.codeUses.put(key, uses + 1);
        Owned o = grant(s, c, u.id, num(found, "cid"));
        o.fresh = false;
        return bean(s, o, req.english());
    }
}
