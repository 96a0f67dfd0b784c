/*
 * A single shared HandlerBase subclass instance, created once at class initialisation.
 */
package unnamed;

public final class DefaultHandler2 extends HandlerBase {
    public static final DefaultHandler2 INSTANCE;

    static {
        INSTANCE = new DefaultHandler2();
    }
}
