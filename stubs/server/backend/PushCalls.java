/*
 * Part of the backend stand-in (stubs/server): the app server's push service (service 8). 8/1 keeps the push ids
 * a device's push client got (pushUserId, pushChannelId; the channel is the device) for the logged-in user, or
 * for nobody until a logged-in bind. push() is what the server sends a user's devices (the app's PushMessage
 * {type, title, content, value}): no push provider can be reached, so it is printed and kept in the outbox, where
 * the push service stand-in (stubs/baidupush) fetches a channel's messages from the path /push?channelId=...
 * (a JSON array of message texts, which are then gone).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushCalls {
    /** Bindings by channel id ({pushUserId, pushChannelId, type, userId}) and what was sent ({channelId, message text}). */
    public static class Pushes {
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        public final List<JsonObject> outbox = new ArrayList<>();

        public static Pushes of(State s) {
            return s.part(Pushes.class, Pushes::new);
        }
    }

    static void register(Backend b) {
        State s = b.state;
        b.on(8, 1, req -> {
            String channel = req.str("pushChannelId"), user = req.str("pushUserId");
            if (channel == null || channel.isEmpty() || user == null || user.isEmpty()) throw new Fail(0, "pushUserId and pushChannelId are required");
            User u = req.userOrNull();
            JsonObject d = new JsonObject();
            d.addProperty("pushUserId", user);
            d.addProperty("pushChannelId", channel);
            d.addProperty("type", req.num("type", 0));
            d.addProperty("userId", u == null ? 0 : u.id);
            Pushes.of(s).devices.put(channel, d);
            return d;
        });
        b.onPath("/push", (body, query) -> {
            String channel = OrderCalls.form(query == null ? "" : query).get("channelId");
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (Iterator<JsonObject> it = Pushes.of(s).outbox.iterator(); it.hasNext(); ) {
                    JsonObject m = it.next();
                    if (!m.get("channelId").getAsString().equals(channel)) continue;
                    out.add(m.get("message").getAsString());
                    it.remove();
                }
            }
            return out.toString();
        });
    }

    /** Sends a PushMessage to every device bound to the user; returns how many it went to. */
    public static int push(State s, User u, int type, String title, String content, int value) {
        Pushes p = Pushes.of(s);
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("value", value);
        int n = 0;
        for (JsonObject d : p.devices.values()) {
            if (d.get("userId").getAsInt() != u.id) continue;
            JsonObject out = new JsonObject();
            out.addProperty("channelId", d.get("pushChannelId").getAsString());
            out.addProperty("message", m.toString());
            p.outbox.add(out);
            System.out.println("push to " + d.get("pushChannelId").getAsString() + ": " + m);
            n++;
        }
        return n;
    }
}
