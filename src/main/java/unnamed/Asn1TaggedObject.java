package unnamed;

import java.io.IOException;

/**
 * ASN.1 tagged object: obj under a tag of the given class (128 context-specific) and number.
 * Kind 1 (explicit) wraps its whole encoding in a constructed tag, 2 (implicit) replaces its tag;
 * 3 and 4 are the parsed explicit and implicit forms. Mode 0, 1 or 2 is the BER, DER or DL form.
 */
public class Asn1TaggedObject extends Asn1Primitive {
    public static final int CONTEXT_SPECIFIC = 128;

    public final int kind;
    public final int mode;
    public final int tagClass;
    public final int tagNo;
    public final Asn1Item value;

    /** Context-specific; explicit when the flag is set. */
    public Asn1TaggedObject(boolean explicit, int tagNo, Asn1Item obj, int mode) {
        this(explicit ? 1 : 2, CONTEXT_SPECIFIC, tagNo, obj, mode);
    }

    public Asn1TaggedObject(int kind, int tagClass, int tagNo, Asn1Item obj, int mode) {
        if (tagNo < 0 || tagNo > 30) {
            throw new IllegalArgumentException("unsupported tag number: " + tagNo);
        }
        this.kind = kind;
        this.mode = mode;
        this.tagClass = tagClass;
        this.tagNo = tagNo;
        this.value = obj;
    }

    public final boolean isExplicit() {
        return this.kind == 1 || this.kind == 3;
    }

    @Override
    public final boolean isConstructed() {
        return isExplicit() || this.value.toASN1Primitive().isConstructed();
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        Asn1Object inner = this.value.toASN1Primitive();
        out.writeTag(this.tagClass | (isConstructed() ? 0x20 : 0) | this.tagNo, withTag);
        if (isExplicit()) {
            out.writeLength(inner.encodedLength(true));
            inner.encode(out, true);
        } else {
            // Without its own tag the inner encoding is its length and contents.
            inner.encode(out, false);
        }
    }

    @Override
    public final int encodedLength(boolean withTag) {
        Asn1Object inner = this.value.toASN1Primitive();
        if (isExplicit()) {
            return EntryStore.encodedLength(inner.encodedLength(true), withTag);
        }
        return inner.encodedLength(false) + (withTag ? 1 : 0);
    }

    @Override
    public final boolean asn1Equals(Asn1Object other) {
        if (!(other instanceof Asn1TaggedObject)) {
            return false;
        }
        Asn1TaggedObject that = (Asn1TaggedObject) other;
        return this.tagClass == that.tagClass && this.tagNo == that.tagNo && isExplicit() == that.isExplicit()
                && this.value.toASN1Primitive().asn1Equals(that.value.toASN1Primitive());
    }
}
