/*
 * Compares a string with one stored value: isBlocked and isDuplicate report a match,
 * checkNotBlocked throws CONTACT_BLOCKED on one, and null never matches.
 */
package unnamed;

public final class BlockedContacts {
    public volatile Object blocked;

    public boolean isBlocked(String str) {
        return str != null && str.equals((String) this.blocked);
    }

    public boolean isDuplicate(String str) {
        return isBlocked(str);
    }

    public void checkNotBlocked(String str) {
        if (isBlocked(str)) {
            throw new CborException(ErrorCode2.CONTACT_BLOCKED);
        }
    }
}
