/* Part of the backend stand-in (stubs/server): a reply with a status other than 1 and its msg. */
package backend;

public class Fail extends Exception {
    public final int status;
    /** Data some non-1 replies carry (e.g. 7/1 status 5: the items short of stock), or null. */
    public final Object data;

    public Fail(int status, String msg) {
        this(status, msg, null);
    }

    public Fail(int status, String msg, Object data) {
        super(msg);
        this.status = status;
        this.data = data;
    }
}
