/*
 * Pairs a byte array with a Task and compares and hashes the array by its contents rather than its
 * identity. cachedPayload is volatile and left out of equals, hashCode and toString, so filling it
 * in later does not change equality.
 */
package unnamed;

import java.util.Arrays;

public final class StreamChunk {
    public final byte[] bytes;
    public volatile MultiTask cachedPayload;
    public final Task allowed;

    public StreamChunk(Task task, byte[] bArr) {
        // The array is stored as given, so changing it later changes equals and hashCode.
        this.bytes = bArr;
        this.allowed = task;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof StreamChunk) {
                StreamChunk other = (StreamChunk) obj;
                return Arrays.equals(this.bytes, other.bytes) && this.allowed.equals(other.allowed);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.allowed.hashCode() + (Arrays.hashCode(this.bytes) * 31);
    }

    public final String toString() {
        return "StreamChunk(bytes=" + Arrays.toString(this.bytes) + ", allowed=" + this.allowed + ')';
    }
}
