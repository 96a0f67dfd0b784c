/*
 * Pairs a listener string with a long authority as a value object: equals and hashCode use both
 * fields, and toString prints them under the label Context.
 */
package unnamed;

public final class ListenerAuthority {
    public final String listener;
    public final long authority;

    public ListenerAuthority(long authority, String listener) {
        String str = listener;
        this.listener = str;
        this.authority = authority;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ListenerAuthority) {
                ListenerAuthority listenerAuthority = (ListenerAuthority) obj;
                // The listener is not null-checked in the constructor, so a null listener makes
                // equals and hashCode throw.
                if (this.listener.equals(listenerAuthority.listener) && this.authority == listenerAuthority.authority) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For example, listener "a" (hash 97) with authority 5 gives 97 × 31 + 5 = 3012.
        return Long.hashCode(this.authority) + (this.listener.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Context(listener=");
        sb.append(this.listener);
        sb.append(", authority=");
        sb.append(this.authority);
        sb.append(')');
        return sb.toString();
    }
}
