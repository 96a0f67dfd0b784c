/*
 * Holds one shared DefaultHandler, a Registry subclass that adds nothing.
 */
package unnamed;

public final class DefaultHandler extends Registry {
    public static final DefaultHandler INSTANCE = new DefaultHandler();
}
