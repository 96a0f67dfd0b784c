package unnamed;

/**
 * One line of a list shown on screen: a table's talk requests (id, who asked, what they said, and
 * whether it is already taken care of, as one's own requests are) or a private thing's entry.
 */
public final class ListItem {
    public final String id;
    public final String author;
    public final String text;
    public final boolean handled;

    public ListItem(String id, String author, String text, boolean handled) {
        this.id = id;
        this.author = author;
        this.text = text;
        this.handled = handled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ListItem)) {
            return false;
        }
        ListItem that = (ListItem) other;
        return java.util.Objects.equals(id, that.id) && java.util.Objects.equals(author, that.author)
                && java.util.Objects.equals(text, that.text) && handled == that.handled;
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(id, author, text, handled);
    }
}
