/*
 * Reports whether work was cancelled; KEY is always Keys.DEFAULT.
 */
package unnamed;

public interface Cancellable
{
    Key KEY = Keys.DEFAULT;

    boolean isCancelled();
}
