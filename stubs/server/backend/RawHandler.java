/* Part of the backend stand-in (stubs/server): a plain path beside the envelope; returns the reply text. */
package backend;

public interface RawHandler {
    String handle(String body, String query);
}
