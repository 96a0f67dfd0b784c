/*
 * Value holder for a selection made of a name, count, text, tags and filter. Equality covers all
 * five fields, and toString hides them.
 */
package unnamed;

import java.util.Set;

public final class NoteSelection {
    public final String name;
    public final long count;
    public final String text;
    public final Set tags;
    public final ObjectDescription filter;

    public NoteSelection(String string, long l, String string2, Set set, ObjectDescription cardKey) {
        this.name = string;
        this.count = l;
        this.text = string2;
        this.tags = set;
        this.filter = cardKey;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof NoteSelection) {
                NoteSelection noteSelection = (NoteSelection) object;
                // The fields are dereferenced without null checks, so equals and hashCode expect
                // name, text, tags and filter to be non-null.
                if (this.name.equals(noteSelection.name) && this.count == noteSelection.count && this.text.equals(noteSelection.text) && this.tags.equals(noteSelection.tags) && this.filter.equals(noteSelection.filter)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields through HashUtil in a fixed order that covers every field equals
        // compares.
        return this.filter.hashCode() + 31 * (this.tags.hashCode() + HashUtil.hashString(HashUtil.hashLong(this.name.hashCode() * 31, 31, this.count), 31, this.text));
    }

    @Override
    public final String toString() {
        // Returns a fixed string so that field contents never show up in logs or debug output.
        return "SocialContentNoteSelection(REDACTED)";
    }
}
