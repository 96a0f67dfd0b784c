package unnamed;

/**
 * A pair of texts.
 */
public class TextPair {
    public final CharSequence first;
    public final CharSequence second;

    public TextPair(CharSequence first, CharSequence second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
