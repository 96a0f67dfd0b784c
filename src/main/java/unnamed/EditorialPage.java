/*
 * Holds a page's id, title and Markdown, with equality, hashing and a text form that all cover the
 * three fields.
 */
package unnamed;

import java.util.Objects;

/**
 * An editorial content page: an id, a title and its Markdown content.
 */
public final class EditorialPage {

    public final String pageId;

    public final String pageTitle;

    public final String pageMarkdown;

    public EditorialPage(String pageId, String pageTitle, String pageMarkdown) {
        // Only the id must be non-null. Title and Markdown may be null, and equals, hashCode and
        // toString all handle that.
        this.pageId = Objects.requireNonNull(pageId);
        this.pageTitle = pageTitle;
        this.pageMarkdown = pageMarkdown;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof EditorialPage) {
            EditorialPage that = (EditorialPage) other;
            return Objects2.areEqual(this.pageId, that.pageId)
                    && Objects.equals(this.pageTitle, that.pageTitle)
                    && Objects.equals(this.pageMarkdown, that.pageMarkdown);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the three hashes by multiplying by 31 at each step. A null title or Markdown
        // contributes 0, which stays consistent with equals.
        int result = this.pageId.hashCode();
        result = 31 * result + Objects.hashCode(this.pageTitle);
        result = 31 * result + Objects.hashCode(this.pageMarkdown);
        return result;
    }

    @Override
    public final String toString() {
        // The text form includes the full Markdown body, however long it is.
        return "EditorialPage(id="
                + this.pageId
                + ", title="
                + this.pageTitle
                + ", markdown="
                + this.pageMarkdown
                + ")";
    }
}
