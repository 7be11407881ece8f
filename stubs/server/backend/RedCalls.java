/*
 * Part of the backend stand-in (stubs/server): the app server's red-packet service (service 19): 19/1 the balance
 * and the records, newest first, a page at a time. Balances and records are Wallets' (orders spend and refund red
 * packets there); the seed's records of how users got their starting balance join them on first use, and
 * "haveNewEnvelope" (1/5) says red packets came in since the user last looked.
 * "redPackets": [{userId, money, explain, explainEn, createTime "yyyy-MM-dd HH:mm:ss"}] (gains; per user they add
 * up to the user's seeded "red")
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.StoreState.arr;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class RedCalls {
    /** Per user: records already shown (-1 = seed records not joined yet). */
    static class Shown {
        final Map<Integer, Integer> byUser = new HashMap<>();
    }

    static void register(Backend b) {
        State s = b.state;
        b.on(19, 1, req -> {
            User u = req.user();
            List<JsonObject> all = records(s, u);
            JsonObject d = new JsonObject();
            d.addProperty("balance", Wallets.of(s).of(u).red);
            JsonArray list = new JsonArray();
            for (JsonObject r : WalletCalls.page(all, req.num("page", 1), req.num("rows", 15))) {
                JsonObject o = r.deepCopy();
                o.addProperty("explain", text(r, "explain", req.english()));
                o.remove("explainEn");
                o.addProperty("userId", u.id);
                list.add(o);
            }
            d.add("list", list);
            s.part(Shown.class, Shown::new).byUser.put(u.id, all.size());
            return d;
        });
        CommonCalls.remind(b, "haveNewEnvelope", u -> {
            List<JsonObject> all = records(s, u);
            int shown = s.part(Shown.class, Shown::new).byUser.get(u.id);
            for (JsonObject r : all.subList(0, all.size() - shown)) if (num(r, "type") != Wallets.RED_SPEND) return true;
            return false;
        });
    }

    /** The user's red-packet records, newest first, with the seed's records joined on first use. */
    static List<JsonObject> records(State s, User u) {
        List<JsonObject> reds = Wallets.of(s).of(u).reds;
        Map<Integer, Integer> shown = s.part(Shown.class, Shown::new).byUser;
        if (!shown.containsKey(u.id)) {
            for (JsonElement e : arr(s.seed, "redPackets")) {
                JsonObject r = e.getAsJsonObject();
                if (num(r, "userId") != u.id) continue;
                JsonObject o = r.deepCopy();
                o.remove("userId");
                o.addProperty("type", Wallets.RED_GAIN);
                o.addProperty("currency", Wallets.HKD);
                reds.add(o);
            }
            reds.sort((x, y) -> text(y, "createTime", false).compareTo(text(x, "createTime", false)));
            shown.put(u.id, 0);
        }
        return reds;
    }
}
