/*
 * Pairs a reliable event with its terminal receipt, and the constructor checks that the two belong
 * together. toPayload renders both as a CBOR map, with the event's own field map under "event" and
 * an eleven-entry receipt map under "receipt". equals and hashCode both cover the two parts.
 */
package unnamed;

public final class ReceiptRecord {
  public final ReliableEvent event;
  public final TerminalReceipt receipt;

  public ReceiptRecord(ReliableEvent event, TerminalReceipt receipt) {
    this.event = event;
    this.receipt = receipt;
    // The match check runs after both fields are assigned; anything it throws ends construction,
    // so no record is returned for that pair.
    ProtocolCodec.checkReceiptMatch(event, receipt);
  }

  public final CborMap toPayload() {
    Pair[] pairs = new Pair[2];
    CborMap eventMap = event.toFields();
    pairs[0] = new Pair("event", eventMap);
    // The receipt map holds eight strings (eventType and result through their value field), two
    // integers for createdAt and validUntil, and the terminal flag as a boolean.
    Pair[] receiptPairs = new Pair[11];
    TerminalReceipt r;
    StringValue2 kind = new StringValue2((r = receipt).kind);
    receiptPairs[0] = new Pair("kind", kind);
    StringValue2 eventId = new StringValue2(r.eventId);
    receiptPairs[1] = new Pair("eventId", eventId);
    StringValue2 eventType = new StringValue2(r.eventType.value);
    receiptPairs[2] = new Pair("eventType", eventType);
    StringValue2 relationId = new StringValue2(r.relationId);
    receiptPairs[3] = new Pair("relationId", relationId);
    StringValue2 transcriptDigest = new StringValue2(r.transcriptDigest);
    receiptPairs[4] = new Pair("transcriptDigest", transcriptDigest);
    StringValue2 controlRef = new StringValue2(r.controlRef);
    receiptPairs[5] = new Pair("controlRef", controlRef);
    StringValue2 semanticDigest = new StringValue2(r.semanticDigest);
    receiptPairs[6] = new Pair("semanticDigest", semanticDigest);
    CborInteger createdAt = new CborInteger(r.createdAt);
    receiptPairs[7] = new Pair("createdAt", createdAt);
    CborInteger validUntil = new CborInteger(r.validUntil);
    receiptPairs[8] = new Pair("validUntil", validUntil);
    StringValue2 result = new StringValue2(r.result.value);
    receiptPairs[9] = new Pair("result", result);
    CborBoolean terminal = new CborBoolean(r.terminal);
    receiptPairs[10] = new Pair("terminal", terminal);
    CborMap receiptMap = ProtocolCodec.buildMap(receiptPairs);
    pairs[1] = new Pair("receipt", receiptMap);
    // The same buildMap call that built the receipt map wraps the two outer entries.
    return ProtocolCodec.buildMap(pairs);
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof ReceiptRecord) {
        ReceiptRecord other = (ReceiptRecord) o;
        if (event.equals(other.event) && receipt.equals(other.receipt)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Computes 31 * event hash + receipt hash, consistent with equals comparing both fields.
    int h = this.event.hashCode() * 31;
    return h + this.receipt.hashCode();
  }

  @Override
  public String toString() {
    return "ReceiptRecord(event=" + this.event + ", receipt=" + this.receipt + ")";
  }
}
