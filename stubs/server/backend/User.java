/* Part of the backend stand-in (stubs/server): one user account; groups keep more per-user state in their parts. */
package backend;

import com.google.gson.JsonObject;

public class User {
    public int id;
    public String phone;
    public String secretKey;
    /** The user's seed entry (or the fields a new account started with). */
    public final JsonObject seed;

    public User(JsonObject seed) {
        this.seed = seed;
        id = seed.get("id").getAsInt();
        phone = seed.has("phone") ? seed.get("phone").getAsString() : null;
    }
}
