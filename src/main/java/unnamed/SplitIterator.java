/*
 * Lazily splits the splitter's input into IntInterval ranges between the matches that matchFinder
 * finds. hasNext and next share a state field: -1 means not yet computed, 1 means current holds
 * the next piece, and 0 means exhausted. computeNext fills it on demand. A positive limit caps the
 * number of pieces, and the last piece runs from segmentStart to the input's last index.
 */
package unnamed;

import java.util.Iterator;

public final class SplitIterator implements Iterator, MappedMarker {
    public int state;
    public IntInterval current;
    public int searchIndex;
    public int matchCount;
    public int segmentStart;
    public final Splitter splitter;

    public SplitIterator(Splitter splitter) {
        this.splitter = splitter;
        this.state = -1;
        this.searchIndex = this.segmentStart = FieldElement.clamp(0, 0, splitter.input.length());
    }

    public final void computeNext() {
        Splitter splitter = this.splitter;
        CharSequence input = splitter.input;
        int index = this.searchIndex;
        if (index < 0) {
            this.state = 0;
            this.current = null;
            return;
        }

        int limit = splitter.limit;
        // With limit 2 and input "a,b,c", the first call finds the comma and yields [0,0]; the
        // second call raises matchCount to 2 and yields [2,4], which is "b,c". An empty match at
        // the end pushes searchIndex past the length, which also ends splitting.
        if (limit > 0 && ++this.matchCount >= limit || index > input.length()) {
            this.current = new IntInterval(this.segmentStart, StringUtils.lastIndex(input), 1);
            // A searchIndex of -1 marks the final piece as emitted, so the next computeNext
            // reports exhaustion.
            this.searchIndex = -1;
        } else {
            ValuePair nextAndLength = (ValuePair) splitter.matchFinder.find(input, this.searchIndex);
            if (nextAndLength == null) {
                this.current = new IntInterval(this.segmentStart, StringUtils.lastIndex(input), 1);
                this.searchIndex = -1;
            } else {
                int start = ((Number) nextAndLength.first).intValue();
                int length = ((Number) nextAndLength.second).intValue();
                // The piece ends just before the match; a match starting at segmentStart yields an
                // empty interval such as [3,2].
                this.current = new IntInterval(this.segmentStart, start - 1, 1);
                this.segmentStart = start + length;
                // an empty match moves one position on so the search cannot stall
                this.searchIndex = this.segmentStart + (length == 0 ? 1 : 0);
            }
        }

        this.state = 1;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            this.computeNext();
        }

        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            this.computeNext();
        }

        if (this.state == 0) {
            ErrorReporter.throwNoSuchElement();
            return null;
        } else {
            IntInterval result = this.current;
            this.current = null;
            this.state = -1;
            return result;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
