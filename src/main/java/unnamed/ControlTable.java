package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public abstract class ControlTable {

    public static final byte[] magic = "DRARANEX-CONTROL-TABLE/2\u0000".getBytes(KotlinCharsets.b);
    // kind (1) + four 32-byte digests + sequence (8) + result length (4)
    public static final int headerLength = magic.length + 1 + 32 + 32 + 32 + 32 + 8 + 4;
    public static final int maxBodySize = 300 * 1024 - headerLength;
    public static final String zeroHash = StringRepeat.b0(64, "0");

    public static final byte[] framingMagic = new byte[]{'\u0000', 'C', 'T', '3'};
    // framing magic + kind (1) + prefix (8) + sequence (8)
    public static final int maxRequestLength = 300 * 1024 - framingMagic.length - 1 - 8 - 8;

    public static final String readString32(ByteBuffer buffer) {
        byte[] bytes = new byte[32];
        buffer.get(bytes);
        try {
            return ByteArrays.joinToString(bytes, new Digester(20));
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    public static boolean hasMagic(byte[] encoded) {
        byte[] magic = ControlTable.magic;
        if (encoded.length >= magic.length) {
            IndexRangeIterator iterator = (IndexRangeIterator) ByteArrays.indices(magic).iterator();
            int index;
            do {
                if (!iterator.hasMore) {
                    return true;
                }
                index = iterator.nextInt();
            } while (encoded[index] == magic[index]);
            return false;
        }
        return false;
    }

    public static boolean hasFramingMagic(byte[] encoded) {
        byte[] framingMagic = ControlTable.framingMagic;
        if (encoded.length >= framingMagic.length) {
            IndexRangeIterator iterator = (IndexRangeIterator) ByteArrays.indices(framingMagic).iterator();
            int index;
            do {
                if (!iterator.hasMore) {
                    return true;
                }
                index = iterator.nextInt();
            } while (encoded[index] == framingMagic[index]);
            return false;
        }
        return false;
    }

    public static ControlTableFrame readTableV2(final byte[] encoded) {
        if (hasMagic(encoded)) {
            int length = encoded.length;
            if (headerLength <= length && length <= 300 * 1024) {
                final ByteBuffer buffer = ByteBuffer.wrap(encoded);
                ((Buffer) buffer).position(magic.length);
                final int kindCode = buffer.get() & 0xff;
                // the kind code must match exactly one kind
                ControlKind controlKind = null;
                boolean found = false;
                IndexedListIterator kinds = new IndexedListIterator(0, ControlKind.all);
                while (kinds.hasNext()) {
                    ControlKind candidate = (ControlKind) kinds.next();
                    if (candidate.code != kindCode) {
                        continue;
                    }
                    if (found) {
                        controlKind = null;
                        break;
                    }
                    found = true;
                    controlKind = candidate;
                }
                if (controlKind != null) {
                    final String object_ = readString32(buffer);
                    final String control = readString32(buffer);
                    final String actor = readString32(buffer);
                    final String route = readString32(buffer);
                    final long resultSequence = buffer.getLong();
                    final int resultLength = buffer.getInt();
                    if (resultLength >= 0 && resultLength == buffer.remaining()) {
                        final byte[] result = new byte[resultLength];
                        buffer.get(result);
                        final ControlTableFrame table2 = new ControlTableFrame(controlKind, object_, control, actor, route, resultSequence, result);
                        try {
                            checkTable2(table2);
                            return table2;
                        } catch (final Throwable t) {
                            table2.close();
                            throw t;
                        }
                    }
                    ErrorReporter.fail("Failed requirement.");
                    return null;
                }
                ThrowHelpers.throwIllegalState("CONTROL table kind");
                return null;
            }
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    public static ControlPayload readTableV3(final byte[] encoded) {
        if (hasFramingMagic(encoded)) {
            int length = encoded.length;
            if (22 <= length && length <= 300 * 1024) {
                final ByteBuffer buffer = ByteBuffer.wrap(encoded);
                ((Buffer) buffer).position(framingMagic.length);
                final int kindCode = buffer.get() & 0xff;
                // the kind code must match exactly one kind
                ControlKind controlKind = null;
                boolean found = false;
                IndexedListIterator kinds = new IndexedListIterator(0, ControlKind.all);
                while (kinds.hasNext()) {
                    ControlKind candidate = (ControlKind) kinds.next();
                    if (candidate.code != kindCode) {
                        continue;
                    }
                    if (found) {
                        controlKind = null;
                        break;
                    }
                    found = true;
                    controlKind = candidate;
                }
                if (controlKind != null) {
                    final byte[] prefix = new byte[8];
                    buffer.get(prefix);
                    final long sequence = buffer.getLong();
                    final int payloadLength = buffer.remaining();
                    final byte[] payload = new byte[payloadLength];
                    buffer.get(payload);
                    final ControlPayload table3 = new ControlPayload(controlKind, prefix, sequence, payload);
                    try {
                        checkTable3(controlKind, 8, sequence, payloadLength);
                        return table3;
                    } catch (final Throwable t) {
                        table3.close();
                        throw t;
                    }
                }
                ErrorReporter.fail("CONTROL-TABLE/3 kind");
                return null;
            }
        }
        ErrorReporter.fail("CONTROL-TABLE/3 framing");
        return null;
    }

    public static void checkTable2(ControlTableFrame table) {
        String object_ = table.object_;
        long sequence = table.sequence;
        byte[] result = table.result;
        String control = table.control;
        String actor = table.actor;
        String route = table.route;
        List<String> digests = ListHelpers.listOf(new String[]{object_, control, actor, route});
        for (String digest : digests) {
            if (!HashUtil.matchesPattern("[0-9a-f]{64}", digest, digest)) {
                ErrorReporter.fail("Failed requirement.");
                return;
            }
        }
        if (!Objects2.equal(object_, zeroHash) && !control.equals(zeroHash) && !Objects2.equal(actor, zeroHash)) {
            if (result.length <= maxBodySize) {
                switch (table.owner.ordinal()) {
                    case 0:
                        if (Objects2.equal(route, zeroHash) && sequence == 0L && result.length == 0) {
                            return;
                        }
                        ErrorReporter.fail("Failed requirement.");
                        return;
                    case 1:
                    case 4:
                        if (!Objects2.equal(route, zeroHash) && sequence == 0L && result.length == 0) {
                            return;
                        }
                        ErrorReporter.fail("Failed requirement.");
                        return;
                    case 2:
                    case 3:
                        ErrorReporter.fail("CONTROL-TABLE/2 carries no table RPC");
                        return;
                    case 5:
                    case 6:
                    case 7:
                        if (!Objects2.equal(route, zeroHash) && sequence > 0L && result.length == 68) {
                            return;
                        }
                        ErrorReporter.fail("Failed requirement.");
                        return;
                    default:
                        ThrowHelpers.unreachable();
                        return;
                }
            }
            ErrorReporter.fail("Failed requirement.");
            return;
        }
        ErrorReporter.fail("Failed requirement.");
    }

    public static void checkTable3(final ControlKind controlKind, final int prefixLength, final long sequence, final int payloadLength) {
        if (controlKind != ControlKind.REQUEST && controlKind != ControlKind.RESPONSE) {
            ErrorReporter.fail("CONTROL-TABLE/3 kind");
            return;
        }
        if (prefixLength == 8 && sequence > 0L && 1 <= payloadLength && payloadLength <= maxRequestLength) {
            return;
        }
        ErrorReporter.fail("CONTROL-TABLE/3 framing");
    }
}
