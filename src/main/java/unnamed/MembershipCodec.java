/*
 * Validates and builds CBOR envelopes for relay membership operations, which are maps keyed by
 * small integers. parseMembership checks the lookup key's form and decodes the envelope once under
 * PARAMS_768 to read the operation number at key 1. That number bounds the allowed keys for a
 * second decode through decodeMap, which also demands a byte-exact re-encoding, and then the
 * fields each operation needs are checked. encodeMembership writes the same layout for keys 0 to
 * 3. Type mismatches are reported through ErrorReporter with null returned, while range failures
 * go through CborSupport.require; lookup, decode and invokeSafely only forward.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MembershipCodec
{
    public static final MembershipCodec INSTANCE = new MembershipCodec();

    // Parameter constants for CBOR decoding
    public static final CborLimits PARAMS_512 = new CborLimits(512, 2, 32, 13, 0);
    /**
     * parseMembership and encodeMembership both use these limits; the 768 matches the envelope
     * length bound checked in parseMembership.
     */
    public static final CborLimits PARAMS_768 = new CborLimits(768, 2, 16, 6, 0);
    public static final CborLimits PARAMS_1536 = new CborLimits(1536, 2, 12, 4, 0);
    // A relay invite (keys 0..12) as read, and a membership proof (keys 0..3) as written.
    public static final CborLimits LIMITS = new CborLimits(2048, 2, 27, 13, 0);
    public static final CborLimits ENCODE_OPTIONS = new CborLimits(2048, 2, 9, 4, 0);

    /** The text at an integer key of a decoded map; a missing or non-text value fails. */
    public static String getStringField(Map map, int key)
    {
        return CborChecks.textField(map, key);
    }

    /** guard under the name decoders call it by. */
    public static Object invokeSafely(Task task)
    {
        return guard(task);
    }

    /** parseMembership as a pair (member index, fields), under the name envelope checks use. */
    public static PairFields lookup(String lookupKey, byte[] envelope)
    {
        ValuePair parsed = parseMembership(lookupKey, envelope);
        return new PairFields(parsed.first, parsed.second);
    }

    /** parseMembership under the name the relay wire calls it by. */
    public static ValuePair decode(String lookupKey, byte[] envelope)
    {
        return parseMembership(lookupKey, envelope);
    }

    /**
     * Rejects empty input and input longer than limits.maxBytes before any decoding. After
     * decoding, the value is re-encoded and must equal the input byte for byte, so any input whose
     * re-encoding differs fails; the item is then turned into an integer-keyed map against the
     * allowed interval.
     */
    public static LinkedHashMap decodeMap(byte[] data, CborLimits limits, IntInterval allowed)
    {
        int maxBytes = limits.maxBytes;
        int length = data.length;
        CborSupport.require(1 <= length && length <= maxBytes);
        CborValue item = CborCodec.decodeExact(data, limits, true);
        CborSupport.require(Arrays.equals(CborCodec.encode(item, limits), data));
        return CborSupport.asIntKeyMap(item, allowed);
    }

    public static ValuePair parseMembership(String lookupKey, byte[] envelope)
    {
        // The lookup key is tested against 64 lowercase hex digits; on a mismatch TRUST, not
        // FORMAT, is reported and null returned.
        boolean keyMatches = Regexes.matches("[0-9a-f]{64}", lookupKey);
        CborLimits defaultLimits = CborSupport.defaultLimits;
        if(keyMatches)
        {
            int length = envelope.length;
            // Bounds the raw envelope to 1..768 bytes before the first decode; decodeMap later
            // checks again against params.maxBytes.
            CborSupport.require(1 <= length && length < 769);
            CborLimits params = PARAMS_768;
            // The first pass only reads key 1, because the operation number decides which keys the
            // strict second pass may allow.
            CborValue root = CborCodec.decode(envelope, params);
            CborLongKeyMap rootMap;
            if(root instanceof CborLongKeyMap)
            {
                rootMap = (CborLongKeyMap) root;
            }
            else
            {
                rootMap = null;
            }
            ErrorKind2 formatError = ErrorKind2.FORMAT;
            if(rootMap != null)
            {
                LinkedHashMap entries = rootMap.entries;
                long versionLimit = 4L;
                Object versionValue = CborMapReader.valueAt(1, entries);
                CborUnsignedValue version;
                if(versionValue instanceof CborUnsignedValue)
                {
                    version = (CborUnsignedValue) versionValue;
                }
                else
                {
                    version = null;
                }
                if(version != null)
                {
                    long versionRaw = version.value;
                    // The unsigned comparison rejects values at or above 2^63, whose long form is
                    // negative; the rest restricts the number to 0..4, so the int cast cannot
                    // overflow.
                    CborSupport.require(Long.compareUnsigned(versionRaw, Long.MAX_VALUE) <= 0 && 0L <= versionRaw && versionRaw <= versionLimit);
                    int versionNum = (int) versionRaw;
                    // highest allowed key: 5 for op 1, 3 for ops 2 and 3, 2 otherwise
                    int maxKey = versionNum != 1 ? (versionNum != 2 && versionNum != 3 ? 2 : 3) : 5;
                    // Strict second pass with keys bounded to 0..maxKey; for operation 2, maxKey
                    // is 3, so keys 0 to 3 fit the interval.
                    LinkedHashMap map = MembershipCodec.decodeMap(envelope, params, new IntInterval(0, maxKey, 1));
                    CborSupport.require(CborSupport.getText(map, 0).equals("SAMPLEAPP-RELAY-MEMBERSHIP-OP/1"));
                    // Every operation needs a 32-byte value at key 2; operation 3 also needs one
                    // at key 3.
                    CborSupport.requireBytes(map, 2, new IntInterval(32, 32, 1));
                    // Operations 0 and 4 have maxKey 2, so nothing beyond keys 0 and 2 is checked
                    // for them.
                    if(versionNum != 1)
                    {
                        if(versionNum != 2)
                        {
                            if(versionNum == 3)
                            {
                                CborSupport.requireBytes(map, 3, new IntInterval(32, 32, 1));
                            }
                        }
                        else
                        {
                            // Operation 2 reads key 3 as a block with bounds 1 and 512 and hands
                            // it, with the lookup key, to CredentialValidator.
                            CredentialValidator.validate(lookupKey, CborMapReader.decodeBlock(1, 512, 1, map, 3));
                        }
                    }
                    else
                    {
                        // Operation 1: key 3 is an unsigned number 0..6, key 4 is 32 bytes, and
                        // key 5 an unsigned count from 1 to 4294967295, the largest 32-bit
                        // unsigned value, so zero is rejected.
                        long opLimit = 6L;
                        Object opValue = CborMapReader.valueAt(3, map);
                        CborUnsignedValue op;
                        if(opValue instanceof CborUnsignedValue)
                        {
                            op = (CborUnsignedValue) opValue;
                        }
                        else
                        {
                            op = null;
                        }
                        if(op == null)
                        {
                            ErrorReporter.report(formatError);
                            return null;
                        }
                        long opRaw = op.value;
                        CborSupport.require(Long.compareUnsigned(opRaw, Long.MAX_VALUE) <= 0 && 0L <= opRaw && opRaw <= opLimit);
                        CborSupport.requireBytes(map, 4, new IntInterval(32, 32, 1));
                        long fragLimit = 4294967295L;
                        Object fragValue = CborMapReader.valueAt(5, map);
                        CborUnsignedValue fragCount;
                        if(fragValue instanceof CborUnsignedValue)
                        {
                            fragCount = (CborUnsignedValue) fragValue;
                        }
                        else
                        {
                            fragCount = null;
                        }
                        if(fragCount == null)
                        {
                            ErrorReporter.report(formatError);
                            return null;
                        }
                        long fragRaw = fragCount.value;
                        CborSupport.require(Long.compareUnsigned(fragRaw, Long.MAX_VALUE) <= 0 && 1L <= fragRaw && fragRaw <= fragLimit);
                    }
                    // Returns the operation number boxed together with the validated map, the pair
                    // that lookup and decode expose.
                    Integer versionKey = versionNum;
                    return new ValuePair(versionKey, map);
                }
                ErrorReporter.report(formatError);
                return null;
            }
            ErrorReporter.report(formatError);
            return null;
        }
        ErrorReporter.report(ErrorKind2.TRUST);
        return null;
    }

    /**
     * A RelayServiceException propagates unchanged, and any other exception becomes a
     * FORMAT failure.
     */
    public static Object guard(Task task)
    {
        try
        {
            return task.run();
        }
        catch(RelayServiceException failure)
        {
            // Caught before the general Exception clause so relay failures keep their own kind
            // instead of being turned into FORMAT.
            throw failure;
        }
        catch(Exception e)
        {
            // Any other exception is reported as FORMAT, and null is returned if report returns,
            // so callers must handle a null result.
            ErrorReporter.report(ErrorKind2.FORMAT);
            return null;
        }
    }

    public static String formatBytesAt(LinkedHashMap map, int key)
    {
        // Reads a 32-byte block at the given key and joins its bytes with a ByteFormatter.
        return ArrayFormatting.joinToString(CborMapReader.decodeBlock(32, 32, 1, map, key), new ByteFormatter(24));
    }

    public static byte[] encodeMembership(int operation, byte[] id, byte[] manifestEntry)
    {
        // The id must be exactly 32 bytes, the size parseMembership demands at key 2.
        CborSupport.require(id.length == 32);
        ValuePair[] invites = new ValuePair[3];
        Integer textKey = 0;
        invites[0] = new ValuePair(textKey, new CborText("SAMPLEAPP-RELAY-MEMBERSHIP-OP/1"));
        Integer operationKey = 1;
        invites[1] = new ValuePair(operationKey, new CborUnsignedValue(operation));
        Integer idKey = 2;
        invites[2] = new ValuePair(idKey, new CborByteStringValue(id));
        LinkedHashMap base = MapExtensions.g1(Arrays.asList(invites));
        Map extra;
        // Key 3 is written only when manifestEntry is given; parseMembership requires it for
        // operations 2 and 3, but its size is not checked here.
        if(manifestEntry != null)
        {
            extra = Collections.singletonMap(new CborKey(3L), new CborByteStringValue(manifestEntry));
        }
        else
        {
            extra = Collections.emptyMap();
        }
        // Merges the optional entry onto the three fixed keys, then encodes under PARAMS_768, the
        // same limits the parser decodes with.
        LinkedHashMap payload = MapMerging.plus(base, extra);
        return CborCodec.encode(new CborLongKeyMap(payload), MembershipCodec.PARAMS_768);
    }
}
