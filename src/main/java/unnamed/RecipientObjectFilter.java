/*
 * Predicate over PartialTransfer events. It matches when the event key's owner equals the map's
 * "recipient" entry and its objectId equals the "object" entry. Both variants run the same test.
 */
package unnamed;

import java.util.Map;

public final class RecipientObjectFilter implements Transform {

    public final int variant;
    public final Map fields;

    @Override
    public final Object matchesRecipientAndObject(final Object o) {
        final int variant = this.variant;
        boolean b = false;
        final Map fields = this.fields;
        final PartialTransfer chatEvent = (PartialTransfer)o;
        switch (variant) {
            case 0: {
                // getClass throws NullPointerException for a null event before the key is read.
                chatEvent.getClass();
                final AssemblyKey key = chatEvent.key;
                // The boxed Boolean result is true only when both lookups match; otherwise it is
                // false.
                return Objects2.equal(key.owner, fields.get("recipient")) && Objects2.equal(key.objectId, fields.get("object")) ? true : b;
            }
            default: {
                chatEvent.getClass();
                final AssemblyKey key = chatEvent.key;
                return Objects2.equal(key.owner, fields.get("recipient")) && Objects2.equal(key.objectId, fields.get("object")) ? true : b;
            }
        }
    }

    public RecipientObjectFilter(final Map fields, final int variant) {
        this.variant = variant;
        this.fields = fields;
    }
}
