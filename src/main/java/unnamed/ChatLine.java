/*
 * Immutable record of one chat line: who posted it, under which display name, its text, whether it
 * is pinned, and its id. Equality and hashing cover all five fields, while toString shows none of
 * their values.
 */
package unnamed;

import java.util.Objects;

public final class ChatLine {
    public final String author;
    public final String displayName;
    public final String message;
    public final boolean pinned;
    public final String messageId;

    public ChatLine(
        String author,
        String displayName,
        String message,
        boolean pinned,
        String messageId
    ) {
        // Only author and displayName are checked for null; message and messageId are stored as
        // given.
        Objects.requireNonNull(author);
        Objects.requireNonNull(displayName);
        this.author = author;
        this.displayName = displayName;
        this.message = message;
        this.pinned = pinned;
        this.messageId = messageId;
    }

    @Override
    public final boolean equals(Object _other) {
        // The same instance is equal at once; a non-ChatLine argument, including null, yields
        // false.
        if (this != _other) {
            if (_other instanceof ChatLine) {
                ChatLine other = (ChatLine) _other;
                return Checks.areEqual(author, other.author)
                    && Checks.areEqual(displayName, other.displayName)
                    && message.equals(other.message)
                    && pinned == other.pinned
                    && messageId.equals(other.messageId);
            } else return false;
        } else return true;
    }

    @Override
    public final int hashCode() {
        // The author hash is multiplied by 31 before HashUtil folds in displayName, message and
        // pinned, each with multiplier 31, and messageId's hash is then added without a further
        // multiply.
        int h = author.hashCode();
        h *= 31;
        h = HashUtil.hashString(h, 31, displayName);
        h = HashUtil.hashString(h, 31, message);
        h = HashUtil.hashBoolean(h, 31, pinned);
        return h + messageId.hashCode();
    }

    @Override
    public final String toString() {
        return "ChatLine(REDACTED)";
    }
}
