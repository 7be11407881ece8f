/*
 * Part of the backend stand-in (stubs/server): the order payment of the app server's wallet service (16/13 fee,
 * 16/15 pay, 16/19 PayPal notice) and a stand-in for the Octopus payment gateway that the app's octopus_lib posts
 * its forms to (path /octopus; the app reaches it through the wm.octopus_addr setting).
 * Wallet and red-packet parts of a payment are the server's own work and complete at once; a third-party part is
 * recorded unpaid with the data the SDK would need, and nothing here ever marks it paid: no payment provider can
 * confirm anything to this stand-in, so PayPal notices and Octopus queries are answered "unpaid".
 * Seed key "payment": {feePercent {currency: percent}, paypalClientId, octopusMerchantId, wechatAppId,
 * wechatPartnerId, alipayAppId, signKey}.
 */
package backend;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.StoreState.text;

public class PayCalls {
    public static final int WECHAT = 6, PAYPAL = 9, OCTOPUS = 15, TNG = 16, ALIPAY = 19;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A third-party payment the app was sent off to make; it stays "unpaid" (or "cancelled"). */
    public static class Payment {
        public String transId, kind, state = "unpaid", createTime, payId, payRef, token;
        public long orderId;
        public int userId, payType;
        public double amount;
    }

    public static class Payments {
        public final List<Payment> list = new ArrayList<>();

        public static Payments of(State s) {
            return s.part(Payments.class, Payments::new);
        }

        public Payment byTrans(String transId) {
            for (Payment p : list) if (p.transId.equals(transId)) return p;
            return null;
        }
    }

    static void register(Backend b) {
        State s = b.state;
        b.on(16, 13, req -> {
            JsonObject fees = settings(s).has("feePercent") ? settings(s).getAsJsonObject("feePercent") : new JsonObject();
            String currency = String.valueOf(req.num("currency", Wallets.HKD));
            if (!fees.has(currency)) throw new Fail(0, req.english() ? "This currency is not supported" : "不支援此貨幣");
            JsonObject o = new JsonObject();
            o.addProperty("fee", fees.get(currency).getAsInt());
            return o;
        });
        b.on(16, 15, PayCalls::pay);
        b.on(16, 19, req -> {
            User u = req.user();
            Payment p = Payments.of(s).byTrans(String.valueOf(req.str("transId")));
            if (p == null || p.userId != u.id || p.payType != PAYPAL) throw new Fail(0, "no such PayPal payment");
            p.payId = req.str("payId");
            JsonObject o = new JsonObject();
            o.addProperty("transId", p.transId);
            o.addProperty("paid", false);
            throw new Fail(1, req.english() ? "Noted. PayPal has not confirmed the payment: the order stays unpaid"
                    : "已記錄，PayPal 未確認付款，訂單仍未付款", o);
        });
        b.onPath("/octopus", (body, query) -> {
            synchronized (s) {
                return octopus(s, OrderCalls.form(body != null && !body.isEmpty() ? body : query));
            }
        });
    }

