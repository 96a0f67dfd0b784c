package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The lines of a text, split at \n, \r\n or \r, without their line breaks. */
public final class LineScanner implements Iterator {
    public final CharSequence text;
    public int position;
    public boolean finished;

    public LineScanner(CharSequence text) {
        this.text = text;
    }

    @Override
    public final boolean hasNext() {
        return !finished;
    }

    @Override
    public final Object next() {
        if (finished) {
            throw new NoSuchElementException();
        }
        int length = text.length();
        int end = position;
        while (end < length && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
        }
        String line = text.subSequence(position, end).toString();
        if (end >= length) {
            finished = true;
            position = length;
        } else {
            // \r\n counts as one break.
            position = end + (text.charAt(end) == '\r' && end + 1 < length && text.charAt(end + 1) == '\n' ? 2 : 1);
        }
        return line;
    }
}
