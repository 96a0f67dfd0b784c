package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * close wipes the key bytes and the three parts. recordList and sequence are left as they are.
 */
public final class KeyBlob implements AutoCloseable {
    public final byte[] keyBytes;
    public final List recordList;
    public final Long sequence;
    public final byte[] firstPart;
    public final byte[] secondPart;
    public final byte[] thirdPart;
    // The same parts under the names kit readers use: the key bytes are the account snapshot (and
    // its digest), the record list the kit's records (its grants), the first part the primary blob
    // (recovered key), the second the secondary blob (recovered secret) and the third the sealed
    // key (recovered metadata).
    public final byte[] snapshot;
    public final byte[] accountDigest;
    public final List records;
    public final List grants;
    public final byte[] primaryBlob;
    public final byte[] recoveredKey;
    public final byte[] secondaryBlob;
    public final byte[] recoveredSecret;
    public final byte[] sealedKey;
    public final byte[] recoveredMetadata;

    @Override
    public final void close() {
        ByteArrays.wipe(this.keyBytes);
        ByteArrays.wipe(this.firstPart);
        ByteArrays.wipe(this.secondPart);
        ByteArrays.wipe(this.thirdPart);
    }

    public KeyBlob(byte[] keyBytes, List recordList, Long sequence, byte[] firstPart, byte[] secondPart, byte[] thirdPart) {
        // getClass() forces a NullPointerException for a null recordList.
        recordList.getClass();
        this.keyBytes = keyBytes;
        this.recordList = recordList;
        this.sequence = sequence;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.thirdPart = thirdPart;
        this.snapshot = this.accountDigest = keyBytes;
        this.records = this.grants = recordList;
        this.primaryBlob = this.recoveredKey = firstPart;
        this.secondaryBlob = this.recoveredSecret = secondPart;
        this.sealedKey = this.recoveredMetadata = thirdPart;
    }

    public KeyBlob(byte[] keyBytes, List recordList) {
        // Each one-byte part is its own copy, so wiping it never changes PayloadCodec.emptyMarker or the
        // other part.
        this(keyBytes, recordList, (Long) null, Arrays.copyOf(PayloadCodec.emptyMarker,1), Arrays.copyOf(PayloadCodec.emptyMarker,1), new byte[0]);
    }
}
