/*
 * Precomputes a SHA-256 midstate for a CBOR-style message made of a fixed prefix, a three-element
 * array header, the ticket and the session id. The constructor validates and encodes the inputs,
 * runs compressBlock on each full 64-byte block into state, keeps the leftover bytes in buffer and
 * zeroes the message. close wipes buffer and every int array once; later calls do nothing.
 */
package unnamed;

import java.util.Arrays;

/*
 * SHA-256 state over a fixed ticket/session message: every complete 64-byte block is compressed up
 * front and the remaining tail bytes are kept in a buffer.
 */
public final class Sha256Hasher implements AutoCloseable {
    /**
     * The standard SHA-256 initial hash words H0..H7, copied into state before the first block.
     */
    public static final int[] INITIAL_HASH;

    // SHA-256 round constants.
    public static final int[] ROUND_CONSTANTS;

    static {
        // These are stored as long because several exceed Integer.MAX_VALUE. The int cast keeps
        // the low 32 bits, so 3144134277 becomes 3144134277 − 4294967296 = −1150833019, which has
        // the same bit pattern.
        long[] initialWords = {1779033703L, 3144134277L, 1013904242L, 2773480762L, 1359893119L, 2600822924L, 528734635L,
                1541459225L};
        int[] initial = new int[8];
        for (int index = 0; index < 8; index++) {
            initial[index] = (int) initialWords[index];
        }
        INITIAL_HASH = initial;

        long[] roundWords = {1116352408L, 1899447441L, 3049323471L, 3921009573L, 961987163L, 1508970993L, 2453635748L,
                2870763221L, 3624381080L, 310598401L, 607225278L, 1426881987L, 1925078388L, 2162078206L, 2614888103L,
                3248222580L, 3835390401L, 4022224774L, 264347078L, 604807628L, 770255983L, 1249150122L, 1555081692L,
                1996064986L, 2554220882L, 2821834349L, 2952996808L, 3210313671L, 3336571891L, 3584528711L, 113926993L,
                338241895L, 666307205L, 773529912L, 1294757372L, 1396182291L, 1695183700L, 1986661051L, 2177026350L,
                2456956037L, 2730485921L, 2820302411L, 3259730800L, 3345764771L, 3516065817L, 3600352804L, 4094571909L,
                275423344L, 430227734L, 506948616L, 659060556L, 883997877L, 958139571L, 1322822218L, 1537002063L,
                1747873779L, 1955562222L, 2024104815L, 2227730452L, 2361852424L, 2428436474L, 2756734187L, 3204031479L,
                3329325298L};
        int[] rounds = new int[64];
        for (int index = 0; index < 64; index++) {
            // The same long-to-int narrowing, which keeps each constant's 32-bit pattern.
            rounds[index] = (int) roundWords[index];
        }
        ROUND_CONSTANTS = rounds;
    }

    /**
     * Two blocks wide; after construction it holds the leftover tail bytes, at most 63 of them.
     */
    public final byte[] buffer = new byte[128];
    public final int[] state = new int[8];
    public final int[] scratch = new int[8];
    /**
     * Message schedule of 64 words, rebuilt by every compressBlock call.
     */
    public final int[] schedule = new int[64];
    /**
     * Bytes after the last complete block, from 0 to 63; a 150-byte message compresses 128 bytes
     * and leaves 22.
     */
    public final int tailLength;
    /**
     * Full length of the encoded message.
     */
    public final int paddedLength;
    /**
     * Set by the first close, so any later close returns at once.
     */
    public boolean closed;

