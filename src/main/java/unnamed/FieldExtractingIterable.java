/*
 * Iterates a list and maps each item to one string field chosen by kind. Kind 0 reads the "object"
 * entry of a stored record's fields, kind 1 an origin's display name, and any other kind a relay
 * option's label.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class FieldExtractingIterable implements IterableMapper {
    public final int kind;
    public final ArrayList items;

    public FieldExtractingIterable(int kind, ArrayList items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object map(Object item) {
        // The list's elements must match the kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0: {
                return (String)((StoredRecord)item).fields.get("object");
            }
            case 1: {
                return ((RecoveryServiceOrigin)item).displayName;
            }
            default: {
                return ((RelayOption)item).label;
            }
        }
    }

    @Override
    public final Iterator iterator() {
        // Every kind iterates the same list.
        switch (this.kind) {
            case 0: {
                return this.items.iterator();
            }
            case 1: {
                return this.items.iterator();
            }
            default: {
                return this.items.iterator();
            }
        }
    }
}
