package unnamed;

/**
 * A decompiled lambda without captures, chosen by mode. Mode 8 is the allow-check of a plain
 * stream write: such a write is always allowed.
 */
public final class TlsOperation implements KotlinFunction0 {
    public final int mode;

    public TlsOperation(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object a() {
        if (this.mode == 8) {
            return Boolean.TRUE;
        }
        throw new UnsupportedOperationException("TlsOperation mode " + this.mode);
    }
}
