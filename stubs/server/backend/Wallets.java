/*
 * Part of the backend stand-in (stubs/server): the app server's wallet ledger. Per user: wallet balance (HKD),
 * red-packet balance, points and the pay password (MD5), seeded from the user's seed entry ("balance", "red",
 * "points", "payPassword" in plain text, "" = none), with the wallet deals (16/2 rows) and red-packet records (19/1 rows)
 * that spending and refunds write. Groups reach it with Wallets.of(state).of(user).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wallets {
    /** 16/2 deal types. */
    public static final int WITHDRAW = 1, SPEND = 2, TOP_UP = 3, REFUND = 4, ORDER_PAY = 5;
    /** 19/1 record types: 1 and 3 add, 2 takes. */
    public static final int RED_GAIN = 1, RED_SPEND = 2, RED_REFUND = 3;
    /** The currency every in-tree caller uses (HKD). */
    public static final int HKD = 2;

    public static class Wallet {
        public double balance, red;
        public int points;
        /** MD5 of the 6-digit pay password, or null when none is set. */
        public String payPasswordMd5;
        /** Newest first: {type, money, createTime, currency}. */
        public final List<JsonObject> deals = new ArrayList<>();
        /** Newest first: {explain, money, createTime, type, currency}. */
        public final List<JsonObject> reds = new ArrayList<>();
    }

    private final State state;
    private final Map<Integer, Wallet> byUser = new HashMap<>();

    private Wallets(State state) {
        this.state = state;
    }

    public static Wallets of(State s) {
        return s.part(Wallets.class, () -> new Wallets(s));
    }

    public Wallet of(User u) {
        return byUser.computeIfAbsent(u.id, k -> {
            Wallet w = new Wallet();
            w.balance = StoreState.dbl(u.seed, "balance");
            w.red = StoreState.dbl(u.seed, "red");
            w.points = StoreState.num(u.seed, "points");
            String pay = UserCalls.str(u, "payPassword");
            if (!pay.isEmpty()) w.payPasswordMd5 = UserCalls.md5(pay);
            return w;
        });
    }

    /** Whether the MD5 the app sent matches the user's pay password; false when none is set. */
    public boolean payPasswordOk(User u, String md5) {
        String own = of(u).payPasswordMd5;
        return own != null && own.equalsIgnoreCase(md5 == null ? "" : md5);
    }

    /** Moves money in (positive) or out (negative) of the wallet and writes a 16/2 row of the type. */
    public void wallet(User u, double money, int type) {
        Wallet w = of(u);
        w.balance = round(w.balance + money);
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("money", round(Math.abs(money)));
        d.addProperty("createTime", now());
        d.addProperty("currency", HKD);
        w.deals.add(0, d);
    }

    /** Moves money in or out of the red-packet balance and writes a 19/1 row. */
    public void red(User u, double money, int type, String explain) {
        Wallet w = of(u);
        w.red = round(w.red + money);
        JsonObject r = new JsonObject();
        r.addProperty("explain", explain);
        r.addProperty("money", round(Math.abs(money)));
        r.addProperty("createTime", now());
        r.addProperty("type", type);
        r.addProperty("currency", HKD);
        w.reds.add(0, r);
    }

    private String now() {
        return StoreState.of(state).now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Money to cents. */
    public static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
