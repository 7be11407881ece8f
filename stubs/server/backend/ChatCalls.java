/*
 * Part of the backend stand-in (stubs/server): the app server's customer-service chat (service 6). 6/1 the newest
 * messages (a page, oldest first; shown replies count as read), 6/2 the user sends a text, 6/3 unread replies
 * (NuReadInfo). No agent sits behind the stand-in: the service side answers each message at once with a reply
 * worked out from its words and the user's state (orders, coupons, wallet, points), pushed to the user's devices.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatCalls {
    /** Each user's conversation, oldest first (ImMessageInfo fields). */
    static class Chats {
        final Map<Integer, List<JsonObject>> byUser = new HashMap<>();
    }

    static void register(Backend b) {
        State s = b.state;
        b.on(6, 1, req -> {
            List<JsonObject> all = chat(s, req.user());
            int size = Math.max(1, req.num("pageSize", 20)), page = Math.max(1, req.num("pageNow", 1));
            List<JsonObject> out = new ArrayList<>(all.subList(Math.max(0, all.size() - page * size), Math.max(0, all.size() - (page - 1) * size)));
            for (JsonObject m : out) m.addProperty("userUnread", false);
            return out;
        });
        b.on(6, 2, req -> {
            User u = req.user();
            String text = req.str("content") == null ? "" : req.str("content").trim();
            if (text.isEmpty()) throw new Fail(0, req.english() ? "Type a message" : "請輸入訊息");
            if (text.length() > 500) throw new Fail(0, req.english() ? "At most 500 characters" : "訊息最多 500 字");
            JsonObject mine = add(s, u, 0, text);
            mine.addProperty("agentUnread", false);
            JsonObject reply = add(s, u, 1, answer(s, u, text, req.english()));
            PushCalls.push(s, u, 1, req.english() ? "Customer service" : "客服", reply.get("content").getAsString(), reply.get("msgId").getAsInt());
            return mine;
        });
        b.on(6, 3, req -> {
            JsonObject d = new JsonObject();
            d.addProperty("count", unread(s, req.user()));
            d.addProperty("perTime", Math.max(1, req.num("pageSize", 20)));
            return d;
        });
        CommonCalls.remind(b, "unreadSize", u -> unread(s, u));
    }

    /** Service replies the user has not seen (1/5 unreadSize). */
    public static int unread(State s, User u) {
        int n = 0;
        for (JsonObject m : chat(s, u)) if (m.get("from").getAsInt() == 1 && m.get("userUnread").getAsBoolean()) n++;
        return n;
    }

    static List<JsonObject> chat(State s, User u) {
        return s.part(Chats.class, Chats::new).byUser.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private static JsonObject add(State s, User u, int from, String content) {
        List<JsonObject> list = chat(s, u);
        JsonObject m = new JsonObject();
        m.addProperty("msgId", s.nextId("imMessage", 0));
        m.addProperty("clientId", list.size() + 1);
        m.addProperty("userId", u.id);
        m.addProperty("userUnread", from == 1);
        m.addProperty("agentUnread", from == 0);
        m.addProperty("createTime", StoreState.of(s).now().format(WalletCalls.TIME));
        m.addProperty("content", content);
        m.addProperty("from", from);
        m.addProperty("type", 0);
        list.add(m);
        return m;
    }

    /** The service's reply: what the message asks about (order, coupon, wallet, points) from the user's state. */
    static String answer(State s, User u, String text, boolean en) {
        String t = text.toLowerCase(Locale.ROOT);
        if (t.contains("order") || t.contains("訂單") || t.contains("订单")) {
            OrderCalls.Order last = null;
            for (OrderCalls.Order o : OrderCalls.Orders.of(s).list) if (o.userId == u.id && !o.deleted) last = o;
            if (last == null) return en ? "You have no orders yet." : "你暫時未有訂單。";
            OrderCalls.timeout(s, last);
            String store = StoreState.text(StoreState.of(s).store(last.storeId), "name", en);
            return en ? "Your latest order " + last.orderNo + " at " + store + " is: " + OrderCalls.statusName(last.status, true) + "."
                    : "你最近的訂單 " + last.orderNo + "（" + store + "）狀態：" + OrderCalls.statusName(last.status, false) + "。";
        }
        if (t.contains("coupon") || t.contains("優惠券") || t.contains("优惠券")) {
            int n = CouponCalls.of(s).sums(u)[1];
            return en ? "You have " + n + " coupon(s) to use. See them under More > Coupons." : "你有 " + n + " 張可用優惠券，可在「更多 > 優惠券」查看。";
        }
        Wallets.Wallet w = Wallets.of(s).of(u);
        if (t.contains("wallet") || t.contains("balance") || t.contains("錢包") || t.contains("钱包") || t.contains("餘額") || t.contains("余额")) {
            return en ? "Your wallet balance is $" + StoreState.money(w.balance) + " and your red packets are $" + StoreState.money(w.red) + "."
                    : "你的錢包餘額為 $" + StoreState.money(w.balance) + "，紅包餘額為 $" + StoreState.money(w.red) + "。";
        }
        if (t.contains("point") || t.contains("積分") || t.contains("积分")) {
            int p = PointCalls.settle(s, u);
            return en ? "You have " + p + " points." : "你現有 " + p + " 積分。";
        }
        return en ? "Thank you, we have received your message \"" + text + "\". Our customer service will reply soon."
                : "謝謝，我們已收到你的訊息「" + text + "」，客服會盡快回覆。";
    }
}
