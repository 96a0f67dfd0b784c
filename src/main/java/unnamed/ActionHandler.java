/*
 * Callback contract: three untyped arguments in, one untyped result out.
 */
package unnamed;

public interface ActionHandler {
    Object invoke(Object first, Object second, Object third);
}
