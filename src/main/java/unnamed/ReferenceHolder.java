/*
 * An abstract, raw AtomicReference with no members of its own.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ReferenceHolder extends AtomicReference {
}
