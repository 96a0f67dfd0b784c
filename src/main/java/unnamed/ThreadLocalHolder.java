/*
 * Holds one ThreadLocal, so each thread reading through this holder sees its own value.
 */
package unnamed;

public final class ThreadLocalHolder {
    public final ThreadLocal threadLocal = new ThreadLocal<>();
}
