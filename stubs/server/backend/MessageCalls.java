/*
 * Part of the backend stand-in (stubs/server): the app server's message board (service 14): 14/1 the promotions
 * that are open by now, newest first, a page at a time, with the clicks 1/6 counted for each; a logged-in user's
 * pages mark the promotions seen (1/5 haveNewBroatcast).
 * "messages": [{broadId, title, titleEn, image, lead, leadEn, openTime "yyyy-MM-dd HH:mm:ss", url}]
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.StoreState.arr;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class MessageCalls {
    /** Promotions each user has been shown. */
    static class Seen {
        final Map<Integer, Set<Integer>> byUser = new HashMap<>();
    }

    static void register(Backend b) {
        State s = b.state;
        b.on(14, 1, req -> {
            Map<Integer, Integer> clicks = s.part(CommonCalls.Common.class, CommonCalls.Common::new).clicks;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : open(s)) {
                JsonObject o = new JsonObject();
                o.addProperty("broadId", num(m, "broadId"));
                o.addProperty("title", text(m, "title", req.english()));
                o.addProperty("image", text(m, "image", false));
                o.addProperty("lead", text(m, "lead", req.english()));
                o.addProperty("openTime", text(m, "openTime", false));
                o.addProperty("url", text(m, "url", false));
                o.addProperty("clicks", clicks.getOrDefault(num(m, "broadId"), 0));
                out.add(o);
            }
            List<JsonObject> page = WalletCalls.page(out, req.num("pageNow", 1), req.num("pageSize", 5));
            User u = req.userOrNull();
            if (u != null) for (JsonObject o : page) seen(s, u).add(num(o, "broadId"));
            return page;
        });
        CommonCalls.remind(b, "haveNewBroatcast", u -> {
            for (JsonObject m : open(s)) if (!seen(s, u).contains(num(m, "broadId"))) return true;
            return false;
        });
    }

    /** The promotions open by now, newest first. */
    static List<JsonObject> open(State s) {
        LocalDateTime now = StoreState.of(s).now();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(s.seed, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!LocalDateTime.parse(text(m, "openTime", false), WalletCalls.TIME).isAfter(now)) out.add(m);
        }
        out.sort(Comparator.comparing((JsonObject m) -> text(m, "openTime", false)).thenComparingInt(m -> num(m, "broadId")).reversed());
        return out;
    }

    private static Set<Integer> seen(State s, User u) {
        return s.part(Seen.class, Seen::new).byUser.computeIfAbsent(u.id, k -> new HashSet<>());
    }
}
