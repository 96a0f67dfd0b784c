/*
 * Holds an LM-OTS signature: its CipherSpec, a chainValue of width bytes and a tree of poly ×
 * width bytes. parse accepts an existing signature, a DataInputStream, a byte array or an
 * InputStream, and reduces the last two to the stream case. equals compares the spec by reference
 * and both arrays by content.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class LmOtsSignature {
    public final CipherSpec type;
    public final byte[] chainValue;
    public final byte[] tree;

    public LmOtsSignature(CipherSpec type, byte[] chainValue, byte[] tree) {
        this.type = type;
        this.chainValue = chainValue;
        this.tree = tree;
    }

    public static LmOtsSignature parse(Object obj) throws IOException {
        if (obj instanceof LmOtsSignature) {
            return (LmOtsSignature) obj;
        }
        if (obj instanceof DataInputStream) {
            int readInt = ((DataInputStream) obj).readInt();
            // The type code is a big-endian 4-byte int looked up in SPECS; an unknown code fails
            // with a message that includes the code.
            CipherSpec lmOtsParams = (CipherSpec) CipherSpec.SPECS.get(readInt);
            if (lmOtsParams != null) {
                int i = lmOtsParams.width;
                byte[] bArr = new byte[i];
                ((DataInputStream) obj).readFully(bArr);
                // For example, width 4 and poly 3 read 4 bytes, then 12 bytes after the code.
                // readFully throws if the stream ends first.
                byte[] bArr2 = new byte[(lmOtsParams.poly * i)];
                ((DataInputStream) obj).readFully(bArr2);
                return new LmOtsSignature(lmOtsParams, bArr, bArr2);
            }
            ErrorReporter.failWith(StringConcat.appendNumber(readInt, "unknown LM-OTS type code: "));
            return null;
        } else if (obj instanceof byte[]) {
            // The stream is closed even if parsing throws. Bytes left after the tree are not
            // checked, so trailing data is ignored.
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new ByteArrayInputStream((byte[]) obj));
                return parse(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } else if (obj instanceof InputStream) {
            // The whole InputStream is read into an array and parsed from there; the given stream
            // is not closed here.
            return parse(RelayProtocol2.readAllBytes((InputStream) obj));
        } else {
            ErrorReporter.failWithValue(obj, "cannot parse ");
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LmOtsSignature.class != obj.getClass()) {
            return false;
        }
        LmOtsSignature lmOtsSignature = (LmOtsSignature) obj;
        // This is a reference comparison, so equal signatures need the same CipherSpec instance,
        // as parse gets from SPECS.
        if (this.type != lmOtsSignature.type) {
            return false;
        }
        if (!Arrays.equals(this.chainValue, lmOtsSignature.chainValue)) {
            return false;
        }
        return Arrays.equals(this.tree, lmOtsSignature.tree);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.tree) + HashUtil.hashBytes(this.chainValue, this.type.hashCode() * 31, 31);
    }
}