    /** 16/15: pays an order from red packets and/or the wallet, the rest through the chosen third party. */
    private static Object pay(Req req) throws Fail {
        User u = req.user();
        State s = req.backend.state;
        boolean en = req.english();
        OrderCalls.Order o = OrderCalls.Orders.of(s).find(s, u, req.lng("orderId", 0));
        if (o.payType != 2) throw new Fail(0, en ? "This order is paid in cash" : "此訂單為貨到付款");
        if (o.status == OrderCalls.PAY_TIMEOUT) throw new Fail(0, en ? "The time to pay this order is over" : "訂單已超過付款時間");
        if (o.status == OrderCalls.CANCELLED) throw new Fail(0, en ? "This order is cancelled" : "此訂單已取消");
        if (o.status != OrderCalls.UNPAID) throw new Fail(0, en ? "This order is paid" : "此訂單已付款");
        boolean red = req.num("useEnvelope", 0) == 1, wallet = req.num("useWallet", 0) == 1;
        int payType = req.num("payType", 0);
        Wallets ws = Wallets.of(s);
        Wallets.Wallet w = ws.of(u);
        if (red || wallet) {
            if (w.payPasswordMd5 == null) throw new Fail(0, en ? "Set a pay password first" : "請先設定支付密碼");
            if (!ws.payPasswordOk(u, req.str("pwd"))) throw new Fail(0, en ? "Wrong pay password" : "支付密碼錯誤");
        }
        double due = o.due(), fromRed = red ? Math.min(w.red, due) : 0, fromWallet = wallet ? Math.min(w.balance, due - fromRed) : 0;
        double rest = Wallets.round(due - fromRed - fromWallet);
        boolean third = payType == WECHAT || payType == PAYPAL || payType == OCTOPUS || payType == TNG || payType == ALIPAY;
        if (rest > 0 && !third) throw new Fail(0, en ? "The balance is not enough: choose a way to pay the rest" : "餘額不足，請選擇其他付款方式");
        if (fromRed > 0) {
            ws.red(u, -fromRed, Wallets.RED_SPEND, (en ? "Order " : "訂單 ") + o.orderNo);
            o.paidRed = Wallets.round(o.paidRed + fromRed);
        }
        if (fromWallet > 0) {
            ws.wallet(u, -fromWallet, Wallets.ORDER_PAY);
            o.paidWallet = Wallets.round(o.paidWallet + fromWallet);
        }
        if (rest <= 0) {
            OrderCalls.move(s, o, OrderCalls.PLACED, en ? "Paid" : "已付款");
            drop(s, o.orderId);
            return null;
        }
        JsonObject store = StoreState.of(s).store(o.storeId);
        return thirdParty(s, u, "order", o.orderId, payType, rest, text(store, "name", en) + " " + o.orderNo, req.str("paymentInst"));
    }

    /**
     * Records a third-party payment of the amount (unpaid) and returns the data the app hands to that SDK:
     * PayPal {total (with the fee), detail, clientId, currency, transId}, Octopus {currency, money, partner,
     * transId, body}, TNG {qrCode}, Alipay (AlipayResult, signed with the stand-in's key), WeChat {appid,
     * partnerid, prepayid, package, noncestr, timestamp, sign}. For reuse by wallet top-up (kind "topup").
     */
    public static JsonObject thirdParty(State s, User u, String kind, long orderId, int payType, double amount, String detail, String paymentInst) throws Fail {
        JsonObject set = settings(s);
        Payment p = new Payment();
        p.transId = (kind.equals("order") ? "P" : "T") + s.nextId("payment", 0) + "-" + orderId;
        p.kind = kind;
        p.orderId = orderId;
        p.userId = u.id;
        p.payType = payType;
        p.amount = Wallets.round(amount);
        p.createTime = StoreState.of(s).now().format(OrderCalls.SECOND);
        JsonObject d = new JsonObject();
        switch (payType) {
            case PAYPAL: {
                int fee = set.has("feePercent") && set.getAsJsonObject("feePercent").has("2") ? set.getAsJsonObject("feePercent").get("2").getAsInt() : 0;
                d.addProperty("total", StoreState.money(Wallets.round(p.amount * (100 + fee) / 100)));
                d.addProperty("detail", detail);
                d.addProperty("clientId", text(set, "paypalClientId", false));
                d.addProperty("currency", "HKD");
                d.addProperty("transId", p.transId);
                break;
            }
            case OCTOPUS:
                p.amount = Math.round(p.amount * 10) / 10.0;
                d.addProperty("currency", "344");
                d.addProperty("money", StoreState.money(p.amount));
                d.addProperty("partner", text(set, "octopusMerchantId", false));
                d.addProperty("transId", p.transId);
                d.addProperty("body", detail);
                break;
            case TNG:
                d.addProperty("qrCode", sign(set, p.transId + "|" + p.amount).substring(0, 32));
                break;
            case ALIPAY: {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", p.transId);
                biz.addProperty("total_amount", StoreState.money(p.amount));
                biz.addProperty("subject", detail);
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                if ("HK".equals(paymentInst)) biz.addProperty("payment_inst", "ALIPAYHK");
                Map<String, String> params = new TreeMap<>();
                params.put("appId", text(set, "alipayAppId", false));
                params.put("method", "alipay.trade.app.pay");
                params.put("charset", "utf-8");
                params.put("signType", "RSA2");
                params.put("timestamp", p.createTime);
                params.put("version", "1.0");
                params.put("bizContent", biz.toString());
                for (Map.Entry<String, String> e : params.entrySet()) d.addProperty(e.getKey(), e.getValue());
                d.addProperty("sign", sign(set, join(params)));
                break;
            }
            case WECHAT: {
                Map<String, String> params = new TreeMap<>();
                params.put("appid", text(set, "wechatAppId", false));
                params.put("partnerid", text(set, "wechatPartnerId", false));
                params.put("prepayid", "wx" + sign(set, p.transId).substring(0, 24));
                params.put("package", "Sign=WXPay");
                params.put("noncestr", Long.toHexString(RANDOM.nextLong()));
                params.put("timestamp", String.valueOf(StoreState.of(s).clock.millis() / 1000));
                for (Map.Entry<String, String> e : params.entrySet()) d.addProperty(e.getKey(), e.getValue());
                d.addProperty("sign", UserCalls.md5(join(params) + "&key=" + text(set, "signKey", false)).toUpperCase());
                break;
            }
            default:
                throw new Fail(0, "unknown payType " + payType);
        }
        Payments.of(s).list.add(p);
        return d;
    }

