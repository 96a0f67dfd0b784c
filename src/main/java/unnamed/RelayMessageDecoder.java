/*
 * Runs one action on a held byte array as a no-argument thunk, with kind choosing the action. Kind
 * 0 parses an account descriptor from a copy and kinds 1 and 2 wrap the bytes. Kind 10 decodes a
 * membership challenge map into a RelayInvite, and kind 11 decodes an install-owner record into a
 * RelayOwnerInstallationRequest. Every other kind overwrites the array with zeros in place. In
 * kind 10, a required numeric field that is not a CborUnsigned reports FORMAT through
 * ErrorReporter and returns null, and fields 11 and 12 failing their ordering check report
 * VALIDITY.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class RelayMessageDecoder implements Thunk {
    public final int kind;
    public final byte[] bytes;

    public RelayMessageDecoder(byte[] bytes, int kind) {
        this.kind = kind;
        this.bytes = bytes;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Unit unit2 = Unit.INSTANCE;
        byte[] bArr = this.bytes;
        switch (i) {
            case 0:
                CborOptions cborOptions = ByteUtils.descriptorLimits;
                // Parsing a copy leaves this instance's array untouched by anything the parser
                // does to its input.
                return ByteUtils.parseAccountDescriptor(Arrays.copyOf(bArr, bArr.length));
            case 1:
                return ByteViews.wrapBytes(bArr);
            case 2:
                return ByteViews.wrapBytes(bArr);
            case 3:
                Set trackedSet = DraraNexActivity.PAGE_NAMES;
                // Zero-filling changes the array passed to the constructor itself, not a copy, and
                // then returns Unit.
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
            case 4:
                Set trackedSet2 = DraraNexActivity.PAGE_NAMES;
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
            case 5:
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
            case 6:
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
            case 7:
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
            case 8:
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
            case 9:
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
            case 10:
                CborLimits cborLimits = MembershipCodec.LIMITS;
                // Decodes the bytes to a map with an interval of 0 to 12, the span of field
                // numbers read below, and requires field 0 to equal the membership-challenge
                // header before any other field is read.
                LinkedHashMap decodeMap = MembershipCodec.decodeMap(bArr, cborLimits, new IntInterval(0, 12, 1));
                ListFactory.require(MembershipCodec.getStringField(decodeMap, 0).equals("DRARANEX-RELAY-MEMBERSHIP-CHALLENGE/1"));
                // Each upper bound is the last element of the progression from the lower bound with step 1
                long countRemaining;
                // Worked through for bounds 0 and 9007199254740991 with step 1: every remainder
                // modulo 1 is 0, so diffRem is 0 and countRemaining equals 9007199254740991; the
                // first branch would need the lower bound to reach the upper one.
                if (0L >= 9007199254740991L) {
                    countRemaining = 9007199254740991L;
                } else {
                    long endRem = 9007199254740991L % 1L;
                    long endMod = endRem < 0L ? endRem + 1L : endRem;
                    long startRem = 0L % 1L;
                    long diffRem = (endMod - (startRem < 0L ? startRem + 1L : startRem)) % 1L;
                    countRemaining = 9007199254740991L - (diffRem < 0L ? diffRem + 1L : diffRem);
                }
                ErrorKind2 trustLevel = ErrorKind2.FORMAT;
                // Any value for field 11 that is not a CborUnsigned, including a null result,
                // becomes null here and takes the FORMAT report path.
                Object requiredField = CborFields.getRequiredField(11, decodeMap);
                CborUnsigned intValue = requiredField instanceof CborUnsigned ? (CborUnsigned) requiredField : null;
                if (intValue == null) {
                    ErrorReporter.report(trustLevel);
                    return null;
                }
                long j = intValue.value;
                // The value must compare unsigned at most Long.MAX_VALUE, so a raw value with the
                // top bit set is rejected even though it would read as negative, and it must also
                // lie in 0..countRemaining.
                ListFactory.require(Long.compareUnsigned(j, Long.MAX_VALUE) <= 0 && 0 <= j && j <= countRemaining);
                long countRemaining2;
                if (0L >= 9007199254740991L) {
                    countRemaining2 = 9007199254740991L;
                } else {
                    long endRem = 9007199254740991L % 1L;
                    long endMod = endRem < 0L ? endRem + 1L : endRem;
                    long startRem = 0L % 1L;
                    long diffRem = (endMod - (startRem < 0L ? startRem + 1L : startRem)) % 1L;
                    countRemaining2 = 9007199254740991L - (diffRem < 0L ? diffRem + 1L : diffRem);
                }
                Object requiredField2 = CborFields.getRequiredField(12, decodeMap);
                CborUnsigned intValue2 = requiredField2 instanceof CborUnsigned ? (CborUnsigned) requiredField2 : null;
                if (intValue2 == null) {
                    ErrorReporter.report(trustLevel);
                    return null;
                }
                long j2 = intValue2.value;
                ListFactory.require(Long.compareUnsigned(j2, Long.MAX_VALUE) <= 0 && 0 <= j2 && j2 <= countRemaining2);
                // Field 12 must be strictly greater than field 11 and at most 60000 above it; for
                // example 1000 and 61000 pass, while 1000 and 61001, or two equal values, go to
                // the VALIDITY report.
                if (j2 > j && j2 - j <= 60000L) {
                    // Looks up field 10 with a length interval of 32 to 32 before the remaining
                    // fields are read.
                    Preconditions.getBytes(decodeMap, 10, new IntInterval(32, 32, 1));
                    String stringField = MembershipCodec.getStringField(decodeMap, 1);
                    String stringField2 = MembershipCodec.getStringField(decodeMap, 2);
                    long countRemaining3;
                    // Same trace with lower bound 1 and upper bound 4294967295: the remainders are
                    // 0, so countRemaining3 is 4294967295 and field 3 must lie in 1..4294967295.
                    if (1L >= 4294967295L) {
                        countRemaining3 = 4294967295L;
                    } else {
                        long endRem = 4294967295L % 1L;
                        long endMod = endRem < 0L ? endRem + 1L : endRem;
                        long startRem = 1L % 1L;
                        long diffRem = (endMod - (startRem < 0L ? startRem + 1L : startRem)) % 1L;
                        countRemaining3 = 4294967295L - (diffRem < 0L ? diffRem + 1L : diffRem);
                    }
                    Object requiredField3 = CborFields.getRequiredField(3, decodeMap);
                    CborUnsigned intValue3 = requiredField3 instanceof CborUnsigned ? (CborUnsigned) requiredField3 : null;
                    if (intValue3 == null) {
                        ErrorReporter.report(trustLevel);
                        return null;
                    }
                    long j3 = intValue3.value;
                    ListFactory.require(Long.compareUnsigned(j3, Long.MAX_VALUE) <= 0 && 1 <= j3 && j3 <= countRemaining3);
                    EventKind[] values = EventKind.values();
                    long countRemaining4;
                    // For field 4 the bound is 6, so an index from 0 to 6 selects a constant from
                    // EventKind.values() by position.
                    if (0L >= 6L) {
                        countRemaining4 = 6L;
                    } else {
                        long endRem = 6L % 1L;
                        long endMod = endRem < 0L ? endRem + 1L : endRem;
                        long startRem = 0L % 1L;
                        long diffRem = (endMod - (startRem < 0L ? startRem + 1L : startRem)) % 1L;
                        countRemaining4 = 6L - (diffRem < 0L ? diffRem + 1L : diffRem);
                    }
                    Object requiredField4 = CborFields.getRequiredField(4, decodeMap);
                    CborUnsigned intValue4 = requiredField4 instanceof CborUnsigned ? (CborUnsigned) requiredField4 : null;
                    if (intValue4 == null) {
                        ErrorReporter.report(trustLevel);
                        return null;
                    }
                    long j4 = intValue4.value;
                    ListFactory.require(Long.compareUnsigned(j4, Long.MAX_VALUE) <= 0 && 0 <= j4 && j4 <= countRemaining4);
                    EventKind eventKind = values[(int) j4];
                    long countRemaining5;
                    // Field 5 is limited to 0..4 and is then narrowed to int, which cannot
                    // overflow within that range.
                    if (0L >= 4L) {
                        countRemaining5 = 4L;
                    } else {
                        long endRem = 4L % 1L;
                        long endMod = endRem < 0L ? endRem + 1L : endRem;
                        long startRem = 0L % 1L;
                        long diffRem = (endMod - (startRem < 0L ? startRem + 1L : startRem)) % 1L;
                        countRemaining5 = 4L - (diffRem < 0L ? diffRem + 1L : diffRem);
                    }
                    Object requiredField5 = CborFields.getRequiredField(5, decodeMap);
                    CborUnsigned intValue5 = requiredField5 instanceof CborUnsigned ? (CborUnsigned) requiredField5 : null;
                    if (intValue5 == null) {
                        ErrorReporter.report(trustLevel);
                        return null;
                    }
                    long j5 = intValue5.value;
                    ListFactory.require(Long.compareUnsigned(j5, Long.MAX_VALUE) <= 0 && 0 <= j5 && j5 <= countRemaining5);
                    int i2 = (int) j5;
                    String stringField3 = MembershipCodec.getStringField(decodeMap, 6);
                    String stringField4 = MembershipCodec.getStringField(decodeMap, 7);
                    String stringField5 = MembershipCodec.getStringField(decodeMap, 8);
                    long countRemaining6;
                    if (1L >= 4294967295L) {
                        countRemaining6 = 4294967295L;
                    } else {
                        long endRem = 4294967295L % 1L;
                        long endMod = endRem < 0L ? endRem + 1L : endRem;
                        long startRem = 1L % 1L;
                        long diffRem = (endMod - (startRem < 0L ? startRem + 1L : startRem)) % 1L;
                        countRemaining6 = 4294967295L - (diffRem < 0L ? diffRem + 1L : diffRem);
                    }
                    Object requiredField6 = CborFields.getRequiredField(9, decodeMap);
                    CborUnsigned intValue6 = requiredField6 instanceof CborUnsigned ? (CborUnsigned) requiredField6 : null;
                    // Field 9 must lie in 1..4294967295 like field 3; the invite is built from
                    // fields 1, 2, 4, 5, 6, 7 and 8 plus the original array itself.
                    if (intValue6 != null) {
                        long j6 = intValue6.value;
                        ListFactory.require(Long.compareUnsigned(j6, Long.MAX_VALUE) <= 0 && 1 <= j6 && j6 <= countRemaining6);
                        return new RelayInvite(stringField, stringField2, eventKind, i2, stringField3, stringField4, stringField5, bArr);
                    }
                    ErrorReporter.report(trustLevel);
                    return null;
                }
                ErrorReporter.report(ErrorKind2.VALIDITY);
                return null;
            case 11:
                CborLimits cborLimits2 = Codec.cipherParams;
                // Parses the bytes as an install-owner map checked against the given header
                // string; fields 1 and 2 are read from the result.
                LinkedHashMap parseInstallOwner = Codec.parseInstallOwner(bArr, "DRARANEX-RELAY-INSTALL-OWNER/1", new KdfParams(0, 2, 1));
                CborOptions cborOptions2 = ByteUtils.descriptorLimits;
                // Field 1 must be a byte string within the interval 1 to 512 and is parsed as the
                // account descriptor that the certificate in field 2 is decoded against, so the
                // descriptor step must come first.
                RecoveryAccountDescriptor parseAccountDescriptor = ByteUtils.parseAccountDescriptor(Preconditions.getBytes(parseInstallOwner, 1, new IntInterval(1, 512, 1)));
                RecoveryDeviceEpochCertificate decodeClientCertificate = ByteUtils.decodeClientCertificate(CborFields.decodeBlock(1, 2048, 1, parseInstallOwner, 2), parseAccountDescriptor);
                // The request carries the descriptor's first key encoded through UiActionFunction
                // kind 11, the certificate version and the raw input array.
                String encodedKey = ByteArrays.encodeWith(parseAccountDescriptor.keyOne.getBytes(), new UiActionFunction(11));
                long version = decodeClientCertificate.version;
                return new RelayOwnerInstallationRequest(encodedKey, version, bArr);
            default:
                // Any kind not listed, for example 12, zero-fills the array just like kinds 3 to
                // 9.
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return unit2;
        }
    }
}
