/* Part of the backend stand-in (stubs/server): one call of the app's envelope; returns the reply's data. */
package backend;

public interface Handler {
    Object handle(Req req) throws Fail;
}
