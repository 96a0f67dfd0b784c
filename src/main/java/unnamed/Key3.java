/*
 * Value key made of a sender string and an authored long, compared and hashed by both.
 */
package unnamed;

public final class Key3 {
    public final String sender;
    public final long authored;

    /**
     * Arguments come in reverse of the field order: authored first, then sender.
     */
    public Key3(long authored, String sender) {
        this.sender = sender;
        this.authored = authored;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Key3)) {
            return false;
        } else {
            Key3 that = (Key3) other;
            // Sender is dereferenced directly here and in hashCode, so both need a non-null
            // sender; toString labels the value Key.
            if (!this.sender.equals(that.sender)) {
                return false;
            } else {
                return this.authored == that.authored;
            }
        }
    }

    @Override
    public int hashCode() {
        return this.sender.hashCode() * 31 + Long.hashCode(this.authored);
    }

    @Override
    public String toString() {
        return "Key(sender=" + this.sender + ", authored=" + this.authored + ")";
    }
}
