/*
 * Keeps private copies of four 32-byte secrets, lets callers use them through deriveMaterial or
 * applyTo, and wipes the copies once on close. All three methods share the object's lock, so close
 * cannot interleave with either use, and both uses throw IllegalStateException after close.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class NoticeKeyBinding implements AutoCloseable {
    public final ArrayList<byte[]> secrets;
    public boolean closed;

    public NoticeKeyBinding(byte[] soleValue, byte[] secret, byte[] authValue,
            byte[] value) {
        // getClass() throws NullPointerException on null, so every argument is required before the
        // length checks run.
        soleValue.getClass();
        secret.getClass();
        authValue.getClass();
        value.getClass();
        List<byte[]> sources = Lists.listOf(new byte[][]{soleValue, secret, authValue,
            value});
        if (!sources.isEmpty()) {
            Iterator<byte[]> iterator = sources.iterator();
            while (iterator.hasNext()) {
                // Each input must be exactly 32 bytes, which lets it fill a fixed slot in
                // deriveMaterial.
                if (iterator.next().length != 32) {
                    ErrorReporter.report("Failed requirement.");
                    throw null;
                }
            }
        }

        ArrayList<byte[]> copies = new ArrayList<>(
                CollectionUtil.sizeOrDefault(sources));
        for (byte[] s : sources) {
            // Stored copies mean that wiping on close leaves the caller's arrays untouched.
            copies.add(Arrays.copyOf(s, s.length));
        }

        this.secrets = copies;
    }

    @Override
    public final synchronized void close() {
        if (!closed) {
            closed = true;
            for (byte[] s : secrets) ByteArrays.wipe(s);
        }
    }

    public final synchronized byte[] deriveMaterial() {
        if (closed) {
            throw new IllegalStateException("Check failed.");
        }
        // Four slots of 32 bytes give 128 bytes; the third secret starts at offset 64.
        byte[] combined = new byte[32 * 4];
        int index = 0;
        for (byte[] s : secrets) {
            int next = index + 1;
            if (index < 0) {
                Lists.throwIndexOverflow();
                throw null;
            }
            // Each 32-byte secret occupies its own slot in the combined buffer.
            ByteArrays.mixInto(index * 32, 12, s, combined);
            index = next;
        }

        return combined;
    }

    public final synchronized Object applyTo(Processor fn) {
        if (closed) {
            throw new IllegalStateException("Check failed.");
        }
        // The processor gets the binding's own stored arrays in constructor order, not fresh
        // copies.
        return fn.process(secrets.get(0), secrets.get(1),
                secrets.get(2), secrets.get(3));
    }

    @Override
    public final String toString() {
        return "TableEntryNoticeBinding(REDACTED)";
    }
}
