/*
 * Pairs a published journal head with an optional byte array as a value object. The head is
 * required and the byte array may be null. Equality, hashing and the text form cover both fields.
 */
package unnamed;

import java.util.Arrays;

public final class CompositeHead {
    public final PublishedHead journalHead;
    public final byte[] plaintext;

    public CompositeHead(PublishedHead journalHead, byte[] plaintext) {
        // getClass dereferences the head, so a null head fails here with a NullPointerException
        // rather than later in hashCode.
        journalHead.getClass();
        this.journalHead = journalHead;
        this.plaintext = plaintext;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CompositeHead)) {
            return false;
        }
        CompositeHead compositeHead = (CompositeHead) other;
        if (!Objects2.areEqual(this.journalHead, compositeHead.journalHead)) {
            return false;
        }
        return Objects2.areEqual(this.plaintext, compositeHead.plaintext);
    }

    public int hashCode() {
        // The hash is 31 times the head's hash plus the content hash of the bytes. A null array
        // adds 0.
        int hash = this.journalHead.hashCode() * 31;
        byte[] bytes = this.plaintext;
        return hash + (bytes == null ? 0 : Arrays.hashCode(bytes));
    }

    public String toString() {
        String plaintextString = Arrays.toString(this.plaintext);
        return "B1CompositeHead(journalHead=" + this.journalHead + ", plaintext=" + plaintextString + ")";
    }
}
