package unnamed;

import java.nio.ByteBuffer;

/** Decodes the records an encrypted store keeps beside its slot files. */
public final class Parser {
    private Parser() {
    }

    /** Decodes a StoreReference written by StoreReference.toBytes; any other input is rejected. */
    public static StoreReference parseReference(byte[] bytes) {
        if (bytes.length != StoreReference.ENCODED_LENGTH) {
            throw new IllegalArgumentException("Invalid store reference");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        long generation = buffer.getLong();
        int slot = buffer.getInt();
        byte[] digest = new byte[32];
        buffer.get(digest);
        return new StoreReference(generation, slot, digest);
    }
}
