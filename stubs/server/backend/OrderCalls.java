/*
 * Part of the backend stand-in (stubs/server): the app server's orders (service 7, and 3/4 the order comment).
 * 7/1 prices the cart from the menu (Cart), applies offers, coupon, coupon code, delivery fee and its discount,
 * meal-box fee and surcharge as the settlement screen does, checks stock, hours and the minimum order, and keeps
 * the order; then list, detail, breakdown, cancel, confirm delivery, delete. Orders move through the states of
 * the app's ConstConfig: cash orders start at 7, online ones at 1 (unpaid; 20 when not paid within
 * "orderRules".payMinutes); the restaurant's side is the plain path /store/order (orderId, status) that moves an
 * order 7→10→12→14 (delivery) or →16 (pick-up) →100, 16→18, 7→-1 (declined), each move pushed to the user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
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

public class OrderCalls {
    public static final int CANCELLED = -1, UNPAID = 1, PLACED = 7, ACCEPTED = 10, PREPARING = 12, DELIVERING = 14,
            READY = 16, NOT_TAKEN = 18, PAY_TIMEOUT = 20, DONE = 100;
    static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The restaurant-side moves /store/order allows: from → to. */
    private static final int[][] STORE_MOVES = {{PLACED, ACCEPTED}, {PLACED, CANCELLED}, {ACCEPTED, PREPARING},
            {PREPARING, DELIVERING}, {PREPARING, READY}, {DELIVERING, DONE}, {READY, DONE}, {READY, NOT_TAKEN}};

    /** One order; money in HKD. Other groups read it through Orders.of(state). */
    public static class Order {
        public long orderId;
        public String orderNo, createTime, selfGetTime, sendTime, name, phone, address, invoice, userNote, takeFoodCode, code;
        public int userId, storeId, status, sendType, payType, reviewStatus = 1, couponId, counts, accuracy;
        public boolean isInvoice, deleted;
        /** base: the cart before discounts; total: what the order costs. */
        public double base, afterDiscount, offersOff, coupon, codeFood, codeDelivery, deliveryFee, deliveryCheap, mealFee, surcharge, total;
        /** What the wallet and red packets have paid so far. */
        public double paidWallet, paidRed;
        public String surchargeName;
        public Set<Integer> offers = new HashSet<>();
        /** 7/4 rows: order lines (SubmitOrderCell) and discounts (NewOrderDetails.Discount). */
        public JsonArray lines, discounts;
        Map<Integer, Integer> stock, discounted;
        LocalDateTime created;
        /** Oldest first: {status, time, tips (only a note of its own)}. */
        public final List<JsonObject> progress = new ArrayList<>();
        public JsonObject comment;

        public double due() {
            return Wallets.round(total - paidWallet - paidRed);
        }
    }

    public static class Orders {
        public final List<Order> list = new ArrayList<>();

        public static Orders of(State s) {
            return s.part(Orders.class, Orders::new);
        }

        /** The user's order, brought up to date (pay timeout), or a failure. */
        public Order find(State s, User u, long orderId) throws Fail {
            for (Order o : list) {
                if (o.orderId == orderId && o.userId == u.id && !o.deleted) {
                    timeout(s, o);
                    return o;
                }
            }
            throw new Fail(0, "no such order");
        }
    }

    static void register(Backend b) {
        State s = b.state;
        b.on(7, 1, OrderCalls::submit);
        b.on(7, 2, req -> {
            User u = req.user();
            int page = Math.max(1, req.num("page", 1)), size = Math.max(1, req.num("pageSize", 20));
            List<Order> mine = new ArrayList<>();
            for (Order o : Orders.of(s).list) if (o.userId == u.id && !o.deleted) mine.add(0, o);
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) out.add(row(s, mine.get(i), req.english()));
            return out;
        });
        b.on(7, 3, req -> detail(s, Orders.of(s).find(s, req.user(), req.lng("orderId", 0)), req.english()));
        b.on(7, 4, req -> breakdown(s, Orders.of(s).find(s, req.user(), req.lng("orderId", 0)), req.english()));
        b.on(7, 5, req -> {
            Order o = Orders.of(s).find(s, req.user(), req.lng("orderId", 0));
            if (o.status != UNPAID && o.status != PLACED) throw new Fail(0, req.english() ? "The restaurant has taken the order: it cannot be cancelled now" : "商家已接單，不能取消");
            end(s, o, CANCELLED, req.english() ? "You cancelled the order" : "你已取消訂單");
            return null;
        });
        b.on(7, 6, req -> {
            Order o = Orders.of(s).find(s, req.user(), req.lng("orderId", 0));
            if (o.status != DELIVERING && o.status != READY) throw new Fail(0, req.english() ? "The order is not on its way yet" : "訂單尚未送出");
            move(s, o, DONE, req.english() ? "You confirmed the delivery" : "你已確認收貨");
            JsonObject d = new JsonObject();
            d.addProperty("status", o.status);
            return d;
        });
        b.on(7, 8, req -> {
            Order o = Orders.of(s).find(s, req.user(), req.lng("orderId", 0));
            if (o.status != CANCELLED && o.status != DONE && o.status != PAY_TIMEOUT && o.status != NOT_TAKEN) {
                throw new Fail(0, req.english() ? "Orders in progress cannot be deleted" : "進行中的訂單不能刪除");
            }
            o.deleted = true;
            return null;
        });
        b.on(3, 4, req -> {
            User u = req.user();
            Order o = Orders.of(s).find(s, u, req.lng("orderId", 0));
            JsonObject c = req.content.has("comment") && req.content.get("comment").isJsonObject() ? req.content.getAsJsonObject("comment") : new JsonObject();
            int grade = num(c, "grade");
            if (o.status != DONE) throw new Fail(0, req.english() ? "Only finished orders can be reviewed" : "只可評價已完成的訂單");
            if (o.reviewStatus != 1) throw new Fail(0, req.english() ? "You have reviewed this order" : "你已評價此訂單");
            if (grade < 1 || grade > 10) throw new Fail(0, req.english() ? "Give a rating" : "請評分");
            String content = c.has("content") ? c.get("content").getAsString().trim() : "";
            if (content.length() > 200) throw new Fail(0, req.english() ? "At most 200 characters" : "評價最多 200 字");
            StoreState.Comment cm = new StoreState.Comment();
            cm.orderId = o.orderId;
            cm.orderNo = o.orderNo;
            cm.grade = grade;
            cm.content = content;
            cm.sendType = o.sendType;
            cm.speedType = o.sendType == 2 ? 0 : num(c, "speedType");
            cm.userName = mask(c.has("userName") && !c.get("userName").getAsString().isEmpty() ? c.get("userName").getAsString() : u.phone);
            StoreState.of(s).addComment(o.storeId, cm);
            o.reviewStatus = 2;
            o.comment = Backend.GSON.toJsonTree(cm).getAsJsonObject();
            return null;
        });
        b.onPath("/store/order", (body, query) -> {
            Map<String, String> f = form(body != null && !body.isEmpty() ? body : query);
            synchronized (s) {
                for (Order o : Orders.of(s).list) {
                    if (!String.valueOf(o.orderId).equals(f.get("orderId")) && !o.orderNo.equals(f.get("orderId"))) continue;
                    timeout(s, o);
                    int to;
                    try {
                        to = Integer.parseInt(f.getOrDefault("status", ""));
                    } catch (NumberFormatException e) {
                        return "error: status is not a number";
                    }
                    for (int[] m : STORE_MOVES) {
                        boolean fits = m[0] == o.status && m[1] == to && (to != DELIVERING || o.sendType != 2) && (to != READY || o.sendType == 2);
                        if (!fits) continue;
                        double wallet = o.paidWallet, red = o.paidRed;
                        if (to == CANCELLED) end(s, o, to, f.getOrDefault("reason", "The restaurant declined the order"));
                        else move(s, o, to, f.get("tips"));
                        pushMove(s, o, wallet, red);
                        return "ok " + o.orderId + " status=" + o.status;
                    }
                    return "error: order " + o.orderId + " is at status " + o.status + " and cannot move to " + to;
                }
                return "error: no such order";
            }
        });
        CommonCalls.remind(b, "haveNotFinishOrder", u -> {
            for (Order o : Orders.of(s).list) {
                timeout(s, o);
                if (o.userId == u.id && !o.deleted && o.status != DONE && o.status != CANCELLED && o.status != PAY_TIMEOUT && o.status != NOT_TAKEN) return true;
            }
            return false;
        });
    }

    /** 7/1: checks and prices the order, keeps it and takes its stock, discounts, coupon and code. */
    private static Object submit(Req req) throws Fail {
        User u = req.user();
        State s = req.backend.state;
        boolean en = req.english();
        StoreState ss = StoreState.of(s);
        int storeId = req.num("storeId", 0), type = req.num("type", 0), payType = req.num("paytype", 0);
        JsonObject store = ss.store(storeId), menu = ss.menu(storeId);
        if (store == null || menu == null || bool(store, "test")) throw new Fail(0, en ? "This restaurant does not take orders" : "此餐廳暫不接受訂單");
        if (req.num("menuId", 0) != 0 && req.num("menuId", 0) != num(menu, "menuId")) throw new Fail(0, en ? "The menu has changed: please order again" : "餐牌已更新，請重新下單");
        if (!arr(store, "deliveryTypes").contains(new JsonPrimitive(type))) throw new Fail(0, en ? "This restaurant does not offer this kind of order" : "此餐廳不提供此服務");
        int storePay = num(store, "payType");
        if (payType != 1 && payType != 2 || storePay == 1 && payType != 1 || storePay == 2 && payType != 2) {
            throw new Fail(0, en ? "This restaurant does not take this way of paying" : "此餐廳不接受此付款方式");
        }
        String name = trim(req.str("name")), phone = trim(req.str("phone")), address = trim(req.str("address"));
        if (name.isEmpty() || phone.isEmpty()) throw new Fail(0, en ? "Fill in the name and phone" : "請填寫姓名及電話");
        if (type != 2 && address.isEmpty()) throw new Fail(0, en ? "Fill in the delivery address" : "請填寫送餐地址");

        LocalDateTime now = ss.now(), at = now;
        String selfGetTime = null;
        if (type == 1) {
            if (!ss.openNow(store)) throw new Fail(0, en ? "The restaurant is closed now" : "餐廳現正休息");
        } else {
            LocalDateTime earliest = now.plusMinutes(num(store, "readyTime")).withSecond(0).withNano(0);
            earliest = earliest.plusMinutes((15 - earliest.getMinute() % 15) % 15);
            try {
                at = LocalDateTime.parse(trim(req.str("selfGetTime")), StoreState.MINUTE);
            } catch (DateTimeParseException e) {
                throw new Fail(0, en ? "Choose a time" : "請選擇時間");
            }
            if (at.isBefore(earliest)) throw new Fail(7, earliest.format(StoreState.MINUTE));
            if (at.isAfter(now.plusDays(3)) || !StoreState.inTimes(store.getAsJsonArray("serviceTimes"), at.toLocalTime())) {
                throw new Fail(0, en ? "The restaurant is not open at that time" : "餐廳於該時間不營業");
            }
            selfGetTime = at.format(StoreState.MINUTE);
        }

        Cart cart = new Cart(s, storeId, req.content.getAsJsonArray("products"), en, at);
        if (cart.shortages.size() > 0) throw new Fail(5, en ? "Some items are not available" : "部分餐品不足", cart.shortages);
        if (type != 2) {
            if (num(store, "startDeliveryType") == 1 && cart.afterDiscount < dbl(store, "startDeliveryFee")) {
                throw new Fail(0, (en ? "The minimum order is $" : "最低消費 $") + StoreState.money(dbl(store, "startDeliveryFee")));
            }
            if (num(store, "startDeliveryType") != 1 && cart.count < num(store, "startDeliveryItem")) {
                throw new Fail(0, (en ? "Order at least " : "最少訂購 ") + num(store, "startDeliveryItem") + (en ? " items" : " 件"));
            }
        }
        OfferCalls.Applied offers = OfferCalls.apply(s, cart, type, payType, req.content.get("preferentials"), false, en);
        Order o = new Order();
        o.afterDiscount = cart.afterDiscount;
        double orderPrice = Math.max(0, Cart.round2(cart.afterDiscount - offers.off));
        o.couponId = req.num("couponId", 0);
        OfferCalls.CouponRule coupons = OfferCalls.coupons(s);
        if (o.couponId != 0) {
            if (coupons == null || !bool(store, "coupons")) throw new Fail(0, en ? "This coupon cannot be used here" : "此優惠券不適用");
            o.coupon = coupons.value(u, o.couponId, storeId, type, orderPrice, !offers.used.isEmpty());
        }
        String cardCode = trim(req.str("cardCode"));
        OfferCalls.Code code = cardCode.isEmpty() ? null : OfferCalls.code(s, u, cardCode, storeId, type, payType, en);

        o.deliveryFee = type == 2 ? 0 : dbl(store, "deliveryFee");
        for (JsonElement e : arr(store, "deliveryCheap")) {
            JsonObject c = e.getAsJsonObject();
            int dt = num(c, "deliveryType");
            boolean fits = dt == 0 || dt == 1 && type == 1 || dt == 2 && type == 4;
            if (type != 2 && fits && cart.base >= dbl(c, "require")) o.deliveryCheap = Math.max(o.deliveryCheap, dbl(c, "fee"));
        }
        o.deliveryCheap = Math.min(o.deliveryCheap, o.deliveryFee);
        if (code != null) {
            o.codeFood = Math.max(0, Math.min(code.food, orderPrice - o.coupon));
            o.codeDelivery = Math.max(0, Math.min(code.delivery, o.deliveryFee - o.deliveryCheap));
            if (o.codeFood + o.codeDelivery > 0) o.code = code.code;
        }
        o.mealFee = cart.mealFee;
        o.surchargeName = text(store, "surchargeName", en);
        o.surcharge = Math.floor(cart.base * num(store, "surchargeRate") / 100 * 10) / 10;
        double food = orderPrice - o.coupon - o.codeFood;
        double total = type == 2 || food > 0 ? food : 0;
        total += o.deliveryFee - o.deliveryCheap - o.codeDelivery + o.mealFee + o.surcharge;
        o.total = Cart.round(cart.accuracy, total);

        o.orderId = s.nextId("order", 1000);
        o.userId = u.id;
        o.storeId = storeId;
        o.created = now;
        o.createTime = now.format(SECOND);
        o.orderNo = now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%06d", o.orderId);
        o.sendType = type;
        o.payType = payType;
        o.selfGetTime = selfGetTime;
        o.name = name;
        o.phone = phone;
        o.address = type == 2 ? text(store, "address", en) : (address + " " + trim(req.str("appendAddress"))).trim();
        o.isInvoice = req.bool("isInvoice");
        o.invoice = o.isInvoice ? trim(req.str("invoiceDesc")) : "";
        o.userNote = trim(req.str("userNote"));
        o.takeFoodCode = type == 2 ? String.format("%04d", o.orderId % 10000) : "";
        o.base = cart.base;
        o.offersOff = offers.off;
        o.offers = offers.used;
        o.counts = cart.count;
        o.accuracy = cart.accuracy;
        o.lines = cart.lines;
        o.stock = cart.stockNeed;
        o.discounted = cart.discounted;
        o.discounts = discounts(o, cart, offers, en);
        o.status = payType == 2 ? UNPAID : PLACED;
        step(s, o);

        for (Map.Entry<Integer, Integer> e : o.stock.entrySet()) ss.takeStock(storeId, e.getKey(), e.getValue());
        for (Map.Entry<Integer, Integer> e : o.discounted.entrySet()) ss.useDiscount(storeId, e.getKey(), e.getValue());
        if (o.couponId != 0) coupons.use(u, o.couponId, o.orderId, true);
        if (o.code != null) OfferCalls.useCode(s, u, o.code, 1);
        OfferCalls.countUse(s, o.offers, 1);
        Orders.of(s).list.add(o);

        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.orderId);
        r.addProperty("orderNo", o.orderNo);
        r.addProperty("totalPrice", StoreState.money(o.total));
        return r;
    }

    /** The 7/4 discount rows: product discounts (type 2/5), offers, coupon, code, delivery discount (type 5). */
    private static JsonArray discounts(Order o, Cart cart, OfferCalls.Applied offers, boolean en) {
        JsonArray out = new JsonArray();
        if (!cart.discounted.isEmpty()) {
            JsonObject d = discount(en ? "Product discounts" : "單品優惠", -Cart.round2(cart.base - cart.afterDiscount), 2);
            d.addProperty("discountType", 5);
            JsonArray used = new JsonArray();
            for (JsonElement e : cart.productDis) if (cart.discounted.containsKey(num(e.getAsJsonObject(), "pid"))) used.add(e);
            d.add("productDisList", used);
            out.add(d);
        }
        out.addAll(offers.rows);
        if (o.coupon > 0) out.add(discount(en ? "Coupon" : "優惠券", -o.coupon, 3));
        if (o.codeFood + o.codeDelivery > 0) out.add(discount((en ? "Coupon code " : "優惠碼 ") + o.code, -(o.codeFood + o.codeDelivery), 4));
        if (o.deliveryCheap > 0) out.add(discount(en ? "Delivery fee discount" : "運費減免", -o.deliveryCheap, 5));
        return out;
    }

    private static JsonObject discount(String content, double price, int type) {
        JsonObject d = new JsonObject();
        d.addProperty("preferentialContent", content);
        d.addProperty("preferentialPrice", Cart.round2(price));
        d.addProperty("preferentialType", type);
        d.addProperty("discountType", 0);
        return d;
    }

    /**
     * Tells the user's devices of a restaurant move (type 3), of what a decline gave back to the wallet (6) and the red
     * packets (5), and of the points a completed order makes due, which are credited now (7).
     */
    private static void pushMove(State s, Order o, double wallet, double red) {
        User u = s.userById(o.userId);
        PushCalls.push(s, u, 3, "Order update", "Order " + o.orderNo + " has been updated", (int) o.orderId);
        if (o.status == CANCELLED && wallet > 0) PushCalls.push(s, u, 6, "Wallet", "$" + StoreState.money(wallet) + " is back in your wallet", 1);
        if (o.status == CANCELLED && red > 0) PushCalls.push(s, u, 5, "Red packets", "$" + StoreState.money(red) + " is back in your red packets", 1);
        if (o.status == DONE) {
            PointCalls.settle(s, u);
            int points = PointCalls.of(s).earned.getOrDefault(o.orderId, 0);
            if (points > 0) PushCalls.push(s, u, 7, "Points", "You earned " + points + " points with order " + o.orderNo, 1);
        }
    }

    /** Moves an order on and notes the step (tips: a note of its own, or null for the usual one). */
    static void move(State s, Order o, int status, String tips) {
        o.status = status;
        step(s, o);
        if (tips != null && !tips.isEmpty()) o.progress.get(o.progress.size() - 1).addProperty("tips", tips);
    }

    /**
     * Ends an order that will not be served (cancelled, declined, pay timeout): gives back what the wallet and
     * red packets paid, the coupon, the code, the stock and the discounted units.
     */
    static void end(State s, Order o, int status, String tips) {
        User u = s.userById(o.userId);
        Wallets w = Wallets.of(s);
        if (o.paidWallet > 0) w.wallet(u, o.paidWallet, Wallets.REFUND);
        if (o.paidRed > 0) w.red(u, o.paidRed, Wallets.RED_REFUND, "Refund of order " + o.orderNo);
        o.paidWallet = 0;
        o.paidRed = 0;
        OfferCalls.CouponRule coupons = OfferCalls.coupons(s);
        if (o.couponId != 0 && coupons != null) coupons.use(u, o.couponId, o.orderId, false);
        if (o.code != null) OfferCalls.useCode(s, u, o.code, -1);
        OfferCalls.countUse(s, o.offers, -1);
        PayCalls.drop(s, o.orderId);
        StoreState ss = StoreState.of(s);
        // Negative amounts give units back.
        for (Map.Entry<Integer, Integer> e : o.stock.entrySet()) ss.takeStock(o.storeId, e.getKey(), -e.getValue());
        for (Map.Entry<Integer, Integer> e : o.discounted.entrySet()) ss.useDiscount(o.storeId, e.getKey(), -e.getValue());
        move(s, o, status, tips);
    }

    /** An unpaid online order past "orderRules".payMinutes (default 15) times out. */
    static void timeout(State s, Order o) {
        JsonObject rules = s.seed.has("orderRules") ? s.seed.getAsJsonObject("orderRules") : new JsonObject();
        int minutes = rules.has("payMinutes") ? num(rules, "payMinutes") : 15;
        if (o.status == UNPAID && StoreState.of(s).now().isAfter(o.created.plusMinutes(minutes))) end(s, o, PAY_TIMEOUT, null);
    }

    /** Notes the order's current status in its progress. */
    private static void step(State s, Order o) {
        JsonObject p = new JsonObject();
        LocalDateTime now = StoreState.of(s).now();
        p.addProperty("status", o.status);
        p.addProperty("time", now.format(StoreState.MINUTE));
        o.progress.add(p);
        if (o.status == PLACED && o.sendType == 1) {
            int wait = num(StoreState.of(s).store(o.storeId), "normalWaitTime");
            o.sendTime = now.plusMinutes(wait).format(StoreState.MINUTE);
        }
    }

    static String statusName(int status, boolean en) {
        switch (status) {
            case CANCELLED: return en ? "Cancelled" : "已取消";
            case UNPAID: return en ? "Awaiting payment" : "待付款";
            case PLACED: return en ? "Order placed" : "已下單";
            case ACCEPTED: return en ? "Accepted by the restaurant" : "商家已接單";
            case PREPARING: return en ? "Preparing" : "備餐中";
            case DELIVERING: return en ? "On the way" : "配送中";
            case READY: return en ? "Ready for pick-up" : "可取餐";
            case NOT_TAKEN: return en ? "Not picked up" : "未取餐";
            case PAY_TIMEOUT: return en ? "Payment timed out" : "支付超時";
            case DONE: return en ? "Completed" : "已完成";
            default: return "";
        }
    }

    private static String tips(int status, Order o, boolean en) {
        switch (status) {
            case UNPAID: return en ? "Please pay online to send the order to the restaurant" : "請於網上付款，付款後訂單將送往商家";
            case PLACED: return en ? "Waiting for the restaurant to accept the order" : "等待商家接單";
            case READY: return (en ? "Pick-up code " : "取餐碼 ") + o.takeFoodCode;
            default: return "";
        }
    }

    /** OrderListBean. */
    private static JsonObject row(State s, Order o, boolean en) {
        timeout(s, o);
        JsonObject store = StoreState.of(s).store(o.storeId), r = new JsonObject();
        r.addProperty("orderId", o.orderId);
        r.addProperty("orderNo", o.orderNo);
        r.addProperty("storeId", o.storeId);
        r.addProperty("currencyType", Wallets.HKD);
        r.addProperty("deliveryFee", o.deliveryFee);
        r.addProperty("orderStatus", o.status);
        r.addProperty("statusName", statusName(o.status, en));
        r.addProperty("reviewStatus", o.reviewStatus);
        r.addProperty("takeFoodCode", o.takeFoodCode);
        r.addProperty("storeName", text(store, "name", en));
        r.addProperty("storeLogo", text(store, "iconPath", false));
        r.addProperty("orderDate", o.createTime.substring(0, 16));
        r.addProperty("price", o.total);
        r.addProperty("totalPrice", o.total);
        r.addProperty("grade", o.comment == null ? 0 : num(o.comment, "grade"));
        return r;
    }

    /** OrderDetails.OrderDetail. */
    private static JsonObject detail(State s, Order o, boolean en) {
        StoreState ss = StoreState.of(s);
        JsonObject store = ss.store(o.storeId), d = row(s, o, en);
        d.add("deliveryType", store.get("deliveryTypes").deepCopy());
        d.addProperty("isCanceled", o.status == CANCELLED);
        d.addProperty("payType", o.payType);
        d.addProperty("takeFoodPrompt", o.sendType == 2 ? tips(READY, o, en) : "");
        StringBuilder phones = new StringBuilder();
        for (JsonElement p : arr(store, "phones")) phones.append(phones.length() > 0 ? "#" : "").append(p.getAsString());
        d.addProperty("storePhone", phones.toString());
        d.addProperty("phone", o.phone);
        d.addProperty("name", o.name);
        d.addProperty("address", o.address);
        d.addProperty("counts", o.counts);
        d.addProperty("sendType", o.sendType);
        d.addProperty("productPrice", o.base);
        d.addProperty("couponPrice", Cart.round2(o.base - o.afterDiscount + o.offersOff + o.coupon + o.codeFood));
        d.addProperty("sendTime", o.sendTime == null ? "" : o.sendTime);
        d.addProperty("selfGetTime", o.selfGetTime == null ? "" : o.selfGetTime);
        d.addProperty("isInvoice", o.isInvoice);
        d.addProperty("invoice", o.invoice);
        d.addProperty("userNote", o.userNote);
        d.addProperty("isStoreEnable", !bool(store, "closed"));
        d.addProperty("disclaimer", text(store, "disclaimer", en));
        d.addProperty("isCallOrder", false);
        if (o.comment != null) d.add("comment", o.comment);
        JsonArray progress = new JsonArray();
        for (int i = o.progress.size() - 1; i >= 0; i--) {
            JsonObject p = o.progress.get(i).deepCopy();
            p.addProperty("statusName", statusName(num(p, "status"), en));
            if (!p.has("tips")) p.addProperty("tips", tips(num(p, "status"), o, en));
            progress.add(p);
        }
        d.add("progress", progress);
        return d;
    }

    /** NewOrderDetails. */
    private static JsonObject breakdown(State s, Order o, boolean en) {
        JsonObject d = new JsonObject();
        d.addProperty("price", o.base);
        d.addProperty("totalPrice", o.total);
        d.addProperty("deliveryFee", o.deliveryFee);
        d.addProperty("mealFee", o.mealFee);
        d.addProperty("surcharge", o.surcharge);
        d.addProperty("surchargeName", o.surchargeName);
        d.addProperty("accuracy", o.accuracy);
        d.add("data", o.lines);
        d.add("discounts", o.discounts);
        return d;
    }

    private static String mask(String phone) {
        if (phone == null || phone.length() < 5) return phone == null ? "" : phone;
        return phone.substring(0, 4) + "****";
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        if (text == null) return out;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
