/*
 * A value holder pairing an outbox with a flag for whether a new intent was accepted; equality,
 * hashing and the string form all use both fields.
 */
package unnamed;

public final class NoteMutation {
    public final SocialNoteOutbox outbox;
    public final boolean newIntentAccepted;

    public NoteMutation(SocialNoteOutbox outbox, boolean newIntentAccepted) {
        this.outbox = outbox;
        this.newIntentAccepted = newIntentAccepted;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteMutation)) {
            return false;
        } else {
            NoteMutation other = (NoteMutation)o;
            if (!Objects2.equal(outbox, other.outbox)) {
                return false;
            } else {
                if (newIntentAccepted != other.newIntentAccepted) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public int hashCode() {
        int result = 0;

        if (outbox == null) {
            result += 0;
        } else {
            result += outbox.hashCode();
        }
        // The hash is 31 times the outbox hash (0 when null) plus the Boolean hash; for example, a
        // null outbox with true gives 0 * 31 + 1231 = 1231.
        result *= 31;
        result += Boolean.hashCode(newIntentAccepted);
        return result;
    }

    public String toString() {
        // The printed name is TavoloNoteMutation, not the class name.
        return "TavoloNoteMutation(" +
            "outbox=" + outbox + ", " +
            "newIntentAccepted=" + newIntentAccepted +
            ")";
    }
}
