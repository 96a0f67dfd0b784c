/*
 * Holds the data for a contact renewal: a peer id, a generation counter, three 32-byte keys or
 * hashes, an account descriptor and a device certificate. The constructor copies every array and
 * then validates the copies, rejecting bad input through ErrorReporter.fail. encode writes all
 * seven fields as a CBOR map with string keys, and toString hides the contents.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class ContactRenewalBinding {
    public final String peerId;

    public final long generation;

    public final byte[] sessionKey;

    public final byte[] relationKey;

    public final byte[] transcript;

    public final byte[] descriptor;

    public final byte[] certificate;

    public ContactRenewalBinding(final String peerId, final long generation, final byte[] sessionKey, final byte[] relationKey, final byte[] transcript, final byte[] descriptor, final byte[] certificate) {
        peerId.getClass();
        this.peerId = peerId;
        this.generation = generation;
        // Copies are taken before validation, so the checks and later use run on these arrays, and
        // later changes to the caller's arrays cannot reach this object.
        this.sessionKey = Arrays.copyOf(sessionKey, sessionKey.length);
        this.relationKey = Arrays.copyOf(relationKey, relationKey.length);
        this.transcript = Arrays.copyOf(transcript, transcript.length);
        this.descriptor = Arrays.copyOf(descriptor, descriptor.length);
        this.certificate = Arrays.copyOf(certificate, certificate.length);
        // The peer id must be 64 lowercase hex characters. The generation must be at least 0 and
        // below 9,007,199,254,740,991 (2^53 − 1), so −1 and 2^53 − 1 itself are both rejected.
        if (!HashUtil.matchesRegex("[0-9a-f]{64}", peerId)
                || 0L > generation
                || generation >= 9_007_199_254_740_991L) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // If any of the three arrays is not exactly 32 bytes long, control skips the loop and
        // reaches the rejection at the end.
        if (this.sessionKey.length == 32
                && this.relationKey.length == 32
                && this.transcript.length == 32) {
            // the relation key must not consist of zero bytes only
            int length = this.relationKey.length;
            // The only successful exit is the return inside this loop, reached at the first
            // nonzero byte. If every byte is zero, the loop ends and the rejection below runs.
            for (int i = 0; i < length; i++) {
                if (this.relationKey[i] != 0) {
                    final RecoveryAccountDescriptor accountDescriptor;
                    accountDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(this.descriptor);
                    // the peer id must match the descriptor's key-one digest
                    if (!ByteArrays.joinToString(
                            accountDescriptor.keyOne.digest(),
                            new HexDigitTransform(0)
                    ).equals(this.peerId)) {
                        ErrorReporter.fail("Failed requirement.");
                        throw null;
                    }
                    // The certificate is parsed against the descriptor just decoded, and the
                    // return value is not kept.
                    IdentityRecoveryCodec.parseDeviceEpochCertificate(this.certificate, accountDescriptor);
                    return;
                }
            }
        }
        ErrorReporter.fail("Failed requirement.");
        throw null;
    }

    public final byte[] encode() {
        // The key names and their order here fix the layout of the encoded map.
        Iterable<ValuePair> pairs = ListUtils.asList(
                new ValuePair("peer", (CborValue)(new StringValue(peerId))),
                new ValuePair("generation", (CborValue)(new CborInteger(generation))),
                new ValuePair("session", (CborValue)(new CborByteString(sessionKey))),
                new ValuePair("relation", (CborValue)(new CborByteString(relationKey))),
                new ValuePair(
                        "transcript",
                        (CborValue)(new CborByteString(transcript))
                ),
                new ValuePair(
                        "descriptor",
                        (CborValue)(new CborByteString(descriptor))
                ),
                new ValuePair(
                        "certificate",
                        (CborValue)(new CborByteString(certificate))
                )
        );
        // The list is sized to the number of pairs up front, and each pair becomes a map entry
        // with a string key.
        ArrayList<CborMapEntry> entries = new ArrayList<>(CollectionUtil.sizeOrDefault(pairs));
        for (ValuePair pair : pairs) {
            entries.add(new CborMapEntry(new StringValue((String) pair.first), (CborValue) pair.second));
        }
        return TableProtocol.encodeCbor(
                new CborMap(entries),
                DEFAULT_PARAMS
        );
    }

    @Override
    public final String toString() {
        return "AccountContactRenewalBinding(REDACTED)";
    }


    public static final CborOptions DEFAULT_PARAMS;
    static {
        // These are the shared encoding options that encode passes for every binding.
        DEFAULT_PARAMS = new CborOptions(4, 40, 4096);
    }
}
