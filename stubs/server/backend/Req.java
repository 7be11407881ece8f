/* Part of the backend stand-in (stubs/server): one parsed envelope. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Req {
    public final Backend backend;
    public final int serviceId, actionId, langType;
    public final String secretKey;
    /** The request bean; an empty object when content is "" or "\"\"". */
    public final JsonObject content;

    Req(Backend backend, JsonObject env) {
        this.backend = backend;
        serviceId = env.get("serviceId").getAsInt();
        actionId = env.get("actionId").getAsInt();
        langType = env.has("langType") ? env.get("langType").getAsInt() : 0;
        secretKey = env.has("secretKey") && !env.get("secretKey").isJsonNull() ? env.get("secretKey").getAsString() : "";
        JsonObject c = new JsonObject();
        if (env.has("content") && !env.get("content").isJsonNull()) {
            String text = env.get("content").getAsString().trim();
            if (!text.isEmpty()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) c = e.getAsJsonObject();
            }
        }
        content = c;
    }

    /** The logged-in user of this envelope's secretKey, or a failure asking to log in. */
    public User user() throws Fail {
        User u = backend.state.userByKey(secretKey);
        if (u == null) throw new Fail(2, "please log in");
        return u;
    }

    /** The logged-in user, or null for a guest. */
    public User userOrNull() {
        return backend.state.userByKey(secretKey);
    }

    public boolean english() {
        return langType == 2;
    }

    public String str(String key) {
        JsonElement e = content.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public int num(String key, int def) {
        JsonElement e = content.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : (int) e.getAsDouble();
    }

    public long lng(String key, long def) {
        JsonElement e = content.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsLong();
    }

    public double dbl(String key, double def) {
        JsonElement e = content.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsDouble();
    }

    public boolean bool(String key) {
        JsonElement e = content.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
