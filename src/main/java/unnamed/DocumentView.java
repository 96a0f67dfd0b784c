/*
 * Holds one of two shapes chosen by the constructor: kind 0 is a paged document whose pages are
 * slices of one byte buffer, described by offsets in primary, lengths in secondary and a page
 * count in number; kind 1 carries an id, a RelaySession2, an origin code and a Task. For kind 0,
 * readPage slices pages out of content and wipe zero-fills and drops it, after which every
 * readPage throws. For kind 1, checkOrigin runs the stored Task and compares a token against the
 * origin code.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public final class DocumentView {
    /**
     * 0 for the buffer constructor, 1 for the Task constructor; toString and the casts in each
     * method depend on it.
     */
    public final int kind;
    public final Serializable primary;
    public final Object secondary;
    public final int number;
    public Object content;
    /** A kind 1 view's Task (content), under the name the readiness check reads. */
    public Task condition;

    public String pageLabel(int index) {
        int pageCount = this.number;
        // The page count must be 1 to 999 and the index must lie inside it; a single page gets no
        // label and returns null.
        if (1 <= pageCount && pageCount < 1000 && index >= 0 && index < pageCount) {
            return pageCount > 1 ? ResourceUtils.concatWithInts(index + 1, pageCount, "Pagina ", " di ") : null;
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    public synchronized byte[] readPage(int index) {
        // content is null once wipe has run, so reading after a wipe fails instead of returning
        // stale bytes.
        byte[] bArr = (byte[]) this.content;
        if (bArr == null) {
            throw new IllegalStateException("DOCUMENT_WIPED");
        }
        if (index >= 0) {
            int[] lengths = (int[]) this.secondary;
            if (index < lengths.length) {
                // Example: offsets {0, 10} and lengths {10, 5} make page 1 the range 10 to 15 of
                // the buffer.
                int offset = ((int[]) this.primary)[index];
                return ByteArrays.copyRange(bArr, offset, lengths[index] + offset);
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public void checkOrigin(int token) {
        // Casts content to Task, so this only fits a kind 1 view; both the task result and the
        // matching token are required.
        if (((Boolean) ((Task) this.content).invoke()).booleanValue() && token == this.number) {
            return;
        }
        ThrowHelpers.throwIllegalState("NOTE grant origin changed");
    }

    /**
     * Synchronized with readPage so a page cannot be copied while the buffer is being cleared.
     */
    public synchronized void wipe() {
        byte[] bArr = (byte[]) this.content;
        if (bArr != null) {
            // Zero-fills before dropping the reference so the bytes do not stay in the array.
            Arrays.fill(bArr, 0, bArr.length, (byte) 0);
        }
        this.content = null;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                // Shows how many pages are in the lengths array against the stored page count.
                return "DocumentShown(" + ((int[]) this.secondary).length + " of " + this.number + ")";
            default:
                return super.toString();
        }
    }

    public DocumentView(byte[] buffer, int[] offsets, int[] lengths, int pageCount) {
        this.kind = 0;
        this.primary = offsets;
        this.secondary = lengths;
        this.number = pageCount;
        this.content = buffer;
    }

    public DocumentView(String id, RelaySession2 targetDeviceId, int originCode, Task signature) {
        this.kind = 1;
        this.primary = id;
        this.secondary = targetDeviceId;
        this.number = originCode;
        this.content = signature;
        this.condition = signature;
    }
}
