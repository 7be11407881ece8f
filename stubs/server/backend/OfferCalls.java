/*
 * Part of the backend stand-in (stubs/server): the app server's preferential service (service 10): the offers a
 * cart can take (10/2: spend-and-save offers of the seed key "offers", priced on the cart as the menu prices it)
 * and coupon codes (10/5: seed key "couponCodes"). The coupon group plugs its coupons in with setCoupons.
 *
 * "offers": [{pid, storeIds[], title, titleEng, selectType 0 one item / 1 several, isCompatible, payType 0 any /
 *   1 online only / 2 cash only, sendTypes[], pids[] (products that count; absent = the whole cart), limit (orders
 *   that may use it; absent = no limit), items[{index, needConsumeMoney, price (money off), content, contentEng,
 *   isForceChoice}]}]
 * "couponCodes": [{code, storeIds[] (absent = any), orderTypes[], payType 0 any / 1 cash / 2 online, expires
 *   "yyyy-MM-dd", perUser (default 1), items[{type 1 food / 2 delivery fee, price, name, engName}]}]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static backend.StoreState.arr;
import static backend.StoreState.bool;
import static backend.StoreState.dbl;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class OfferCalls {
    /** What the coupon group answers about a user's coupons (installed with setCoupons). */
    public interface CouponRule {
        /**
         * The money the user's coupon (the user-coupon id the app sends as couponId) takes off an order at the
         * store for the price (after offers); 0 for a free-item coupon. Fails with the reason when it cannot be
         * used here, e.g. withOffers while the coupon does not go with offers.
         */
        double value(User u, int couponId, int storeId, int orderType, double price, boolean withOffers) throws Fail;

        /** Marks the coupon used by the order (used) or free again (an order cancelled or timed out). */
        void use(User u, int couponId, long orderId, boolean used);

        /** How many of the user's coupons fit the store and price (10/2 couponCount). */
        int usable(User u, int storeId, double price);

        /** {all coupons, unused coupons} of the user (4/41 walletCoupon). */
        int[] sums(User u);
    }

    public static void setCoupons(Backend b, CouponRule rule) {
        b.state.part(CouponRule.class, () -> rule);
    }

    /** The installed coupon rules, or null while no coupon group is there. */
    public static CouponRule coupons(State s) {
        return s.part(CouponRule.class, () -> null);
    }

    /** Orders that used each offer pid, and coupon-code uses per "code/userId". */
    static class Uses {
        final Map<Integer, Integer> offers = new HashMap<>();
        final Map<String, Integer> codes = new HashMap<>();
    }

    /** Offers applied to a cart: money off, the pres rows of 10/2, the discount rows of 7/4 and the pids used. */
    public static class Applied {
        public double off;
        public final JsonArray pres = new JsonArray(), rows = new JsonArray();
        public final Set<Integer> used = new HashSet<>();
        public int remindType;
        public boolean productCompat = true;
    }

    /** A checked coupon code: food and delivery money off, and the 10/5 rows. */
    public static class Code {
        public String code;
        public double food, delivery;
        public final JsonArray rows = new JsonArray();
    }

    static void register(Backend b) {
        b.on(10, 2, OfferCalls::offersForCart);
        b.on(10, 5, req -> {
            Code c = code(req.backend.state, req.userOrNull(), req.str("code"), req.num("storeId", 0), req.num("orderType", 0), req.num("payType", 0), req.english());
            return c.rows;
        });
    }

    /** 10/2: the offers for a cart and the price after the chosen ones (PreferentialDataBean). */
    private static Object offersForCart(Req req) throws Fail {
        User u = req.user();
        State s = req.backend.state;
        int storeId = req.num("storeId", 0), sendType = req.num("sendType", 0), payType = req.num("payType", 0);
        Cart cart = new Cart(s, storeId, req.content.getAsJsonArray("products"), req.english(), null);
        Applied a = apply(s, cart, sendType, payType, req.content.get("pres"), req.bool("isFirst"), req.english());
        double after = Math.max(0, Cart.round2(cart.afterDiscount - a.off));
        JsonObject o = new JsonObject();
        o.addProperty("accuracy", cart.accuracy);
        o.addProperty("aftPrePrice", after);
        o.addProperty("isProductPreCompat", a.productCompat);
        o.add("pres", a.pres);
        JsonObject pre = new JsonObject();
        pre.add("productDisList", cart.productDis);
        o.add("preferential", pre);
        boolean couponStore = bool(cart.store, "coupons");
        CouponRule rule = coupons(s);
        o.addProperty("couponCount", couponStore && rule != null ? rule.usable(u, storeId, after) : -1);
        o.addProperty("isCouponStore", couponStore);
        o.addProperty("remindType", a.remindType);
        return o;
    }

    /**
     * The store's offers for the cart, delivery type and pay type (2 online / 1 cash), with the items the app
     * chose (pres [{pid, indexs}]) selected where the cart qualifies; on the first request the best item of each
     * compatible offer is chosen. Fails when an offer that goes with no other is chosen with others.
     */
    public static Applied apply(State s, Cart cart, int sendType, int payType, JsonElement chosen, boolean first, boolean en) throws Fail {
        Applied a = new Applied();
        Map<Integer, Set<Integer>> picks = new HashMap<>();
        if (chosen != null && chosen.isJsonArray()) {
            for (JsonElement e : chosen.getAsJsonArray()) {
                Set<Integer> idx = new HashSet<>();
                for (JsonElement i : arr(e.getAsJsonObject(), "indexs")) idx.add(i.getAsInt());
                picks.put(num(e.getAsJsonObject(), "pid"), idx);
            }
        }
        boolean auto = first && picks.isEmpty(), anyCounts = false, anyOffer = false;
        Uses uses = s.part(Uses.class, Uses::new);
        JsonObject incompatible = null;
        int chosenOffers = 0;
        for (JsonElement e : arr(s.seed, "offers")) {
            JsonObject offer = e.getAsJsonObject();
            int pid = num(offer, "pid"), pay = num(offer, "payType");
            if (!arr(offer, "storeIds").contains(new JsonPrimitive(cart.storeId))) continue;
            if (offer.has("sendTypes") && !arr(offer, "sendTypes").contains(new JsonPrimitive(sendType))) continue;
            boolean payOk = pay == 0 || pay == 1 && payType == 2 || pay == 2 && payType == 1;
            if (!payOk) {
                // The app shows remindType 2 under the online choice, 1 under cash: "more offers this way".
                a.remindType = payType == 1 ? 2 : 1;
                continue;
            }
            anyOffer = true;
            double amount = 0;
            boolean counts = !offer.has("pids");
            if (counts) amount = cart.afterDiscount;
            for (JsonElement p : arr(offer, "pids")) {
                Double v = cart.byPid.get(p.getAsInt());
                if (v != null) {
                    amount += v;
                    counts = true;
                }
            }
            anyCounts |= counts;
            boolean gone = offer.has("limit") && uses.offers.getOrDefault(pid, 0) >= num(offer, "limit");
            Set<Integer> want = picks.getOrDefault(pid, new HashSet<>());
            JsonObject best = null;
            for (JsonElement i : arr(offer, "items")) {
                JsonObject it = i.getAsJsonObject();
                boolean can = counts && !gone && amount >= dbl(it, "needConsumeMoney");
                if (can && auto && bool(offer, "isCompatible") && (best == null || dbl(it, "price") > dbl(best, "price"))) best = it;
            }
            JsonArray items = new JsonArray();
            double off = 0, single = -1;
            JsonObject singleItem = null;
            for (JsonElement i : arr(offer, "items")) {
                JsonObject it = i.getAsJsonObject(), o = new JsonObject();
                boolean can = counts && !gone && amount >= dbl(it, "needConsumeMoney");
                boolean sel = can && (bool(it, "isForceChoice") || it == best || want.contains(num(it, "index")));
                if (sel && num(offer, "selectType") == 0) {
                    if (dbl(it, "price") <= single) sel = false;
                    else {
                        if (singleItem != null) singleItem.addProperty("isSelect", false);
                        single = dbl(it, "price");
                        singleItem = o;
                    }
                }
                o.addProperty("index", num(it, "index"));
                o.addProperty("isSoldOut", gone);
                o.addProperty("canPre", can);
                o.addProperty("isSelect", sel);
                o.addProperty("content", text(it, "content", false));
                o.addProperty("contentEng", text(it, "contentEng", false));
                o.addProperty("isForceChoice", bool(it, "isForceChoice"));
                items.add(o);
            }
            for (int k = 0; k < items.size(); k++) {
                if (!items.get(k).getAsJsonObject().get("isSelect").getAsBoolean()) continue;
                JsonObject it = arr(offer, "items").get(k).getAsJsonObject();
                off += dbl(it, "price");
                JsonObject row = new JsonObject();
                row.addProperty("preferentialContent", text(offer, en ? "titleEng" : "title", false) + " " + text(it, en ? "contentEng" : "content", false));
                row.addProperty("preferentialPrice", -dbl(it, "price"));
                row.addProperty("preferentialType", 1);
                row.addProperty("discountType", 0);
                a.rows.add(row);
            }
            if (off > 0) {
                a.off += off;
                a.used.add(pid);
                chosenOffers++;
                if (!bool(offer, "isCompatible")) incompatible = offer;
            }
            JsonObject pres = new JsonObject();
            pres.addProperty("pid", pid);
            pres.addProperty("title", text(offer, "title", false));
            pres.addProperty("titleEng", text(offer, "titleEng", false));
            pres.addProperty("selectType", num(offer, "selectType"));
            pres.addProperty("isCompatible", bool(offer, "isCompatible"));
            pres.add("items", items);
            a.pres.add(pres);
        }
        if (incompatible != null && chosenOffers > 1) {
            throw new Fail(0, text(incompatible, en ? "titleEng" : "title", false) + (en ? " cannot be combined with other offers" : "不可與其他優惠同時使用"));
        }
        a.productCompat = !anyOffer || anyCounts;
        return a;
    }

    /** Counts one more order for each offer it used (7/1), or one less (an order cancelled). */
    static void countUse(State s, Set<Integer> offers, int by) {
        Uses uses = s.part(Uses.class, Uses::new);
        for (int pid : offers) uses.offers.merge(pid, by, Integer::sum);
    }

    /** Checks a coupon code for the store, order type and pay type (1 cash / 2 online). */
    public static Code code(State s, User u, String code, int storeId, int orderType, int payType, boolean en) throws Fail {
        if (code == null || code.trim().isEmpty()) throw new Fail(0, en ? "Enter a code" : "請輸入優惠碼");
        for (JsonElement e : arr(s.seed, "couponCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("code").getAsString().equalsIgnoreCase(code.trim())) continue;
            if (c.has("storeIds") && !arr(c, "storeIds").contains(new JsonPrimitive(storeId))
                    || c.has("orderTypes") && !arr(c, "orderTypes").contains(new JsonPrimitive(orderType))) {
                throw new Fail(0, en ? "This code cannot be used for this order" : "此優惠碼不適用於此訂單");
            }
            if (num(c, "payType") != 0 && num(c, "payType") != payType) {
                throw new Fail(0, num(c, "payType") == 2 ? (en ? "This code is for online payment only" : "此優惠碼只適用於網上付款")
                        : (en ? "This code is for cash on delivery only" : "此優惠碼只適用於貨到付款"));
            }
            if (c.has("expires") && StoreState.of(s).now().toLocalDate().isAfter(LocalDate.parse(c.get("expires").getAsString()))) {
                throw new Fail(0, en ? "This code has expired" : "此優惠碼已過期");
            }
            int per = c.has("perUser") ? num(c, "perUser") : 1;
            if (u != null && s.part(Uses.class, Uses::new).codes.getOrDefault(key(c, u), 0) >= per) {
                throw new Fail(0, en ? "You have used this code already" : "你已使用過此優惠碼");
            }
            Code out = new Code();
            out.code = c.get("code").getAsString();
            for (JsonElement i : arr(c, "items")) {
                JsonObject it = i.getAsJsonObject();
                if (num(it, "type") == 1) out.food += dbl(it, "price");
                else if (num(it, "type") == 2) out.delivery += dbl(it, "price");
                JsonObject row = new JsonObject();
                row.addProperty("type", num(it, "type"));
                row.addProperty("price", dbl(it, "price"));
                row.addProperty("name", text(it, "name", false));
                row.addProperty("engName", text(it, "engName", false));
                out.rows.add(row);
            }
            return out;
        }
        throw new Fail(0, en ? "No such code" : "優惠碼無效");
    }

    /** Counts a use of the code by the user (7/1), or takes one back (an order cancelled). */
    static void useCode(State s, User u, String code, int by) {
        for (JsonElement e : arr(s.seed, "couponCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(code)) s.part(Uses.class, Uses::new).codes.merge(key(c, u), by, Integer::sum);
        }
    }

    private static String key(JsonObject c, User u) {
        return c.get("code").getAsString().toUpperCase() + "/" + u.id;
    }
}
