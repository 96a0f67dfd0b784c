/*
 * Declares one shared constant, KEY, a Params built by HashUtil.createFrom from a fixed string.
 */
package unnamed;

public interface StringKeys {
    Params KEY = HashUtil.createFrom("24");
}
