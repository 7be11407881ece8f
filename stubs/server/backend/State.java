/*
 * Part of the backend stand-in (stubs/server): the in-memory state, seeded from stubs/server/seed.json.
 * Each group of calls reads its own top-level keys of the seed and keeps its own state in a part.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class State {
    /** The parsed seed file. */
    public final JsonObject seed;
    public final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public State(JsonObject seed) {
        this.seed = seed;
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) users.add(new User(e.getAsJsonObject()));
        }
    }

    /** State seeded from seed.json: the file under stubs/server (found from the working folder) or the class path. */
    public static State seeded() {
        try {
            Path p = Paths.get("stubs/server/seed.json");
            Reader r = Files.exists(p) ? Files.newBufferedReader(p, StandardCharsets.UTF_8)
                    : new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8);
            try (Reader in = r) {
                return new State(JsonParser.parseReader(in).getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One group's own state, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T part(Class<T> type, Supplier<T> make) {
        return (T) parts.computeIfAbsent(type, k -> make.get());
    }

    /** The next id of a kind, above any seeded one. */
    public int nextId(String kind, int floor) {
        int n = Math.max(ids.getOrDefault(kind, 0), floor) + 1;
        ids.put(kind, n);
        return n;
    }

    public User userByKey(String secretKey) {
        return secretKey == null || secretKey.isEmpty() ? null : sessions.get(secretKey);
    }

    public User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    /** Opens a session for the user and returns its secretKey. */
    public String logIn(User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u);
        u.secretKey = key;
        return key;
    }

    public void logOut(String secretKey) {
        User u = sessions.remove(secretKey);
        if (u != null) u.secretKey = null;
    }
}
