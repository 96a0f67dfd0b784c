package unnamed;

import java.util.Arrays;

/**
 * A record under one name for two callers' uses: a protected TLS record ready to send (data, its
 * length and the record type), and a stored cleanup record (primary and secondary bytes, the
 * review kind and the verify status) that encodes as an integer-keyed CBOR map and wipes its bytes on close.
 */
public final class SealedRecord implements AutoCloseable {
    public final byte[] data;
    public final int length;
    public final short type;
    public final byte[] primary;
    public final byte[] secondary;
    public final ReviewOutcome kind;
    public final VerifyStatus status;

    public SealedRecord(byte[] data, int length, short type) {
        this.data = data;
        this.length = length;
        this.type = type;
        this.primary = null;
        this.secondary = null;
        this.kind = null;
        this.status = null;
    }

    public SealedRecord(byte[] primary, byte[] secondary, ReviewOutcome kind, VerifyStatus status) {
        this.data = null;
        this.length = 0;
        this.type = 0;
        this.primary = primary;
        this.secondary = secondary;
        this.kind = kind;
        this.status = status;
    }

    public SealedRecord(byte[] primary, byte[] secondary, ReviewOutcome kind) {
        this(primary, secondary, kind, VerifyStatus.UNVERIFIED);
    }

    /** {0: primary, 1: secondary, 2: kind, 3: status}, the integer-keyed map Utils.parseRecord reads back. */
    public final byte[] encode() {
        return CborFields.encode(Utils.buildMap(new ValuePair(0, new CborByteString(this.primary)),
                new ValuePair(1, new CborByteString(this.secondary)), new ValuePair(2, new CborUnsigned(this.kind.ordinal())),
                new ValuePair(3, new CborUnsigned(this.status.ordinal()))));
    }

    @Override
    public final void close() {
        if (this.primary != null) {
            Arrays.fill(this.primary, (byte) 0);
        }
        if (this.secondary != null) {
            Arrays.fill(this.secondary, (byte) 0);
        }
    }
}
