/*
 * Immutable pairing of a parsed bundle with a flag that tells whether it was downloaded. Equality,
 * hashing and toString cover both parts.
 */
package unnamed;

/** Bundle editoriale + flag di provenienza. */
public final class EditorialSnapshot {

    public final ParsedBundle content;
    public final boolean downloaded;

    public EditorialSnapshot(ParsedBundle content, boolean downloaded) {
        this.content = content;
        this.downloaded = downloaded;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditorialSnapshot)) return false;

        EditorialSnapshot other = (EditorialSnapshot)o;
        // content is dereferenced directly here and in hashCode, so both need it to be non-null.
        if (!content.equals(other.content)) return false;
        return downloaded == other.downloaded;
    }

    @Override
    public final int hashCode() {
        return 31 * content.hashCode()
                + Boolean.hashCode(downloaded);
    }

    @Override
    public final String toString() {
        return "EditorialSnapshot(content=" + content
                + ", downloaded=" + downloaded + ")";
    }
}
