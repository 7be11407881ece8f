/*
 * Part of the backend stand-in (stubs/server): the wallet calls of the app server's wallet service (service 16;
 * the order payment 16/13, 16/15, 16/19 is PayCalls'): balances (16/1), deals (16/2), top-up (16/4: a third-party
 * payment that stays unpaid, so the balance does not move), withdrawal (16/14), transaction limits (16/7, 16/8,
 * 16/10) and the pay password (16/17 set, 16/9 change, 16/18 reset with the SMS code of 4/1). Balances and the pay
 * password are Wallets'; this group keeps limits and withdrawals.
 */
package backend;

import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletCalls {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Limits per "userId/currency" (0 = any amount) and the withdrawals asked for. */
    public static class Limits {
        public final Map<String, Integer> limit = new HashMap<>();
        public final List<JsonObject> withdrawals = new ArrayList<>();
    }

    static void register(Backend b) {
        State s = b.state;
        Wallets ws = Wallets.of(s);
        b.on(16, 1, req -> {
            User u = req.user();
            Wallets.Wallet w = ws.of(u);
            JsonObject d = new JsonObject();
            d.addProperty("userId", u.id);
            d.addProperty("hkdBalance", w.balance);
            d.addProperty("redEnvelopeHkd", w.red);
            d.addProperty("scoreHk", w.points);
            d.addProperty("hkdLimit", limit(s, u, Wallets.HKD) * 100);
            d.addProperty("havePayPasswd", w.payPasswordMd5 != null);
            return d;
        });
        b.on(16, 2, req -> {
            List<JsonObject> mine = new ArrayList<>();
            int currency = req.num("currency", Wallets.HKD);
            for (JsonObject d : ws.of(req.user()).deals) if (d.get("currency").getAsInt() == currency) mine.add(d);
            return page(mine, req.num("page", 1), req.num("rows", 15));
        });
        b.on(16, 4, req -> {
            User u = req.user();
            double money = Wallets.round(req.dbl("money", 0));
            int payType = req.num("payType", 0);
            if (money <= 0) throw new Fail(0, "enter the amount to top up");
            if (payType != PayCalls.PAYPAL && payType != PayCalls.OCTOPUS && payType != PayCalls.TNG && payType != PayCalls.ALIPAY) {
                throw new Fail(0, "choose PayPal, Octopus, TNG or Alipay");
            }
            int id = s.nextId("topUp", 0);
            return PayCalls.thirdParty(s, u, "topup", id, payType, money, (req.english() ? "Wallet top-up " : "錢包充值 ") + id, req.str("paymentInst"));
        });
        b.on(16, 14, req -> {
            User u = req.user();
            Wallets.Wallet w = ws.of(u);
            double money = Wallets.round(req.dbl("money", 0));
            int limit = limit(s, u, req.num("currency", Wallets.HKD));
            if (w.payPasswordMd5 == null) throw new Fail(0, "set a pay password first");
            if (!ws.payPasswordOk(u, req.str("pwd"))) throw new Fail(0, "wrong pay password");
            if (money <= 0) throw new Fail(0, "enter the amount to withdraw");
            if (money > w.balance) throw new Fail(0, "the balance is not enough");
            if (limit > 0 && money > limit) throw new Fail(0, "above your transaction limit of $" + limit);
            ws.wallet(u, -money, Wallets.WITHDRAW);
            JsonObject d = new JsonObject();
            d.addProperty("userId", u.id);
            d.addProperty("money", money);
            d.addProperty("createTime", StoreState.of(s).now().format(TIME));
            d.addProperty("state", "requested");
            s.part(Limits.class, Limits::new).withdrawals.add(d);
            return null;
        });
        b.on(16, 7, req -> limitReply(s, req.user(), 1));
        b.on(16, 8, req -> limitReply(s, req.user(), Wallets.HKD));
        b.on(16, 10, req -> {
            User u = req.user();
            int currency = req.num("currency", Wallets.HKD), limit;
            try {
                limit = Integer.parseInt(String.valueOf(req.str("limit")).trim());
            } catch (NumberFormatException e) {
                throw new Fail(0, "the limit must be a whole amount");
            }
            if (limit < 0 || currency != 1 && currency != Wallets.HKD) throw new Fail(0, "no such limit");
            s.part(Limits.class, Limits::new).limit.put(u.id + "/" + currency, limit);
            return null;
        });
        b.on(16, 17, req -> {
            Wallets.Wallet w = ws.of(req.user());
            if (w.payPasswordMd5 != null) throw new Fail(0, "a pay password is set already");
            w.payPasswordMd5 = md5(req.str("pwd"));
            return null;
        });
        b.on(16, 9, req -> {
            User u = req.user();
            if (ws.of(u).payPasswordMd5 == null) throw new Fail(0, "no pay password is set");
            if (!ws.payPasswordOk(u, req.str("oldPwd"))) throw new Fail(0, "the old pay password is wrong");
            ws.of(u).payPasswordMd5 = md5(req.str("newPwd"));
            return null;
        });
        b.on(16, 18, req -> {
            User u = req.user();
            String pwd = md5(req.str("pwd"));
            UserCalls.Codes.of(s).check(u.phone, req.str("code"));
            ws.of(u).payPasswordMd5 = pwd;
            return null;
        });
    }

    /** The user's transaction limit in the currency (1 RMB, 2 HKD); 0 = any amount. */
    public static int limit(State s, User u, int currency) {
        return s.part(Limits.class, Limits::new).limit.getOrDefault(u.id + "/" + currency, 0);
    }

    private static JsonObject limitReply(State s, User u, int currency) {
        JsonObject d = new JsonObject();
        d.addProperty("limit", limit(s, u, currency));
        return d;
    }

    private static String md5(String pwd) throws Fail {
        if (pwd == null || !pwd.matches("[0-9a-fA-F]{32}")) throw new Fail(0, "enter a 6-digit pay password");
        return pwd.toLowerCase();
    }

    /** One page (from 1) of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int p = Math.max(1, page), n = Math.max(1, size);
        return new ArrayList<>(all.subList(Math.min(all.size(), (p - 1) * n), Math.min(all.size(), p * n)));
    }
}