    /**
     * The Octopus gateway's answers in its k=v&amp;... form: GenOctopusToken opens a payment for a recorded
     * Octopus payment (resultCode 0 with payRef, token, URL-encoded uriString, minVersion, packageName);
     * QueryOctopusToken answers "1" (not paid) for a known token, "3" for an unknown one; CancelOctopusToken "0".
     */
    static String octopus(State s, Map<String, String> f) {
        String action = f.getOrDefault("actionType", "");
        Payments all = Payments.of(s);
        if (action.equals("GenOctopusToken")) {
            Payment p = all.byTrans(f.getOrDefault("orderRef", ""));
            if (p == null || p.payType != OCTOPUS || !p.state.equals("unpaid")) return "resultCode=1&errMsg=Unknown+order+reference";
            if (!f.getOrDefault("merchantId", "").equals(text(settings(s), "octopusMerchantId", false))) return "resultCode=1&errMsg=Unknown+merchant";
            double amount;
            try {
                amount = Double.parseDouble(f.getOrDefault("amount", ""));
            } catch (NumberFormatException e) {
                return "resultCode=1&errMsg=Invalid+amount";
            }
            if (Math.abs(amount - p.amount) > 0.001) return "resultCode=1&errMsg=Amount+does+not+match+the+order";
            p.payRef = String.valueOf(s.nextId("octopusRef", 100000));
            p.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            String uri = "octopus://payment?token=" + p.token + "&payRef=" + p.payRef;
            try {
                return "resultCode=0&payRef=" + p.payRef + "&token=" + p.token + "&uriString=" + URLEncoder.encode(uri, "UTF-8")
                        + "&minVersion=1&packageName=com.octopuscards.nfc_reader";
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        Payment p = null;
        for (Payment x : all.list) if (x.token != null && x.token.equals(f.get("token")) && x.payRef.equals(f.get("payRef"))) p = x;
        if (action.equals("QueryOctopusToken")) return p == null ? "3" : "1";
        if (action.equals("CancelOctopusToken")) {
            if (p == null) return "3";
            p.state = "cancelled";
            return "0";
        }
        return "resultCode=1&errMsg=Unknown+actionType";
    }

    /** Closes the order's open third-party payments (the order was paid another way or will not be served). */
    static void drop(State s, long orderId) {
        for (Payment p : Payments.of(s).list) if (p.kind.equals("order") && p.orderId == orderId && p.state.equals("unpaid")) p.state = "cancelled";
    }

    private static JsonObject settings(State s) {
        return s.seed.has("payment") ? s.seed.getAsJsonObject("payment") : new JsonObject();
    }

    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        return sb.toString();
    }

    /** The stand-in's signature: hex SHA-256 of the text and the seeded key. */
    private static String sign(JsonObject set, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            byte[] h = MessageDigest.getInstance("SHA-256").digest((text + text(set, "signKey", false)).getBytes(StandardCharsets.UTF_8));
            for (byte x : h) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