    /*
     * Encodes the prefix followed by a three-element array header, the ticket and the session id,
     * each with a byte-string length header, then compresses all complete blocks of that message.
     */
    public Sha256Hasher(byte[] ticket, byte[] sessionId) {
        // Accepted ticket lengths are 1 through 256 inclusive.
        if (ticket.length < 1 || ticket.length >= 257) {
            ErrorReporter.throwIllegalArgument("ticket must be 1..256 bytes");
            throw null;
        }
        if (sessionId.length != 16) {
            ErrorReporter.throwIllegalArgument("sessionId must be 16 bytes");
            throw null;
        }

        byte[] ticketHeader;
        // A length under 24 fits in the header byte itself, up to 255 takes one extra length byte,
        // and 256 takes two, giving 0x59 0x01 0x00. For example, a 10-byte ticket gives {0x4A} and
        // a 30-byte ticket gives {0x58, 30}.
        if (ticket.length < 24) {
            ticketHeader = new byte[]{(byte) (0x40 | ticket.length)};
        } else if (ticket.length <= 255) {
            ticketHeader = new byte[]{0x58, (byte) ticket.length};
        } else {
            ticketHeader = new byte[]{0x59, (byte) (ticket.length >>> 8), (byte) ticket.length};
        }

        byte[] prefix = ProtocolFrames.EMPTY_BYTES;
        // With a 30-byte ticket the length is prefix length + 1 + 2 + 30 + 1 + 16, which is prefix
        // length + 50.
        byte[] message = new byte[prefix.length + 1 + ticketHeader.length + ticket.length + 1 + sessionId.length];
        ByteArrays.copyInto(0, 14, prefix, message);
        int cursor = prefix.length + 1;
        // The array header sits immediately after the prefix.
        message[cursor - 1] = (byte) 0x83;
        ByteArrays.copyInto(cursor, 12, ticketHeader, message);
        cursor += ticketHeader.length;
        ByteArrays.copyInto(cursor, 12, ticket, message);
        cursor += ticket.length;
        // Reserves one byte for the session-id header, written at cursor − 1, so the id itself
        // starts at cursor.
        cursor++;
        message[cursor - 1] = (byte) (0x40 | sessionId.length);
        ByteArrays.copyInto(cursor, 12, sessionId, message);
        // Confirms that the pieces filled the message exactly, up to its last byte.
        if (cursor + sessionId.length != message.length) {
            ThrowHelpers.throwIllegalState("Check failed.");
            throw null;
        }

        paddedLength = message.length;
        // Rounds down to a multiple of 64: 150 gives 128, while 63 gives 0, so no block is
        // compressed here.
        int bulkLimit = paddedLength / 64 * 64;
        tailLength = paddedLength - bulkLimit;
        // The copy has to come first because compressBlock adds into state rather than overwriting
        // it.
        System.arraycopy(INITIAL_HASH, 0, state, 0, 8);

        for (int offset = 0; offset < bulkLimit; offset += 64) {
            compressBlock(offset, message, state);
        }

        // Keep the incomplete final block, then wipe the encoded message.
        ByteArrays.copyInto(0, bulkLimit, paddedLength, message, buffer);
        // Only the local message is wiped; buffer keeps its own copy of the tail.
        Arrays.fill(message, 0, paddedLength, (byte) 0);
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        closed = true;

        // Scrub the kept tail and all digest state.
        Arrays.fill(buffer, 0, buffer.length, (byte) 0);
        Arrays.fill(state, 0, state.length, 0);
        Arrays.fill(scratch, 0, scratch.length, 0);
        Arrays.fill(schedule, 0, schedule.length, 0);
    }

    // One SHA-256 compression of the 64-byte block at offset into the given state.
    public final void compressBlock(int offset, byte[] block, int[] state) {
        for (int word = 0; word < 16; word++) {
            int at = offset + (word << 2);
            // Reads big-endian. The first byte needs no mask because its sign-extended bits are
            // shifted out past bit 31; the other three are masked so that sign extension cannot
            // set high bits.
            schedule[word] = ((block[at] << 24) | ((block[at + 1] & 0xFF) << 16) | ((block[at + 2] & 0xFF) << 8) | (block[at + 3] & 0xFF));
        }

        for (int word = 16; word < schedule.length; word++) {
            int left = schedule[word - 15];
            int right = schedule[word - 2];
            // Words 16..63 mix four earlier words through the small sigma functions, and int
            // overflow wraps, giving addition modulo 2^32.
            schedule[word] = schedule[word - 16]
                    + (Integer.rotateRight(left, 7) ^ Integer.rotateRight(left, 18) ^ (left >>> 3))
                    + schedule[word - 7]
                    + (Integer.rotateRight(right, 17) ^ Integer.rotateRight(right, 19) ^ (right >>> 10));
        }

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int e = state[4];
        int f = state[5];
        int g = state[6];
        int h = state[7];

        for (int index = 0; index < 64; index++) {
            int choice = (e & f) ^ (~e & g);
            int majority = (a & b) ^ (a & c) ^ (b & c);
            int sigma1 = Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25);
            int sigma0 = Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22);
            // Ch, Maj, the big sigmas, the round constant and the schedule word form two
            // temporaries; the eight working variables then shift down one place per round.
            int temp1 = h + sigma1 + choice + ROUND_CONSTANTS[index] + schedule[index];
            int temp2 = sigma0 + majority;
            h = g;
            g = f;
            f = e;
            e = d + temp1;
            d = c;
            c = b;
            b = a;
            a = temp1 + temp2;
        }

        // Feed-forward: the block's result is added to the incoming state, not stored over it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        state[5] += f;
        state[6] += g;
        state[7] += h;
    }

    @Override
    public final String toString() {
        // Returns a fixed string whatever the state, so buffer and state never appear in string
        // output.
        return "RelayPowSearch(REDACTED)";
    }
}
