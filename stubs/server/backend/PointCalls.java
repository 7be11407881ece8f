/*
 * Part of the backend stand-in (stubs/server): the app server's points service (service 18): the points record
 * (18/1), the points store (18/2 gifts, 18/6 a gift's coupon), exchanging a gift (18/3: by post to the address the
 * app sends, picked up at the gift's place, an e-card, or a coupon), the exchange history (18/5) and the points an
 * order earns (18/4: HK$1 = 1 point of what a served order cost, once per order). The balance is Wallets' points.
 * "gifts": [{pid, name, nameEn, logo, describe, describeEn, integral (points), number, surplus, consumptionNum
 *   (units per exchange), goodsType 0 goods / 1 e-card / 2 coupon (cid), isPostage 0 free / 1 paid / 2 pick-up,
 *   status 1 on sale / 2, 3 off the shelf, startTime, endTime, inviteAddress, inviteStartTime, inviteEndTime,
 *   exchangeType 1 no limit / 2 once / 3 exchangeNum per exchangePerTime (1 year, 2 month, 3 day), weight, region}]
 * "pointRecords": [{userId, score, reason, reasonEn, createTime}] (per user they add up to the seeded "points")
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.StoreState.arr;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class PointCalls {
    /** Gifts as they stand (surplus moves), point records and exchanges per user, orders that earned points. */
    static class Points {
        final List<JsonObject> gifts = new ArrayList<>();
        final Map<Integer, List<JsonObject>> records = new HashMap<>();
        final Map<Integer, List<JsonObject>> exchanges = new HashMap<>();
        final Map<Integer, Integer> shown = new HashMap<>();
        final Map<Long, Integer> earned = new HashMap<>();

        Points(State s) {
            for (JsonElement e : arr(s.seed, "gifts")) gifts.add(e.getAsJsonObject().deepCopy());
        }
    }

    static Points of(State s) {
        return s.part(Points.class, () -> new Points(s));
    }

    static void register(Backend b) {
        State s = b.state;
        b.on(18, 1, req -> {
            User u = req.user();
            settle(s, u);
            List<JsonObject> all = records(s, u), out = new ArrayList<>();
            for (JsonObject r : WalletCalls.page(all, req.num("page", 1), req.num("rows", 20))) {
                JsonObject o = r.deepCopy();
                o.addProperty("reason", text(r, "reason", req.english()));
                o.remove("reasonEn");
                out.add(o);
            }
            of(s).shown.put(u.id, all.size());
            return out;
        });
        b.on(18, 2, req -> {
            User u = req.userOrNull();
            int points = u == null ? 0 : settle(s, u);
            JsonArray types = req.content.has("goodsType") ? req.content.getAsJsonArray("goodsType") : new JsonArray();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : of(s).gifts) {
                if (types.size() > 0 && !types.contains(new JsonPrimitive(num(g, "goodsType")))) continue;
                if (req.bool("onlyShowCanGet") && (u == null || why(s, u, g, points) != null)) continue;
                out.add(row(s, g, req.english()));
            }
            int sort = req.num("sortType", 0);
            if (sort == 1) out.sort(Comparator.comparingInt(g -> num(g, "integral")));
            else if (sort == 2) out.sort(Comparator.comparingInt(g -> -num(g, "integral")));
            else out.sort(Comparator.comparingInt(g -> -num(g, "weight")));
            return WalletCalls.page(out, req.num("page", 1), req.num("rows", 20));
        });
        b.on(18, 6, req -> {
            JsonObject g = gift(s, req.num("pid", 0));
            JsonObject o = row(s, g, req.english());
            if (num(g, "goodsType") == 2) o.add("coupon", CouponCalls.item(s, num(g, "cid"), req.english()));
            return o;
        });
        b.on(18, 3, PointCalls::exchange);
        b.on(18, 5, req -> {
            User u = req.user();
            List<JsonObject> all = of(s).exchanges.getOrDefault(u.id, new ArrayList<>()), out = new ArrayList<>();
            for (JsonObject x : WalletCalls.page(all, req.num("page", 1), req.num("rows", 20))) {
                JsonObject o = row(s, gift(s, num(x, "pid")), req.english());
                o.addProperty("createTime", text(x, "createTime", false));
                o.add("shippingInfo", x.get("shippingInfo"));
                out.add(o);
            }
            return out;
        });
        b.on(18, 4, req -> {
            User u = req.user();
            OrderCalls.Order o = OrderCalls.Orders.of(s).find(s, u, req.lng("orderId", 0));
            settle(s, u);
            JsonObject d = new JsonObject();
            // the app asks together with 7/6: an order on its way counts what it earns once confirmed
            boolean confirming = o.status == OrderCalls.DELIVERING || o.status == OrderCalls.READY;
            d.addProperty("score", confirming ? (int) Math.floor(o.total) : of(s).earned.getOrDefault(o.orderId, 0));
            return d;
        });
        CommonCalls.remind(b, "haveNewScore", u -> {
            settle(s, u);
            List<JsonObject> all = records(s, u);
            for (JsonObject r : all.subList(0, all.size() - of(s).shown.getOrDefault(u.id, 0))) if (num(r, "score") > 0) return true;
            return false;
        });
    }

    /** Adds (or takes, when negative) points with a record; returns the new balance. */
    public static int add(State s, User u, int score, String reason, String reasonEn) {
        Wallets.Wallet w = Wallets.of(s).of(u);
        List<JsonObject> list = records(s, u);
        w.points += score;
        JsonObject r = new JsonObject();
        r.addProperty("score", score);
        r.addProperty("reason", reason);
        r.addProperty("reasonEn", reasonEn);
        r.addProperty("createTime", StoreState.of(s).now().format(WalletCalls.TIME));
        r.addProperty("balance", w.points);
        r.addProperty("status", 2);
        r.addProperty("currency", Wallets.HKD);
        r.addProperty("userId", u.id);
        list.add(0, r);
        return w.points;
    }

    /** Gives the points of the user's served orders that have not earned yet; returns the balance. */
    static int settle(State s, User u) {
        Points p = of(s);
        for (OrderCalls.Order o : OrderCalls.Orders.of(s).list) {
            if (o.userId != u.id || o.status != OrderCalls.DONE || p.earned.containsKey(o.orderId)) continue;
            int score = (int) Math.floor(o.total);
            p.earned.put(o.orderId, score);
            if (score > 0) add(s, u, score, "訂單 " + o.orderNo, "Order " + o.orderNo);
        }
        return Wallets.of(s).of(u).points;
    }

    /** The user's point records, newest first, with the seed's records on first use. */
    static List<JsonObject> records(State s, User u) {
        Map<Integer, List<JsonObject>> all = of(s).records;
        List<JsonObject> list = all.get(u.id);
        if (list == null) {
            list = new ArrayList<>();
            int balance = Wallets.of(s).of(u).points;
            List<JsonObject> seeded = new ArrayList<>();
            for (JsonElement e : arr(s.seed, "pointRecords")) if (num(e.getAsJsonObject(), "userId") == u.id) seeded.add(e.getAsJsonObject().deepCopy());
            seeded.sort((x, y) -> text(y, "createTime", false).compareTo(text(x, "createTime", false)));
            for (JsonObject r : seeded) {
                r.addProperty("balance", balance);
                r.addProperty("status", 2);
                r.addProperty("currency", Wallets.HKD);
                balance -= num(r, "score");
                list.add(r);
            }
            all.put(u.id, list);
        }
        return list;
    }

    static JsonObject gift(State s, int pid) throws Fail {
        for (JsonObject g : of(s).gifts) if (num(g, "pid") == pid) return g;
        throw new Fail(0, "no such gift");
    }

    private static boolean timeout(State s, JsonObject g) {
        LocalDateTime now = StoreState.of(s).now();
        return now.isBefore(LocalDateTime.parse(text(g, "startTime", false), WalletCalls.TIME))
                || now.isAfter(LocalDateTime.parse(text(g, "endTime", false), WalletCalls.TIME));
    }

    /** The gift as the app's PointStroeGood / PointGiftDetailBean / ExchangeHistoryBean show it. */
    private static JsonObject row(State s, JsonObject g, boolean en) {
        JsonObject o = g.deepCopy();
        for (String k : new String[]{"name", "describe", "inviteAddress", "remark"}) {
            o.addProperty(k, text(g, k, en));
            o.remove(k + "En");
        }
        o.addProperty("consumptionNum", Math.max(1, num(g, "consumptionNum")));
        o.addProperty("timeout", timeout(s, g));
        o.addProperty("isDelete", 1);
        o.remove("cid");
        return o;
    }

    /** Why the user cannot exchange the gift now, or null. */
    private static String why(State s, User u, JsonObject g, int points) {
        if (num(g, "status") != 1) return "this gift is off the shelf";
        if (timeout(s, g)) return "this gift cannot be exchanged now";
        if (num(g, "surplus") < Math.max(1, num(g, "consumptionNum"))) return "this gift is out of stock";
        if (points < num(g, "integral")) return "not enough points";
        int type = num(g, "exchangeType"), per = num(g, "exchangePerTime"), n = 0;
        LocalDateTime now = StoreState.of(s).now();
        LocalDateTime since = per == 1 ? now.withDayOfYear(1) : per == 2 ? now.withDayOfMonth(1) : now;
        since = since.toLocalDate().atStartOfDay();
        for (JsonObject x : of(s).exchanges.getOrDefault(u.id, new ArrayList<>())) {
            if (num(x, "pid") != num(g, "pid")) continue;
            if (type == 2) return "this gift can be exchanged only once";
            if (!LocalDateTime.parse(text(x, "createTime", false), WalletCalls.TIME).isBefore(since)) n++;
        }
        if (type == 3 && n >= num(g, "exchangeNum")) return "you have reached this gift's exchange limit";
        return null;
    }

    /** 18/3: takes the points and a unit of the gift and records the exchange with what the user gets. */
    private static Object exchange(Req req) throws Fail {
        User u = req.user();
        State s = req.backend.state;
        JsonObject g = gift(s, req.num("pid", 0));
        String why = why(s, u, g, settle(s, u));
        if (why != null) throw new Fail(0, why);
        int goodsType = num(g, "goodsType"), postage = num(g, "isPostage");
        boolean post = goodsType == 0 && postage != 2;
        String contact = req.str("contact"), phone = req.str("phone"), address = req.str("address");
        if (post && (blank(contact) || blank(phone) || blank(address))) throw new Fail(0, "choose the address to post the gift to");
        Points p = of(s);
        int serial = s.nextId("exchange", 0);
        String serialNo = String.format("EX%08d", serial), remark = null;
        if (goodsType == 1) remark = (req.english() ? "E-card number: " : "電子卡號碼：") + UserCalls.md5(serialNo + "/" + u.id).substring(0, 12).toUpperCase();
        else if (goodsType == 0 && postage == 2) remark = (req.english() ? "Pick-up code: " : "取貨碼：") + String.format("%06d", serial);
        else if (goodsType == 2) remark = text(CouponCalls.template(s, num(g, "cid")), "name", req.english());
        g.addProperty("surplus", num(g, "surplus") - Math.max(1, num(g, "consumptionNum")));
        add(s, u, -num(g, "integral"), "兌換 " + text(g, "name", false), "Exchanged " + text(g, "name", true));
        if (goodsType == 2) CouponCalls.grant(s, u, num(g, "cid")).fresh = false;
        JsonObject ship = new JsonObject();
        ship.addProperty("serialNo", serialNo);
        ship.addProperty("score", num(g, "integral"));
        ship.addProperty("contact", post ? contact.trim() : null);
        ship.addProperty("phone", post ? phone.trim() : null);
        ship.addProperty("address", post ? address.trim() : null);
        ship.addProperty("remark", remark);
        ship.addProperty("status", post ? "to be posted" : "done");
        JsonObject x = new JsonObject();
        x.addProperty("pid", num(g, "pid"));
        x.addProperty("createTime", StoreState.of(s).now().format(WalletCalls.TIME));
        x.add("shippingInfo", ship);
        p.exchanges.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, x);
        return null;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty() || v.trim().equals("null");
    }
}
