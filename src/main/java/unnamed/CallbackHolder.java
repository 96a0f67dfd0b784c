/*
 * Holds one Node reference in a final public field, set once at construction.
 */
package unnamed;

public final class CallbackHolder {
    public final Node handle;

    public CallbackHolder(Node node) {
        this.handle = node;
    }
}
