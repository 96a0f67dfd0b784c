/*
 * Encodes the curve coefficients A and B of keyPair as a DER sequence of fixed-length byte
 * strings, followed by extension as a bit string when it is set. Each coefficient's BigInteger
 * bytes are trimmed or left-padded with zeros to the field's byte length. Both recognised params
 * formats give the same coefficient encoding. When params matches neither, the sequence holds only
 * the extension, or nothing when extension is null.
 */
package unnamed;

public final class CoordinatePadder extends Asn1Encodable implements ParamFlags {
    public CurveBase keyPair;
    public byte[] extension;
    public ObjectIdentifier params;

    @Override
    public final Asn1Object buildPayload() {
        CurveBase keyPair = this.keyPair;
        // Capacity 3 covers the most the method adds: two coefficients plus the extension.
        ObjectList fixedBytes = new ObjectList(3);

        // each value is cut or left-padded to the field's byte length
        if (this.params.matches(ParamFlags.COORDINATE_FORMAT)) {
            FieldElement fieldElement = keyPair.coefficientA;
            int byteLen = fieldElement.byteLength();
            // toByteArray gives minimal two's-complement bytes, so a positive value with its top
            // bit set gets an extra leading zero byte, and small values come out shorter than the
            // field.
            byte[] data = fieldElement.toBigInteger().toByteArray();
            byte[] padded;
            // Too long: keep the last byteLen bytes; for byteLen 32 and a 33-byte array whose
            // first byte is the sign zero, that byte is dropped.
            if (byteLen < data.length) {
                padded = new byte[byteLen];
                System.arraycopy(data, data.length - byteLen, padded, 0, byteLen);
            } else if (byteLen > data.length) {
                // Too short: zeros go in front; for byteLen 4 the value 0x0102 becomes 00 00 01
                // 02.
                padded = new byte[byteLen];
                System.arraycopy(data, 0, padded, byteLen - data.length, data.length);
            } else {
                // At exactly the right length the array is used as is, without a copy.
                padded = data;
            }
            fixedBytes.add(new FixedBytes(padded));

            FieldElement fieldElement2 = keyPair.coefficientB;
            int byteLen2 = fieldElement2.byteLength();
            byte[] data2 = fieldElement2.toBigInteger().toByteArray();
            byte[] padded2;
            if (byteLen2 < data2.length) {
                padded2 = new byte[byteLen2];
                System.arraycopy(data2, data2.length - byteLen2, padded2, 0, byteLen2);
            } else if (byteLen2 > data2.length) {
                padded2 = new byte[byteLen2];
                System.arraycopy(data2, 0, padded2, byteLen2 - data2.length, data2.length);
            } else {
                padded2 = data2;
            }
            fixedBytes.add(new FixedBytes(padded2));
        } else if (this.params.matches(ParamFlags.ALTERNATE_COORDINATE_FORMAT)) {
            // Same trimming and padding as the first branch, applied to the same two coefficients
            // in the same order.
            FieldElement fieldElement3 = keyPair.coefficientA;
            int byteLen3 = fieldElement3.byteLength();
            byte[] data3 = fieldElement3.toBigInteger().toByteArray();
            byte[] padded3;
            if (byteLen3 < data3.length) {
                padded3 = new byte[byteLen3];
                System.arraycopy(data3, data3.length - byteLen3, padded3, 0, byteLen3);
            } else if (byteLen3 > data3.length) {
                padded3 = new byte[byteLen3];
                System.arraycopy(data3, 0, padded3, byteLen3 - data3.length, data3.length);
            } else {
                padded3 = data3;
            }
            fixedBytes.add(new FixedBytes(padded3));

            FieldElement fieldElement4 = keyPair.coefficientB;
            int byteLen4 = fieldElement4.byteLength();
            byte[] data4 = fieldElement4.toBigInteger().toByteArray();
            byte[] padded4;
            if (byteLen4 < data4.length) {
                padded4 = new byte[byteLen4];
                System.arraycopy(data4, data4.length - byteLen4, padded4, 0, byteLen4);
            } else if (byteLen4 > data4.length) {
                padded4 = new byte[byteLen4];
                System.arraycopy(data4, 0, padded4, byteLen4 - data4.length, data4.length);
            } else {
                padded4 = data4;
            }
            fixedBytes.add(new FixedBytes(padded4));
        }

        byte[] extension = this.extension;
        // When set, the extension is added after the coefficients, so it is always the last
        // element of the sequence.
        if (extension != null) {
            fixedBytes.add(new BitStringValue(extension, 0));
        }
        DerSequence sequence = new DerSequence(fixedBytes, 0);
        sequence.cachedLength = -1;
        return sequence;
    }
}
