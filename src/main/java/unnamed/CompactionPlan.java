/*
 * Groups four collections as final fields: kept and removed sets, a link map and an orphan set.
 * Equality and hashing cover all four in declaration order, while toString hides their contents.
 * The constructor does not check for null, but equals and hashCode call methods on every field.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CompactionPlan {
    public final LinkedHashSet keptNotes;
    public final LinkedHashSet removedNotes;
    public final LinkedHashMap noteLinks;
    public final LinkedHashSet orphans;

    public CompactionPlan(LinkedHashSet keptNotes, LinkedHashSet removedNotes, LinkedHashMap noteLinks,
            LinkedHashSet orphans) {
        this.keptNotes = keptNotes;
        this.removedNotes = removedNotes;
        this.noteLinks = noteLinks;
        this.orphans = orphans;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompactionPlan)) {
            return false;
        }
        CompactionPlan other = (CompactionPlan) o;
        // Plans are equal only when all four collections match, so the same kept set with
        // different orphans still differs.
        return keptNotes.equals(other.keptNotes) && removedNotes.equals(other.removedNotes)
                && noteLinks.equals(other.noteLinks) && orphans.equals(other.orphans);
    }

    @Override
    public final int hashCode() {
        // Folds the four hashes with multiplier 31, in the same order equals compares them, so
        // equal plans hash alike.
        int result = keptNotes.hashCode() * 31;
        result = (removedNotes.hashCode() + result) * 31;
        result = (noteLinks.hashCode() + result) * 31;
        return orphans.hashCode() + result;
    }

    // Debug output must not carry note-graph metadata.
    @Override
    public final String toString() { return "SocialNoteCompactionPlan(REDACTED)"; }
}
