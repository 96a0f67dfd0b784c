/*
 * Keeps preview bytes together with their checksum and a read-only copy of the entries, and serves
 * the bytes by chunk index until they are wiped.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Preview data served in chunks: chunk 0 is the whole data and only valid for thumbnails, chunks 1
 * to 4 are slices of 16384 bytes for the other types.
 */
public final class PreviewLevel {
    public final ImageDetail type;
    public final String name;
    public final int size;
    public final int limit;
    public final String description;
    public final String checksum;
    public final List entries;
    public final byte[] data;
    public boolean wiped;

    public PreviewLevel(ImageDetail type, String name, byte[] data, List entries, int limit, String description) {
        this.type = type;
        this.name = name;
        this.limit = limit;
        this.description = description;
        this.data = data;
        this.size = data.length;
        // size and checksum are taken once, here; wipe zeroes the data but leaves both unchanged.
        this.checksum = Curve25519Field.checksumOf(data);
        final ArrayList entryRefs = new ArrayList(entries);
        List entryList = Collections.unmodifiableList(entryRefs);
        this.entries = entryList;
    }

    public final synchronized byte[] readChunk(int index) {
        if (wiped) {
            throw new RejectedOperationException(ErrorCode3.LIMIT);
        }
        // Indices outside 0 to 4 are rejected. Index 0 is allowed exactly when the type is THUMB,
        // so a thumbnail is read only whole and the other types only in slices.
        if (index < 0 || index >= 5 || (index == 0) != (type == ImageDetail.THUMB)) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
        }
        if (index == 0) {
            byte[] data = this.data;
            // Returns a copy, so callers never hold the stored array that wipe zeroes.
            return Arrays.copyOf(data, data.length);
        } else {
            int total = this.size;
            int offset = (index - 1) * 16384;
            int start = Math.min(total, offset);
            byte[] data2 = this.data;
            // With 20000 bytes, index 1 gives 0 to 16384 and index 2 gives 16384 to 20000. Indices
            // 3 and 4 start at 20000 and clamp to length 0, which gives an empty array.
            int end = start + (index != 0 ? Clamp.clamp(total - offset, 0, 16384) : this.size);
            return ByteArrays.copyRange(data2, start, end);
        }
    }

    public final synchronized void wipe() {
        // wiped is set before the zeroing, and both methods hold the monitor, so a read either
        // sees the full data or is rejected.
        this.wiped = true;
        byte[] data = this.data;
        Arrays.fill(data, 0, data.length, (byte) 0);
    }

    @Override
    public final String toString() {
        return "PreviewLevel(" + this.type + ", " + this.size + " bytes)";
    }
}
