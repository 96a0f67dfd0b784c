/*
 * Illegal-argument exception that keeps a caller-supplied tag beside its message.
 */
package unnamed;

public final class TaggedArgumentException extends IllegalArgumentException {
    public final String tag;

    public TaggedArgumentException(String tag, String message) {
        super(message);
        this.tag = tag;
    }

}
