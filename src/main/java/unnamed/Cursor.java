package unnamed;

import java.util.Arrays;

/**
 * The 32-byte hash address of the hash-based (SPHINCS+) signatures: layer at 0, tree at 4..16
 * (a long at 8), type at 16, key pair at 20, tree height or chain at 24, tree index or hash at 28,
 * all big-endian. Setting the type clears the three words after it.
 */
public final class Cursor {
    public final byte[] bytes = new byte[32];

    public Cursor() {
    }

    public Cursor(Cursor other) {
        System.arraycopy(other.bytes, 0, this.bytes, 0, 32);
    }

    public final void setLayerAddress(int layer) {
        putInt(layer, 0);
    }

    public final void setTreeAddress(long tree) {
        putInt(0, 4);
        putInt((int) (tree >>> 32), 8);
        putInt((int) tree, 12);
    }

    public final void setType(int type) {
        putInt(type, 16);
        Arrays.fill(this.bytes, 20, 32, (byte) 0);
    }

    public final void setKeyPairAddress(int keyPair) {
        putInt(keyPair, 20);
    }

    public final int getKeyPairAddress() {
        return ((this.bytes[20] & 0xff) << 24) | ((this.bytes[21] & 0xff) << 16)
                | ((this.bytes[22] & 0xff) << 8) | (this.bytes[23] & 0xff);
    }

    public final void setTreeHeight(int height) {
        putInt(height, 24);
    }

    public final void setTreeIndex(int index) {
        putInt(index, 28);
    }

    private void putInt(int value, int offset) {
        this.bytes[offset] = (byte) (value >>> 24);
        this.bytes[offset + 1] = (byte) (value >>> 16);
        this.bytes[offset + 2] = (byte) (value >>> 8);
        this.bytes[offset + 3] = (byte) value;
    }
}
