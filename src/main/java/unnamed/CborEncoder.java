/*
 * Holds one object whose three untyped slots, sink, buffer and count, are read as different types
 * by different methods, so each method only works on an instance built by the matching
 * constructor. The CborOptions constructor feeds writeValue, encodeUtf8 and countItem; the
 * CborLimits one feeds writeBytes; the HeaderDecoder one feeds decodeField, release and finish;
 * the no-argument one feeds remember; the SessionBinder one feeds visit. writeValue encodes a
 * value tree into the output stream and checks the depth, item and byte limits before every write.
 * decodeField gathers header fragments into one buffer, which finish decodes and then frees.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

public final class CborEncoder implements Visitor, Transformer {
    /**
     * Set once by each constructor; only toString reads it, where 8 selects the redacted form.
     */
    public final int style;
    /**
     * Role-dependent slot: a weak key set, the pending header buffer, CBOR limits, a deferred
     * failure container, a digest or a caller-supplied object, depending on which constructor ran.
     */
    public Object sink;
    public Object buffer;
    /**
     * Means different things per role: the ring index for remember, the item counter for
     * writeValue, the cursor step for visit, the digest size, and the size hint for transform.
     */
    public int count;

    /**
     * Prepares what remember needs: a weak key set and an eight-slot ring that starts at slot 0.
     */
    public CborEncoder() {
        style = 0;
        sink = new WeakHashMap<BigInteger, Boolean>();
        buffer = new BigInteger[8];
        count = 0;
    }


    /**
     * Writes value into bytes[0..3], most significant byte first, so 0x01020304 gives 1, 2, 3, 4;
     * the array needs at least four elements.
     */
    public static void writeIntBigEndian(final int value, final byte[] bytes) {
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
    }

    /**
     * Once a key is unreachable elsewhere, the weak map alone would let its entry vanish. The ring
     * keeps strong references to the last eight keys, so those entries stay. count wraps with % 8,
     * so the ninth call overwrites slot 0.
     */
    public synchronized void remember(BigInteger encoded) {
        ((WeakHashMap<BigInteger, Boolean>) sink).put(encoded, Boolean.TRUE);
        BigInteger[] items = (BigInteger[]) buffer;
        items[count] = encoded;
        count = (count + 1) % items.length;
    }


    /**
     * Appends length bytes of input to the pending header buffer in sink, creating the buffer on
     * the first fragment. If the total would pass the table's maxSize, it releases what was
     * pending and throws PROTOCOL_ERROR. stream must be an Allocator whenever a copy is made.
     */
    public void decodeField(AbstractByteBuf input, int length, Cancellable stream, boolean append) throws HintedException {
        HeaderDecoder decoder = (HeaderDecoder) buffer;
        // Counts only non-append fragments under 8192 bytes that arrive while the decoder has
        // pending updates.
        if (decoder.pendingUpdates > 0 && !append && length < 8192)
            count++;
        AbstractByteBuf partial = (AbstractByteBuf) sink;
        HeaderTable limits = decoder.table;
        if (partial == null) {
            // On the first fragment, only its own length can break the limit.
            if (length > limits.maxSize) {
                release();
                throw HintedException.of(ErrorDetails.PROTOCOL_ERROR, "Header size exceeded max allowed size (%d)", limits.maxSize);
            }
            // Append mode keeps input.sliceFrom(length) instead of allocating a copy.
            if (append) {
                sink = (input).sliceFrom(length);
                return;
            }
            sink = ((Allocator) stream).allocate(length).writeBufferAt(length, input);
            return;
        }
        // Written as a subtraction so that readableBytes plus length is never computed. With
        // maxSize 4096, 4000 bytes pending and 100 new, 3996 < 4000, so the fragment is refused.
        if (limits.maxSize - length < partial.readableBytes()) {
            release();
            throw HintedException.of(ErrorDetails.PROTOCOL_ERROR, "Header size exceeded max allowed size (%d)", limits.maxSize);
        }
        // When the pending buffer has room, the bytes go in place and sink keeps the same buffer.
        if (partial.isWritable(length))
            partial.writeBufferAt(length, input);
        else {
            // Not enough room in the pending buffer: copy it into a larger one.
            AbstractByteBuf joined = ((Allocator) stream).allocate(partial.readableBytes() + length);
            AbstractByteBuf composite = (joined).writeBuffer(partial);
            composite.writeBufferAt(length, input);
            // The old buffer is released only after its bytes were copied into joined, which then
            // replaces it in sink.
            partial.release();
            sink = joined;
        }
    }

    /**
     * Frees the pending buffer, if any, and clears the decoder's pendingBlock; calling it again
     * with nothing pending only clears pendingBlock. decodeField calls it before each limit
     * failure, and finish calls it in its finally block.
     */
    public void release() {
        AbstractByteBuf partial = (AbstractByteBuf) sink;
        if (partial != null) {
            partial.release();
            sink = null;
        }
        ((HeaderDecoder) buffer).pendingBlock = null;
    }


    // Reuses the given table when it is already large enough, otherwise builds a grown copy.
    @Override
    public Flags transform(Flags candidate) {
        // Builds a table of odd multiples P, 3P, 5P, ... of the point in sink in queueA, with
        // their negations in queueB. requested clamps count to 2..16, and the table holds
        // 2^(requested-2) entries; count 5 gives requested 5 and 8 entries, P through 15P.
        RouterState prepared = candidate instanceof RouterState ? (RouterState) candidate : null;
        FieldElement scale = null;
        int requested = Math.max(2, Math.min(16, count));
        int targetSize = 1 << (requested - 2);
        // Reuse needs a stored position at least as large as both requested and the stored index,
        // and both arrays long enough; the state counter is still stepped down toward 0.
        if (prepared != null && prepared.position >= Math.max(prepared.index, requested) && prepared.queueA != null && prepared.queueA.length >= targetSize && prepared.queueB != null && prepared.queueB.length >= targetSize) {
            if (prepared.state > 0)
                prepared.state--;
            return prepared;
        }
        RouterState update = new RouterState();
        CodeBlock[] queueA = null;
        CodeBlock[] queueB = null;
        CodeBlock tau = null;
        // Carries over state, index, both arrays and the cached doubling, so only missing entries
        // are computed.
        if (prepared != null) {
            if (prepared.state > 0)
                prepared.state--;
            update.state = prepared.state;
            update.index = prepared.index;
            queueA = prepared.queueA;
            queueB = prepared.queueB;
            tau = prepared.head;
        }
        // The size never shrinks below an earlier index: index 6 with requested 4 still builds 16
        // entries.
        int index = Math.min(16, Math.max(update.index, requested));
        int length = 1 << (index - 2);
        int filled = 0;
        int present;
        if (queueA == null) {
            queueA = Objects2.EMPTY_CODE_BLOCKS;
            present = 0;
        } else
            present = queueA.length;
        if (present < length) {
            int ensure = length;
            CodeBlock[] grown = new CodeBlock[ensure];
            System.arraycopy(queueA, 0, grown, 0, queueA.length);
            // A one-entry table is just the normalized point.
            if (ensure != 1) {
                int start = present;
                // An empty table is seeded with P itself, so the loop starts at slot 1.
                if (present == 0) {
                    grown[0] = (CodeBlock) sink;
                    start = 1;
                }
                // With two entries, the second is 3P, computed directly rather than through the
                // doubling.
                if (ensure == 2)
                    grown[1] = ((CodeBlock) sink).threeTimes();
                else {
                    // Each new entry adds 2P to the previous one, so every entry stays an odd
                    // multiple.
                    CodeBlock last = grown[start - 1];
                    CodeBlock step;
                    if (tau == null) {
                        tau = grown[0].twice();
                        step = tau;
                        // On prime curves with a field size of at least 64 and coordinate system
                        // 2, 3 or 4, the x and y of 2P are used as a point with unit Z. last is
                        // rescaled by Z squared and Z cubed to match, and scale is passed to
                        // normalizeAll with the new entries.
                        if (!tau.isInfinity() && (buffer instanceof PrimeCurveBase) && ((((CurveBase) buffer).getFieldSize() >= 64)) && ((((CurveBase) buffer).coordinateSystem == 2) || (((CurveBase) buffer).coordinateSystem == 3) || (((CurveBase) buffer).coordinateSystem == 4))) {
                            scale = tau.getZCoord(0);
                            step = ((CurveBase) buffer).createPoint((tau).x, tau.y);
                            FieldElement s = scale.square();
                            FieldElement z = s.multiply(scale);
                            last = last.scaleX(s).scaleY(z);
                            // The seeded P is stored with the same rescaling, since it is the
                            // first addend.
                            if (present == 0)
                                grown[0] = last;
                        }
                    } else
                        step = tau;
                    for (int i = start; i < ensure; i++) {
                        last = last.add(step);
                        grown[i] = last;
                    }
                }
                ((CurveBase) buffer).normalizeAll(grown, present, ensure - present, scale);
            } else
                grown[0] = (((CodeBlock) sink)).normalize();
            queueA = grown;
        }
        if (queueB == null)
            queueB = new CodeBlock[length];
        else {
            filled = queueB.length;
            if (filled < length) {
                CodeBlock[] grown = new CodeBlock[length];
                System.arraycopy(queueB, 0, grown, 0, queueB.length);
                queueB = grown;
            }
        }
        // queueB holds the negated points, and only positions past its previous length are
        // computed.
        for (int i = filled; i < length; i++)
            queueB[i] = queueA[i].negate();
        update.queueA = queueA;
        update.queueB = queueB;
        update.head = tau;
        // position records the size index actually built, which the reuse test compares against
        // later.
        update.position = index;
        return update;
    }


    /**
     * Packs a 67-byte record: version byte 2, count as a big-endian short (ByteBuffer's default
     * order), then the arrays in sink and buffer. If the two arrays together exceed 64 bytes, put
     * throws BufferOverflowException; if they are shorter, zeros are left at the end. count is cut
     * to 16 bits, so 65537 is written as 1.
     */
    public byte[] toBytes() {
        byte version = (byte) 2;
        short length = (short) count;
        byte[] address = (byte[]) sink;
        byte[] board = (byte[]) buffer;
        return ByteBuffer.allocate(1 + 2 + 32 + 32)
                .put(version)
                .putShort(length)
                .put(address)
                .put(board)
                .array();
    }

    /** The 67-byte public encoding; the same as toBytes. */
    public byte[] getEncoded() {
        return toBytes();
    }

    /**
     * Returns the text as a complete CBOR text string: a major-type-3 head for the UTF-8 byte
     * length, followed by the bytes.
     */
    public byte[] encodeUtf8(final String value) {
        // A char never encodes to fewer than one UTF-8 byte, so a string with more chars than
        // maxBytes can be rejected before encoding.
        if (value.length() > ((CborOptions) sink).maxBytes) {
            Failures.fail(CborError.LIMIT_EXCEEDED, "Text exceeds maxBytes", null);
            return null;
        }
        // REPORT makes an unpaired surrogate raise CharacterCodingException instead of being
        // replaced, which ends in INVALID_UTF8 below.
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            ByteBuffer buffer = encoder.encode(CharBuffer.wrap(value));
            int length = buffer.remaining();
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            try {
                byte[] header = Objects2.encodeHead(3, length);
                // The limit covers head plus payload: with maxBytes 10, ten payload bytes fail,
                // because the head for length 10 adds one byte.
                if (header.length + bytes.length > ((CborOptions) sink).maxBytes)
                    throw new CodecException(CborError.LIMIT_EXCEEDED, "Encoded text exceeds maxBytes", null);
                byte[] encoded = new byte[header.length + bytes.length];
                ByteArrays.copy(0, 12, header, encoded);
                ByteArrays.copy(header.length, 12, bytes, encoded);
                return encoded;
            } finally {
                // Wipe the plain text copy.
                Arrays.fill(bytes, (byte) 0);
            }
        } catch (CharacterCodingException nested) {
            Failures.fail(CborError.INVALID_UTF8, "Kotlin string is not valid Unicode", nested);
            return null;
        }
    }

    /**
     * Checks depth first, so a too-deep item is not counted. Otherwise count grows by one and the
     * check fails once it passes maxItems; maxItems 3 lets the third item through and stops the
     * fourth.
     */
    public void countItem(final int depth) {
        CborOptions limits = (CborOptions) sink;
        if (depth > limits.maxDepth) {
            Failures.fail(CborError.LIMIT_EXCEEDED, "CBOR nesting exceeds maxDepth", null);
            return;
        }
        count++;
        if (count > limits.maxItems)
            Failures.fail(CborError.LIMIT_EXCEEDED, "CBOR item count exceeds maxItems", null);
    }

    /**
     * Decodes the gathered block in sink with the decoder's dynamic table. release runs in
     * finally, so the pending buffer is freed and pendingBlock cleared whether decoding succeeds
     * or throws.
     */
    public EntryList finish() {
        try {
            HeaderDecoder decoder = (HeaderDecoder) buffer;
            HeaderTable decoded = (decoder).table;
            return (decoded).decodeBlock(decoder.dynamicTable, (AbstractByteBuf) sink);
        } finally {
            release();
        }
    }


    public void writeBytes(final byte[] value, final int offset, final int length) {
        ByteArrayOutputStream out = (ByteArrayOutputStream) buffer;
        // Checked without computing offset plus length: 10 bytes, offset 8, length 3 gives 8 > 7,
        // so the range is refused.
        if (offset < 0 || length < 0 || offset > value.length - length) {
            Failures.invalid("Invalid CBOR byte range", null);
            return;
        }
        // The room left is maxBytes minus what the stream already holds.
        if (length > ((CborLimits) sink).maxBytes - out.size()) {
            Failures.invalid("CBOR byte limit exceeded", null);
            return;
        }
        out.write(value, offset, length);
    }

    @Override
    public boolean visit(final Session session) throws HintedException {
        // Binds a cursor to the session, then advances it by count and sets its position to count.
        // A CodedException does not escape: it is added to an ItemContainer in sink, which is
        // created on the first failure with that failure's error. Returns true whenever it
        // completes.
        final int step = count;
        try {
            final BufferCursor cursor = ((SessionBinder) buffer).bind(session);
            cursor.advance(step);
            cursor.setPosition(step);
        } catch (final CodedException failure) {
            ItemContainer deferred = (ItemContainer) sink;
            if (deferred == null) {
                deferred = new ItemContainer(failure.error);
                sink = deferred;
            }
            deferred.items.add(failure);
        }
        return true;
    }

    /**
     * Encodes value recursively into the output stream, counting it through countItem first. Every
     * branch compares the bytes about to be written with maxBytes minus the stream size, so a
     * write happens only if it fits.
     */
    public void writeValue(final CborValue value, final int depth) {
        ByteArrayOutputStream output = (ByteArrayOutputStream) buffer;
        CborOptions limits = (CborOptions) sink;
        countItem(depth);
        if (Objects2.matches(value, CborNull.INSTANCE)) {
            if (1 > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            // 0xf6, 0xf5 and 0xf4 are the one-byte CBOR encodings of null, true and false.
            output.write(0xf6);
            return;
        }
        if (value instanceof CborBoolean) {
            int simple = ((CborBoolean) value).value ? 0xf5 : 0xf4;
            if (1 > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            output.write(simple);
            return;
        }
        if (value instanceof CborInteger || value instanceof CborUnsigned) {
            long entry = value instanceof CborUnsigned ? ((CborUnsigned) value).value : ((CborInteger) value).value;
            // Limits integers to plus or minus 2^53 - 1, the range that IEEE doubles represent
            // exactly.
            if (entry < -9007199254740991L || entry > 9007199254740991L) {
                Failures.fail(CborError.UNSAFE_INTEGER, "Integer is outside the interoperable safe range", null);
                return;
            }
            if (entry >= 0) {
                byte[] encoded = Objects2.encodeHead(0, entry);
                if (encoded.length > limits.maxBytes - output.size()) {
                    Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                    return;
                }
                output.write(encoded, 0, encoded.length);
                return;
            }
            // A negative n is written as major type 1 carrying -1 - n, so -10 carries 9.
            byte[] payload = Objects2.encodeHead(1, -1L - entry);
            if (payload.length > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            output.write(payload, 0, payload.length);
            return;
        }
        if (value instanceof StringValue2 || value instanceof CborText) {
            // encodeUtf8 already adds the head, so only the total length is checked here.
            byte[] encoded = encodeUtf8(value instanceof CborText ? ((CborText) value).value : ((StringValue2) value).value);
            if (encoded.length > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            output.write(encoded, 0, encoded.length);
            return;
        }
        if (value instanceof CborByteString) {
            byte[] payload = ((CborByteString) value).bytes;
            byte[] header = Objects2.encodeHead(2, payload.length);
            // The head and the payload are checked and written in two separate steps.
            if (header.length > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            output.write(header, 0, header.length);
            if (payload.length > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            output.write(payload, 0, payload.length);
            return;
        }
        if (value instanceof CborArray) {
            List<CborValue> items = ((CborArray) value).items;
            // Long arithmetic keeps maxItems - count from overflowing; each child is counted again
            // by its own writeValue call at depth + 1.
            if (items.size() > (long) limits.maxItems - count) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "CBOR container exceeds maxItems", null);
                return;
            }
            byte[] header = Objects2.encodeHead(4, items.size());
            if (header.length > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            output.write(header, 0, header.length);
            for (CborValue item : items)
                writeValue(item, depth + 1);
            return;
        }
        if (value instanceof CborMap) {
            List<CborMapEntry> entries = ((CborMap) value).entries;
            // Each entry stands for a key and a value, hence two items; countItem below counts the
            // keys, and the recursive call counts the values.
            if (entries.size() * 2L > (long) limits.maxItems - count) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "CBOR container exceeds maxItems", null);
                return;
            }
            List<EncodedEntry> encoded = new ArrayList<>(Iterables.sizeOrDefault(entries));
            for (CborMapEntry entry : entries) {
                countItem(depth + 1);
                // Keys are encoded up front, so sorting and the duplicate check work on the exact
                // bytes that will be written.
                encoded.add(new EncodedEntry(encodeUtf8(entry.key.value), entry.value));
            }
            // Keys are written in the order of their encoded bytes.
            List<EncodedEntry> sorted = ListUtil.sortedCopy(encoded, new KeyOrder(1));
            // After sorting, equal keys sit next to each other, so comparing neighbours finds any
            // duplicate.
            for (int i = 1; i < sorted.size(); i++) {
                if (Arrays.equals(sorted.get(i - 1).bytes, sorted.get(i).bytes)) {
                    Failures.fail(CborError.DUPLICATE_MAP_KEY, "CBOR map contains a duplicate text key", null);
                    return;
                }
            }
            // The map head carries the number of pairs, not the number of items.
            byte[] header = Objects2.encodeHead(5, sorted.size());
            if (header.length > limits.maxBytes - output.size()) {
                Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                return;
            }
            output.write(header, 0, header.length);
            for (EncodedEntry entry : sorted) {
                if (entry.bytes.length > limits.maxBytes - output.size()) {
                    Failures.fail(CborError.LIMIT_EXCEEDED, "Encoded CBOR exceeds maxBytes", null);
                    return;
                }
                output.write(entry.bytes, 0, entry.bytes.length);
                writeValue(entry.value, depth + 1);
            }
            return;
        }
        // Any other value type ends in Failures.noMatch.
        Failures.noMatch();
    }

    @Override
    public String toString() {
        // Style 8 prints a fixed label instead of the default identity string.
        return switch (style) {
            case 8 -> "MeetingRendezvous(REDACTED)";
            default -> super.toString();
        };
    }

    /**
     * Header-decoding role: sink starts null and count 0, which is what decodeField expects for
     * the first fragment.
     */
    public CborEncoder(final HeaderDecoder decoder) {
        style = 2;
        buffer = decoder;
    }

    /** The canonical encoding of one value under the default limits. */
    public static byte[] encode(CborValue value) {
        return CborCodec.encode(value, null);
    }

    /**
     * CBOR value role: sink holds the limits, and buffer holds a fresh output stream for
     * writeValue.
     */
    public CborEncoder(final CborOptions limits) {
        style = 4;
        sink = limits;
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Raw byte role for writeBytes, which reads its limits as CborLimits.
     */
    public CborEncoder(final CborLimits limits) {
        style = 5;
        sink = limits;
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Session role: count is the step that visit moves each cursor by.
     */
    public CborEncoder(final SessionBinder binder, final int indent) {
        style = 3;
        buffer = binder;
        count = indent;
    }

    /**
     * count holds the digest's output size.
     */
    public CborEncoder(final Digest digest) {
        style = 7;
        sink = digest;
        count = digest.digestSize();
    }

    /**
     * The caller picks the style; the remaining arguments go to count, sink and buffer in that
     * order.
     */
    public CborEncoder(int ratchetBytes, Object phase, Object pending, int origin) {
        style = origin;
        count = ratchetBytes;
        sink = phase;
        buffer = pending;
    }

    /**
     * rng goes to sink, backend to buffer and zone to count.
     */
    public CborEncoder(Object rng, Object backend, int zone, int style) {
        this.style = style;
        sink = rng;
        buffer = backend;
        count = zone;
    }
}
