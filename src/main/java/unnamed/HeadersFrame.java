/*
 * A HEADERS frame value holding a header list, an end-of-stream flag and a padding length that
 * Fields2.checkPadding sees before it is stored. Equality and hashing combine the inherited frame
 * state with all three fields. hashCode walks every header name and each of its values in list
 * order, using the list's name strategy for names and HashStrategies.VALUE for values.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public final class HeadersFrame extends Frame {
    public final EntryList headers;
    public final boolean endStream;
    public final int padding;

    public HeadersFrame(EntryList list, boolean endStream, int padding) {
        this.headers = list;
        this.endStream = endStream;
        Fields2.checkPadding(padding);
        this.padding = padding;
    }

    /**
     * Assigns the inherited stream field and returns this frame, so a call can be chained.
     */
    @Override
    public StreamFrame setStream(StreamRef streamRef) {
        this.stream = streamRef;
        return this;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof HeadersFrame)) {
            return false;
        }
        HeadersFrame headersFrame = (HeadersFrame) object;
        // super.equals runs first, so frames that differ in inherited state are unequal even with
        // identical headers.
        return super.equals(headersFrame) && this.headers.equals(headersFrame.headers) && this.endStream == headersFrame.endStream && this.padding == headersFrame.padding;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode() * 31;
        HashingStrategy valueStrategy = HashStrategies.VALUE;
        EntryList entries = this.headers;
        // seed for the combined hash of all header names and values
        int headersHash = -1028477387;
        for (Object name : entries.names()) {
            headersHash = entries.nameStrategy.hashOf(name) + headersHash * 31;
            List values = entries.getAll(name);
            int index = 0;
            while (true) {
                // Each value list is cast to LinkedList, so getAll must return one for this loop
                // to run.
                LinkedList valueList = (LinkedList) values;
                if (index >= valueList.size()) {
                    break;
                }
                headersHash = headersHash * 31 + valueStrategy.hashOf(valueList.get(index));
                index++;
            }
        }
        // endStream true adds 0 and false adds 1. For example, with header hash h, inherited hash
        // s, endStream false and padding 4, the result is ((h + 31s) * 31 + 1) * 31 + 4.
        return ((headersHash + hash) * 31 + (!this.endStream ? 1 : 0)) * 31 + this.padding;
    }

    @Override
    public String name() {
        return "HEADERS";
    }

    @Override
    public String toString() {
        return ClassNames.nameOf(this) + '(' + ("stream=" + this.stream) + ", headers=" + this.headers + ", endStream=" + this.endStream + ", padding=" + this.padding + ')';
    }
}
