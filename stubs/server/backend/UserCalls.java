/*
 * Part of the backend stand-in (stubs/server): the app server's user centre (service 4). SMS codes are
 * "sent" by printing them to stdout; log-in by SMS code (which creates the account of a new phone) or by
 * the MD5 of the password; profile, phone binding, passwords, invitation code, favourites, addresses,
 * feedback. Profile fields live in the user's seed entry (User.seed) under the names of the app's bean
 * ("name" is the real name, "inviteCode" the user's own code); a seeded plain "password" is MD5-hashed
 * at start ("" = none). Seed key "addresses": {userId: [{receiverName, receiverPhone, receiverAddress,
 * appendReceiverAddress, cityName, latitude, longitude, isDefault}]}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.StoreState.arr;
import static backend.StoreState.num;

public class UserCalls {
    /** Third-party account kinds of 4/17, 4/19, 4/23 and the seed fields that hold them. */
    private static final Map<Integer, String> THIRD = new HashMap<>();

    static {
        THIRD.put(2, "weixin");
        THIRD.put(4, "faceBook");
    }

    /** The SMS codes the stand-in has "sent": one live code per phone, good for five minutes and five wrong tries. */
    public static class Codes {
        public static final long LIFE_MS = 5 * 60 * 1000;
        private final Map<String, String> codes = new HashMap<>();
        private final Map<String, Long> expiry = new HashMap<>();
        private final Map<String, Integer> misses = new HashMap<>();
        private final Random random = new Random();
        private final State state;

        Codes(State state) {
            this.state = state;
        }

        public static Codes of(State s) {
            return s.part(Codes.class, () -> new Codes(s));
        }

        /** Makes a new 4-digit code for the phone, prints it as the "SMS" and keeps it. */
        public String send(String phone) {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            misses.remove(phone);
            expiry.put(phone, StoreState.of(state).clock.millis() + LIFE_MS);
            System.out.println("SMS to " + phone + ": your verification code is " + code);
            return code;
        }

        /** The live code last sent to the phone, or null. */
        public String sent(String phone) {
            Long until = expiry.get(phone);
            return until == null || until < StoreState.of(state).clock.millis() ? null : codes.get(phone);
        }

        /** Uses up the phone's code when it matches; fails (in English) when it does not or has expired. */
        public void check(String phone, String code) throws Fail {
            check(phone, code, true);
        }

        public void check(String phone, String code, boolean en) throws Fail {
            String live = phone == null ? null : sent(phone);
            if (live == null) throw new Fail(0, en ? "No valid verification code for this phone: please get a new one" : "此電話沒有有效的驗證碼，請重新獲取");
            if (!live.equals(code)) {
                if (misses.merge(phone, 1, Integer::sum) >= 5) expiry.remove(phone);
                throw new Fail(0, en ? "Wrong verification code" : "驗證碼錯誤");
            }
            codes.remove(phone);
            expiry.remove(phone);
        }
    }

    static void register(Backend b) {
        State s = b.state;
        for (User u : s.users) {
            String plain = u.seed.has("password") ? u.seed.remove("password").getAsString() : "";
            if (!plain.isEmpty()) u.seed.addProperty("passwordMd5", md5(plain));
        }
        b.on(4, 59, req -> sendCode(req, phone(req, req.str("phone")), false));
        b.on(4, 27, req -> sendCode(req, phone(req, req.str("phone")), true));
        b.on(4, 1, req -> {
            User u = req.user();
            if (u.phone == null || !u.phone.equals(req.str("phone"))) throw new Fail(0, req.english() ? "This is not the account's phone" : "此電話不是帳戶的電話");
            return sendCode(req, u.phone, true);
        });
        b.on(4, 30, req -> {
            String phone = phone(req, req.str("phone"));
            freePhone(req, req.user(), phone);
            return sendCode(req, phone, false);
        });
        b.on(4, 10, req -> {
            String phone = phone(req, req.str("phone"));
            Codes.of(s).check(phone, req.str("verificCode"), req.english());
            User u = s.userByPhone(phone);
            if (u == null) u = newUser(s, phone);
            return logIn(s, u);
        });
        b.on(4, 11, req -> {
            String key = req.str("loginKey"), pwd = req.str("passwd");
            for (User u : s.users) {
                boolean named = key != null && !key.isEmpty() && (key.equals(u.phone) || key.equals(str(u, "userName")) || key.equals(str(u, "email")));
                if (named && pwd != null && pwd.equalsIgnoreCase(str(u, "passwordMd5"))) return logIn(s, u);
            }
            throw new Fail(0, req.english() ? "Wrong account or password" : "帳戶或密碼錯誤");
        });
        b.on(4, 17, req -> {
            String kind = third(req.num("type", 0)), ext = req.str("externalUserId");
            if (ext == null || ext.isEmpty()) throw new Fail(0, "no account id from the platform");
            for (User u : s.users) if (ext.equals(str(u, kind + "UserId"))) return logIn(s, u);
            User u = newUser(s, null);
            bindThird(u, kind, ext, req.str("userName"));
            return logIn(s, u);
        });
        b.on(4, 62, req -> {
            req.user();
            s.logOut(req.secretKey);
            return null;
        });
        b.on(4, 41, req -> info(s, req.user()));
        b.on(4, 42, req -> {
            User u = req.user();
            String name = req.str("newUserName");
            boolean en = req.english();
            if (!str(u, "userName").isEmpty()) throw new Fail(0, en ? "The user name can be set only once" : "用戶名只可設定一次");
            name = name == null ? "" : name.trim();
            if (!name.matches("\\w{5,24}") || !name.matches(".*[A-Za-z].*")) throw new Fail(0, en ? "User name: 5-24 letters, digits or _, with a letter" : "用戶名須為 5-24 個字母、數字或 _，並包含字母");
            for (User o : s.users) if (name.equalsIgnoreCase(str(o, "userName"))) throw new Fail(0, en ? "This user name is taken" : "此用戶名已被使用");
            u.seed.addProperty("userName", name);
            return null;
        });
        b.on(4, 43, req -> {
            User u = req.user();
            String nick = req.str("newNickName");
            if (nick == null || nick.trim().isEmpty() || nick.length() > 20) throw new Fail(0, req.english() ? "Nickname: 1-20 characters" : "暱稱須為 1-20 個字");
            u.seed.addProperty("nickName", nick.trim());
            return null;
        });
        b.on(4, 15, req -> {
            User u = req.user();
            if (!str(u, "passwordMd5").equalsIgnoreCase(req.str("oldPasswd"))) throw new Fail(0, req.english() ? "The old password is wrong" : "舊密碼錯誤");
            return setPassword(u, req.str("newPasswd"));
        });
        b.on(4, 61, req -> {
            User u = req.user();
            if (!str(u, "passwordMd5").isEmpty()) throw new Fail(0, req.english() ? "A password is set already: change it instead" : "已設定密碼，請改用修改密碼");
            return setPassword(u, req.str("newPasswd"));
        });
        b.on(4, 18, req -> {
            User u = req.user();
            Codes.of(s).check(u.phone, req.str("verificCode"), req.english());
            return setPassword(u, req.str("newPasswd"));
        });
        b.on(4, 39, req -> {
            freePhone(req, req.user(), phone(req, req.str("phone")));
            return null;
        });
        b.on(4, 32, req -> {
            User u = req.user();
            String phone = phone(req, req.str("phone"));
            freePhone(req, u, phone);
            Codes.of(s).check(phone, req.str("verificCode"), req.english());
            u.phone = phone;
            u.seed.addProperty("phone", phone);
            return null;
        });
        b.on(4, 19, req -> {
            User u = req.user();
            String kind = third(req.num("type", 0)), ext = req.str("externalUserId");
            if (ext == null || ext.isEmpty()) throw new Fail(0, "no account id from the platform");
            for (User o : s.users) if (o != u && ext.equals(str(o, kind + "UserId"))) throw new Fail(0, req.english() ? "This account is bound to another user" : "此帳戶已綁定其他用戶");
            bindThird(u, kind, ext, req.str("userName"));
            return null;
        });
        b.on(4, 23, req -> {
            User u = req.user();
            String kind = third(req.num("type", 0));
            if (str(u, kind + "Key").isEmpty()) throw new Fail(0, req.english() ? "This account is not bound" : "未綁定此帳戶");
            int others = (u.phone == null || u.phone.isEmpty() ? 0 : 1) + (str(u, "email").isEmpty() ? 0 : 1);
            for (String k : THIRD.values()) if (!k.equals(kind) && !str(u, k + "Key").isEmpty()) others++;
            if (others == 0) throw new Fail(0, req.english() ? "Keep at least one way to log in" : "請保留至少一種登入方式");
            for (String f : new String[]{"Key", "Name", "UserId"}) u.seed.remove(kind + f);
            return null;
        });
        b.on(4, 71, req -> {
            User u = req.user();
            String code = req.str("invitationedCode");
            if (!str(u, "invitationedCode").isEmpty()) throw new Fail(0, req.english() ? "An invitation code is entered already" : "已輸入邀請碼");
            for (User o : s.users) {
                if (o != u && inviteCode(o).equals(code)) {
                    u.seed.addProperty("invitationedCode", code);
                    return null;
                }
            }
            boolean own = code != null && code.equals(inviteCode(u));
            throw new Fail(0, req.english() ? (own ? "This is your own invitation code" : "No such invitation code") : (own ? "這是你自己的邀請碼" : "邀請碼無效"));
        });
        b.on(4, 69, req -> {
            User u = req.user();
            int storeId = req.num("storeId", 0), op = req.num("operate", 0);
            StoreState st = StoreState.of(s);
            if (st.store(storeId) == null) throw new Fail(0, req.english() ? "No such restaurant" : "沒有此餐廳");
            if (op == 1) st.favourites(u).add(storeId);
            else if (op == 2) st.favourites(u).remove(storeId);
            else throw new Fail(0, "operate must be 1 (add) or 2 (remove)");
            return null;
        });
        b.on(4, 57, req -> feedback(s, req, "desc"));
        b.on(4, 70, req -> feedback(s, req, "name", "phone", "restaurantName", "restaurantAddress"));
        b.on(4, 3, req -> addresses(s, req.user()));
        b.on(4, 6, req -> {
            User u = req.user();
            List<JsonObject> list = addresses(s, u);
            JsonObject a = new JsonObject();
            fillAddress(req, a);
            a.addProperty("aid", s.nextId("address", 0));
            a.addProperty("isDefault", list.isEmpty() ? 1 : 0);
            list.add(a);
            return a;
        });
        b.on(4, 5, req -> {
            JsonObject a = address(s, req.user(), req.num("addressId", 0));
            fillAddress(req, a);
            return a;
        });
        b.on(4, 7, req -> {
            User u = req.user();
            JsonObject a = address(s, u, req.num("addressId", 0));
            List<JsonObject> list = addresses(s, u);
            list.remove(a);
            if (num(a, "isDefault") == 1 && !list.isEmpty()) list.get(0).addProperty("isDefault", 1);
            return null;
        });
    }

    /** The user's addresses, seeded from the seed key "addresses" ({userId: [address without aid]}). */
    public static List<JsonObject> addresses(State s, User u) {
        return s.part(AddressBook.class, AddressBook::new).byUser.computeIfAbsent(u.id, k -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject seeded = s.seed.has("addresses") ? s.seed.getAsJsonObject("addresses") : new JsonObject();
            for (JsonElement e : arr(seeded, "" + u.id)) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if (!a.has("aid")) a.addProperty("aid", s.nextId("address", 0));
                list.add(a);
            }
            return list;
        });
    }

    static class AddressBook {
        final Map<Integer, List<JsonObject>> byUser = new HashMap<>();
    }

    /** Feedback and join requests (4/57, 4/70) as sent, with who sent them. */
    public static class Feedback {
        public final List<JsonObject> items = new ArrayList<>();
    }

    /** The user info the app parses into LoginUserInfo.UserInfo (4/41 and the log-in replies). */
    public static JsonObject info(State s, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("secretKey", u.secretKey);
        o.addProperty("invitationCode", inviteCode(u));
        o.addProperty("invitationedCode", str(u, "invitationedCode"));
        o.addProperty("phone", u.phone == null ? "" : u.phone);
        for (String f : new String[]{"userName", "nickName", "email", "birthday", "taste",
                "weixinKey", "weixinName", "qqKey", "qqName", "sinaweiboKey", "sinaweiboName",
                "faceBookKey", "faceBookName", "googleKey", "googleName"}) {
            o.addProperty(f, str(u, f));
        }
        o.addProperty("compellation", str(u, "name"));
        o.addProperty("sex", num(u.seed, "sex"));
        o.addProperty("canAlterUname", str(u, "userName").isEmpty());
        o.addProperty("canAlterPasswd", !str(u, "passwordMd5").isEmpty());
        JsonArray fav = new JsonArray();
        for (int id : StoreState.of(s).favourites(u)) fav.add(id);
        o.add("collectionStoreIdList", fav);
        Wallets.Wallet w = Wallets.of(s).of(u);
        JsonObject wc = new JsonObject();
        wc.addProperty("hkdBalance", w.balance);
        wc.addProperty("redEnvelopeHkd", w.red);
        wc.addProperty("scoreHk", w.points);
        wc.addProperty("havePayPasswd", w.payPasswordMd5 != null);
        OfferCalls.CouponRule coupons = OfferCalls.coupons(s);
        int[] sums = coupons == null ? new int[2] : coupons.sums(u);
        wc.addProperty("allCouponSum", sums[0]);
        wc.addProperty("notUseCouponSum", sums[1]);
        o.add("walletCoupon", wc);
        return o;
    }

    /** The user's own invitation code: the seeded "inviteCode", else the account id zero-padded to six digits. */
    public static String inviteCode(User u) {
        return u.seed.has("inviteCode") ? str(u, "inviteCode") : String.format("%06d", u.id);
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject logIn(State s, User u) {
        s.logIn(u);
        return info(s, u);
    }

    private static User newUser(State s, String phone) {
        int max = 0;
        for (User u : s.users) max = Math.max(max, u.id);
        JsonObject seed = new JsonObject();
        seed.addProperty("id", s.nextId("user", max));
        if (phone != null) seed.addProperty("phone", phone);
        User u = new User(seed);
        s.users.add(u);
        return u;
    }

    private static Object sendCode(Req req, String phone, boolean needAccount) throws Fail {
        if (needAccount && req.backend.state.userByPhone(phone) == null) throw new Fail(0, req.english() ? "No account has this phone" : "沒有帳戶使用此電話");
        UserCalls.Codes.of(req.backend.state).send(phone);
        throw new Sent(req.english() ? "The verification code has been sent" : "驗證碼已發送");
    }

    /** A code went out: status 1 with the text the screens toast (they read msg, not data). */
    static class Sent extends Fail {
        Sent(String msg) {
            super(1, msg);
        }
    }

    private static String phone(Req req, String phone) throws Fail {
        if (phone == null || !phone.trim().matches("\\d{8}|\\d{11}")) throw new Fail(0, req.english() ? "Enter an 8-digit (Hong Kong) or 11-digit phone number" : "請輸入 8 位（香港）或 11 位電話號碼");
        return phone.trim();
    }

    /** Fails when another account has the phone. */
    private static void freePhone(Req req, User u, String phone) throws Fail {
        User o = req.backend.state.userByPhone(phone);
        boolean en = req.english();
        if (o != null && o != u) throw new Fail(0, en ? "This phone is bound to another account" : "此電話已綁定其他帳戶");
        if (o == u) throw new Fail(0, en ? "This phone is bound to your account already" : "此電話已綁定你的帳戶");
    }

    private static Object setPassword(User u, String md5) throws Fail {
        if (md5 == null || !md5.matches("[0-9a-fA-F]{32}")) throw new Fail(0, "no password given");
        u.seed.addProperty("passwordMd5", md5.toLowerCase());
        return null;
    }

    private static String third(int type) throws Fail {
        String kind = THIRD.get(type);
        if (kind == null) throw new Fail(0, "type must be 2 (WeChat) or 4 (Facebook)");
        return kind;
    }

    private static void bindThird(User u, String kind, String ext, String name) {
        u.seed.addProperty(kind + "UserId", ext);
        u.seed.addProperty(kind + "Key", ext);
        u.seed.addProperty(kind + "Name", name == null ? "" : name);
    }

    private static Object feedback(State s, Req req, String... required) throws Fail {
        for (String f : required) {
            String v = req.str(f);
            if (v == null || v.trim().isEmpty()) throw new Fail(0, f + " is required");
        }
        JsonObject item = req.content.deepCopy();
        item.addProperty("kind", req.actionId == 57 ? "advice" : "join");
        User u = req.userOrNull();
        if (u != null) item.addProperty("userId", u.id);
        item.addProperty("createTime", StoreState.of(s).now().format(StoreState.MINUTE));
        s.part(Feedback.class, Feedback::new).items.add(item);
        return null;
    }

    private static JsonObject address(State s, User u, int aid) throws Fail {
        for (JsonObject a : addresses(s, u)) if (num(a, "aid") == aid) return a;
        throw new Fail(0, "no such address " + aid);
    }

    private static void fillAddress(Req req, JsonObject a) throws Fail {
        for (String f : new String[]{"receiverName", "receiverPhone", "receiverAddress"}) {
            String v = req.str(f);
            if (v == null || v.trim().isEmpty()) throw new Fail(0, f + " is required");
            a.addProperty(f, v.trim());
        }
        a.addProperty("appendReceiverAddress", req.str("appendReceiverAddress") == null ? "" : req.str("appendReceiverAddress"));
        a.addProperty("cityName", req.str("cityName") == null ? "" : req.str("cityName"));
        a.addProperty("latitude", req.dbl("latitude", 0));
        a.addProperty("longitude", req.dbl("longitude", 0));
    }

    static String str(User u, String key) {
        return u.seed.has(key) && !u.seed.get(key).isJsonNull() ? u.seed.get(key).getAsString() : "";
    }
}
