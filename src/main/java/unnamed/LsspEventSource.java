/*
 * Lets an event source supply a name, a type and a CBOR payload. `toEventRecord` wraps the payload
 * under a fixed domain string and digests the pair.
 */
package unnamed;

public interface LsspEventSource {
    CborMap buildPayload();

    String getEventName();

    EventType getEventType();

    default HexDigest toEventRecord() {
        // Two entries, domain first and payload second, in that order.
        ValuePair[] valuePairArr = new ValuePair[2];
        StringValue2 stringValue2 = new StringValue2("LSSP/0-EXP6-RELATION-PAYLOAD");
        valuePairArr[0] = new ValuePair("domain", stringValue2);
        CborMap buildPayload = buildPayload();
        valuePairArr[1] = new ValuePair("payload", buildPayload);
        return RelationProtocol.toDigest(RelationProtocol.fromPairs(valuePairArr));
    }
}
