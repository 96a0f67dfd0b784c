/*
 * Holds one of four unrelated roles, chosen by the constructor through kind, reusing the same
 * untyped fields for each. Kind 0 is a message read by parse: a version, 32 fixed bytes, bounded
 * bytes, an integer and a table. Kind 1 tracks a NodeStore's active streams: markActive and remove
 * keep the active set and notify listeners. Its number counts walks in progress, so activateStream
 * queues work in payload until release brings the count to zero. Kind 2 is a validated endpoint
 * record that write serializes, and deriveKey reads the fields as MAC, password, salt, iteration
 * count and scratch buffer.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class NotificationReceiveEndpoint {
    // Selects the role this instance plays; each constructor sets its own value.
    public final int kind;
    /**
     * What a field holds depends on kind; number, for example, is the code in kind 0, the walk
     * depth in kind 1 and the port in kind 2.
     */
    public Object primary;
    public Object container;
    public Object payload;
    public Serializable secondary;
    public int number;
    public static final byte[] KEY_BYTES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public final String toString() {
        switch (this.kind) {
            // Kind 2 prints a fixed label, so its address, host and keys never appear in the
            // string.
            case 2:
                return "NotificationReceiveEndpoint(PUBLIC)";
            default:
                return super.toString();
        }
    }

    public NotificationReceiveEndpoint() {
        this.kind = 3;
    }

    public NotificationReceiveEndpoint(SuiteNames version, byte[] fixedBytes, byte[] boundedBytes, int code, Hashtable table) {
        this.kind = 0;
        this.primary = version;
        this.payload = fixedBytes;
        this.secondary = boundedBytes;
        this.number = code;
        this.container = table;
    }

    public NotificationReceiveEndpoint(NodeStore nodeStore, ArrayList listeners) {
        this.kind = 1;
        this.container = nodeStore;
        this.payload = new ArrayDeque(4);
        this.secondary = new LinkedHashSet();
        this.primary = listeners;
    }

    public NotificationReceiveEndpoint(int port, String address, String host, ArrayList keys, byte[] data) {
        this.kind = 2;
        this.primary = address;
        this.number = port;
        this.secondary = host;
        // Keys and data are copied, so later changes to the caller's arrays cannot alter a record
        // that has passed validation.
        ArrayList copies = new ArrayList(CollectionUtil.sizeOrDefault(keys));
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            byte[] key = (byte[]) keyIterator.next();
            copies.add(Arrays.copyOf(key, key.length));
        }
        this.container = copies;
        this.payload = Arrays.copyOf(data, data.length);
        String addressText = (String) this.primary;
        int length = addressText.length();
        // Checks run in order, and the first one to fail ends in ErrorReporter.fail with "Failed
        // requirement.": address of 1 to 39 characters passing the hex, colon and dot pattern;
        // port 1 to 65535; host of 1 to 253 characters passing its pattern; one or two keys; each
        // key 32 bytes and not all zero; two keys distinct; data at most 4096 bytes.
        if (1 <= length && length < 40 && HashUtil.matches("[0-9a-fA-F:.]+", addressText)) {
            int portValue = this.number;
            if (1 <= portValue && portValue < 65536) {
                String hostText = (String) this.secondary;
                int hostLength = hostText.length();
                if (1 <= hostLength && hostLength < 254 && HashUtil.matches("[A-Za-z0-9.-]+", hostText)) {
                    int size = copies.size();
                    if (1 <= size && size < 3) {
                        if (!copies.isEmpty()) {
                            Iterator copyIterator = copies.iterator();
                            while (copyIterator.hasNext()) {
                                byte[] key = (byte[]) copyIterator.next();
                                boolean nonZero = false;
                                // A key passes only if it has exactly 32 bytes with at least one
                                // non-zero; the scan stops at the first non-zero byte.
                                if (key.length == 32) {
                                    int index = 0;
                                    while (true) {
                                        if (index >= 32) {
                                            break;
                                        } else if (key[index] != 0) {
                                            nonZero = true;
                                            break;
                                        } else {
                                            index++;
                                        }
                                    }
                                    if (!nonZero) {
                                        ErrorReporter.fail("Failed requirement.");
                                        throw null;
                                    }
                                } else {
                                    ErrorReporter.fail("Failed requirement.");
                                    throw null;
                                }
                            }
                        }
                        // With one key this goes straight to the data size check; with two
                        // identical keys Arrays.equals is true and construction fails.
                        if (((ArrayList) this.container).size() != 2 || !Arrays.equals((byte[]) ((ArrayList) this.container).get(0), (byte[]) ((ArrayList) this.container).get(1))) {
                            if (((byte[]) this.payload).length > 4096) {
                                ErrorReporter.fail("Failed requirement.");
                                throw null;
                            }
                            return;
                        }
                        ErrorReporter.fail("Failed requirement.");
                        throw null;
                    }
                    ErrorReporter.fail("Failed requirement.");
                    throw null;
                }
            }
        }
        ErrorReporter.fail("Failed requirement.");
        throw null;
    }

    public static NotificationReceiveEndpoint parse(AccessContext input) throws IOException {
        byte[] shared = TlsEncoding.SHARED_BYTES;
        // Two bytes form the version; a negative second read is treated as end of input.
        int read = input.read();
        int read2 = input.read();
        if (read2 >= 0) {
            SuiteNames version = SuiteNames.of(read, read2);
            byte[] fixedBytes = TlsEncoding.readFixed(32, input);
            byte[] boundedBytes = TlsEncoding.readBounded(32, input);
            int code = TlsEncoding.readInt(input);
            // The byte after the integer must be zero before the table is read; any other value is
            // rejected with a TLS alert.
            if (TlsEncoding.readByte(input) == 0) {
                return new NotificationReceiveEndpoint(version, fixedBytes, boundedBytes, code, Connection.readTable(input));
            }
            throw new TlsAlertException((short) 47, null, null);
        }
        throw new EOFException();
    }

    public final void markActive(AbstractStream stream) {
        ArrayList listeners = (ArrayList) this.primary;
        // LinkedHashSet.add returns false for a stream already active, so the owner's count rises
        // and onActive fires only once per activation.
        if (((LinkedHashSet) this.secondary).add(stream)) {
            stream.owner().activeStreams++;
            int i = 0;
            // A throwing listener is logged and the loop goes on, so the remaining listeners are
            // still told.
            while (i < listeners.size()) {
                try {
                    ((EventHandler) listeners.get(i)).onActive(stream);
                } catch (Throwable error) {
                    NodeStore.logger.error("Caught Throwable from listener onStreamActive.", error);
                }
                i++;
            }
        }
    }

    public final void remove(AbstractStream stream, Iterator iterator) {
        NodeStore nodeStore = (NodeStore) this.container;
        CountedMap streams = nodeStore.streams;
        ArrayList listeners = nodeStore.listeners;
        // The active count and onClosed change only if the stream was still in the active set.
        if (((LinkedHashSet) this.secondary).remove(stream)) {
            stream.owner().activeStreams--;
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((EventHandler) listeners.get(i)).onClosed(stream);
                } catch (Throwable error) {
                    NodeStore.logger.error("Caught Throwable from listener onStreamClosed.", error);
                }
            }
        }
        // A caller walking the stream map passes its iterator so the entry is removed through it;
        // without one, an id missing from the map ends the call before onRemoved.
        if (iterator != null) {
            iterator.remove();
        } else if (streams.remove(stream.id) == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((EventHandler) listeners.get(i)).onRemoved(stream);
            } catch (Throwable error) {
                NodeStore.logger.error("Caught Throwable from listener onStreamRemoved.", error);
            }
        }
        Completion completion = nodeStore.completion;
        // A pending completion is completed once the map is down to one entry.
        if (completion != null && streams.size == 1) {
            completion.complete(null);
        }
    }

    /**
     * Makes the stream one of the connection's open streams and tells the listeners it was added;
     * while the active streams are being walked this waits until the walk ends.
     */
    public final void activateStream(NodeIndex stream) {
        if (this.number > 0) {
            ((ArrayDeque) this.payload).add(new ActionBinding(this, stream));
            return;
        }
        NodeStore nodeStore = (NodeStore) this.container;
        nodeStore.sessions.put((int) stream.id, stream);
        ArrayList listeners = (ArrayList) this.primary;
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((EventHandler) listeners.get(i)).onFrame(stream);
            } catch (Throwable error) {
                NodeStore.logger.error("Caught Throwable from listener onStreamAdded.", error);
            }
        }
    }

    public final void release() {
        // Each walk ends with one release; at depth zero the deferred actions run in the order
        // queued, each failure logged so the rest still run.
        int i = this.number - 1;
        this.number = i;
        if (i == 0) {
            while (true) {
                ArrayDeque pending = (ArrayDeque) this.payload;
                if (!pending.isEmpty()) {
                    StreamEvent action = (StreamEvent) pending.poll();
                    try {
                        action.perform();
                    } catch (Throwable error) {
                        NodeStore.logger.error("Caught Throwable while processing pending ActiveStreams$Event.", error);
                    }
                } else {
                    return;
                }
            }
        }
    }

    // Derives 64 bytes from iterated MAC blocks over the salt and a big-endian block counter.
    public final org.bouncycastle.crypto.params.KeyParameter deriveKey() {
        byte[] password = (byte[]) this.payload;
        HmacDrbg mac = (HmacDrbg) this.primary;
        int blockSize = mac.macSize;
        // Blocks needed to cover 64 bytes, rounded up: a 32-byte MAC gives (32+63)/32 = 2 blocks,
        // and a 20-byte MAC gives 83/20 = 4 blocks, 80 bytes later cut to 64.
        int blocks = (blockSize + 63) / blockSize;
        byte[] counter = new byte[4];
        byte[] output = new byte[(blocks * blockSize)];
        mac.init(password);
        int offset = 0;
        int block = 1;
        while (block <= blocks) {
            // Big-endian increment with carry, so the first block uses counter 1 and 00 00 00 FF
            // becomes 00 00 01 00.
            int position = 3;
            while (true) {
                int next = counter[position] + 1;
                counter[position] = (byte) next;
                if (next != 0) {
                    break;
                }
                position--;
            }
            byte[] salt = (byte[]) this.secondary;
            int iterations = this.number;
            byte[] state = (byte[]) this.container;
            // A zero iteration count reports an error and returns null instead of a key.
            if (iterations == 0) {
                ErrorReporter.fail("iteration count must be at least 1.");
                return null;
            }
            if (salt != null) {
                mac.update(salt, 0, salt.length);
            }
            mac.update(counter, 0, 4);
            // The first round MACs the salt and counter into state, which seeds this block of
            // output; state must hold exactly macSize bytes.
            mac.finish(0, state);
            System.arraycopy(state, 0, output, offset, state.length);
            // Each later round MACs the previous round's result and XORs it into the block.
            for (int round = 1; round < iterations; round++) {
                mac.update(state, 0, state.length);
                mac.finish(0, state);
                for (int j = 0; j != state.length; j++) {
                    output[offset + j] = (byte) (output[offset + j] ^ state[j]);
                }
            }
            offset += blockSize;
            block++;
        }
        return new org.bouncycastle.crypto.params.KeyParameter(output, 0, 64);
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // Layout: length-prefixed UTF address, 16-bit port, UTF host, one-byte key count, raw keys
        // with no per-key length, then a 16-bit data length and the data.
        byte[] data = (byte[]) this.payload;
        dataOutputStream.writeUTF((String) this.primary);
        dataOutputStream.writeShort(this.number);
        dataOutputStream.writeUTF((String) this.secondary);
        ArrayList keys = (ArrayList) this.container;
        dataOutputStream.writeByte(keys.size());
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            dataOutputStream.write((byte[]) keyIterator.next());
        }
        dataOutputStream.writeShort(data.length);
        dataOutputStream.write(data);
    }
}
