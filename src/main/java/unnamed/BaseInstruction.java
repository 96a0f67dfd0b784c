package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An ASN.1 output stream whose subclass decides how the elements, a single primitive and a run of
 * primitives are written (as DER, DL or BER).
 */
public abstract class BaseInstruction extends EntryStore {
    public final int mode;

    protected BaseInstruction(int mode, Object out) {
        super((OutputStream) out);
        this.mode = mode;
    }

    public abstract BaseInstruction self();

    public abstract void applyAllOps(Asn1Item[] elements) throws IOException;

    public abstract void applyOp(Asn1Object object) throws IOException;

    public abstract void applyAllDs(Asn1Object[] objects) throws IOException;
}
