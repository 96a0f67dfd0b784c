package unnamed;

/**
 * Identifies one kind of element in a context, such as the Cancellable of a running job; keys
 * compare by identity.
 */
public final class Key {
}
