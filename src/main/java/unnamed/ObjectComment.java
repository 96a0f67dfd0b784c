/*
 * Immutable value holding a comment's id, author and text, all required to be non-null, with
 * equality and hashing over all three fields.
 */
package unnamed;

public final class ObjectComment {
    public final String id;
    public final String author;
    public final String text;

    public ObjectComment(String id, String author, String text) {
        // getClass() throws NullPointerException for a null argument, so hashCode() never meets a
        // null field.
        id.getClass();
        author.getClass();
        text.getClass();
        this.id = id;
        this.author = author;
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObjectComment)) {
            return false;
        }
        ObjectComment commentVar = (ObjectComment) obj;
        if (!Objects2.areEqual(this.id, commentVar.id)) {
            return false;
        }
        if (!Objects2.areEqual(this.author, commentVar.author)) {
            return false;
        }
        if (!Objects2.areEqual(this.text, commentVar.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equals ((id × 31) + author) × 31 + text, each term being that String's hashCode, with
        // int overflow wrapping.
        return this.text.hashCode() + ((this.author.hashCode() + (this.id.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ObjectComment(id=" + this.id + ", author=" + this.author + ", text=" + this.text + ")";
    }
}
