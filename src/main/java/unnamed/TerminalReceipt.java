/*
 * Immutable receipt for an event that the constructor validates while building it. The kind must
 * be EVENT_RECEIPT and terminal must be true. Identifiers, digests, the control reference and both
 * times go through ProtocolCodec checks, and validUntil must be later than createdAt. A failure in
 * the kind, terminal or time check ends the constructor with an exception. copy rebuilds a receipt
 * through the same constructor. Equality, hashing and the text form cover every field except
 * outcome, which holds the same reference as result.
 */
package unnamed;

public final class TerminalReceipt {
   /**
    * Always "EVENT_RECEIPT" on a constructed instance, because the constructor ends in an
    * exception for anything else.
    */
   public final String kind;
   public final String eventId;
   public final EventType eventType;
   public final String relationId;
   public final String transcriptDigest;
   public final String controlRef;
   public final String semanticDigest;
   public final long createdAt;
   /**
    * Strictly greater than createdAt on any constructed receipt, so equal values are rejected too.
    */
   public final long validUntil;
   /**
    * Set once, shared with outcome, and compared by identity in equals.
    */
   public final ReceiptResult result;
   /** The same value as result, under the name the ledger code reads. */
   public final ReceiptResult outcome;
   /**
    * Always true on a constructed instance, because false makes the constructor end in an
    * exception.
    */
   public final boolean terminal;

   public TerminalReceipt(
      String kind,
      String eventId,
      EventType eventType,
      String relationId,
      String transcriptDigest,
      String controlRef,
      String semanticDigest,
      long createdAt,
      long validUntil,
      ReceiptResult result,
      boolean terminal
   ) {
      this.kind = kind;
      this.eventId = eventId;
      this.eventType = eventType;
      this.relationId = relationId;
      this.transcriptDigest = transcriptDigest;
      this.controlRef = controlRef;
      this.semanticDigest = semanticDigest;
      this.createdAt = createdAt;
      this.validUntil = validUntil;
      this.result = this.outcome = result;
      this.terminal = terminal;
      // Fields are assigned before any check runs, and kind and terminal are tested before the
      // format checks; a null kind also ends in an exception from the equals call.
      if (!kind.equals("EVENT_RECEIPT") || !terminal) {
         Failures.fail("INVALID_RECEIPT", "Receipt must be a terminal EVENT_RECEIPT");
         throw null;
      } else {
         ProtocolCodec.requireIdentifier(eventId, "eventId");
         ProtocolCodec.requireIdentifier(relationId, "relationId");
         ProtocolCodec.requireDigestHex(transcriptDigest, "transcriptDigest");
         ProtocolCodec.requireProtocolToken(controlRef);
         ProtocolCodec.requireDigestHex(semanticDigest, "semanticDigest");
         // Both times pass requireSafeTime before they are compared with each other.
         ProtocolCodec.requireSafeTime(createdAt, "createdAt");
         ProtocolCodec.requireSafeTime(validUntil, "validUntil");
         // Equal times fail as well: createdAt 100 with validUntil 100 is rejected, while
         // validUntil 101 passes.
         if (validUntil <= createdAt) {
            Failures.fail("INVALID_TIME", "Receipt validUntil must be greater than createdAt");
            throw null;
         }
      }
   }

   /**
    * Rebuilds a receipt field by field through the constructor, so the copy is validated again;
    * outcome is not read, because the constructor sets it from result.
    */
   public static TerminalReceipt copy(TerminalReceipt receipt) {
      String kind = receipt.kind;
      String eventId = receipt.eventId;
      EventType eventType = receipt.eventType;
      String relationId = receipt.relationId;
      String transcriptDigest = receipt.transcriptDigest;
      String controlRef = receipt.controlRef;
      String semanticDigest = receipt.semanticDigest;
      long createdAt = receipt.createdAt;
      long validUntil = receipt.validUntil;
      ReceiptResult result = receipt.result;
      boolean terminal = receipt.terminal;
      return new TerminalReceipt(
         kind, eventId, eventType, relationId, transcriptDigest, controlRef, semanticDigest, createdAt, validUntil, result, terminal
      );
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TerminalReceipt)) {
         return false;
      } else {
         TerminalReceipt receipt = (TerminalReceipt)other;
         boolean result;
         // eventId, controlRef and semanticDigest compare through Equality.areEqual, the other
         // strings through equals on this object's side, and eventType and result by identity.
         if (this.kind.equals(receipt.kind)
            && Equality.areEqual(this.eventId, receipt.eventId)
            && this.eventType == receipt.eventType
            && this.relationId.equals(receipt.relationId)
            && this.transcriptDigest.equals(receipt.transcriptDigest)
            && Equality.areEqual(this.controlRef, receipt.controlRef)
            && Equality.areEqual(this.semanticDigest, receipt.semanticDigest)
            && this.createdAt == receipt.createdAt
            && this.validUntil == receipt.validUntil
            && this.result == receipt.result
            && this.terminal == receipt.terminal) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   @Override
   public int hashCode() {
      // Hashes eleven fields in the same order as equals with multiplier 31; outcome, which is
      // identical to result, is not included.
      return (
            (
                  (
                              (
                                          (
                                                      (
                                                                  (
                                                                              (
                                                                                          (
                                                                                                      ((this.kind.hashCode() * 31 + this.eventId.hashCode()) * 31 + this.eventType.hashCode())
                                                                                                            * 31
                                                                                                         + this.relationId.hashCode()
                                                                                                   )
                                                                                                   * 31
                                                                                                + this.transcriptDigest.hashCode()
                                                                                          )
                                                                                          * 31
                                                                                       + this.controlRef.hashCode()
                                                                                 )
                                                                                 * 31
                                                                              + this.semanticDigest.hashCode()
                                                                        )
                                                                        * 31
                                                                     + Long.hashCode(this.createdAt)
                                                               )
                                                               * 31
                                                            + Long.hashCode(this.validUntil)
                                                      )
                                                      * 31
                                                   + this.result.hashCode()
                                             )
                                             * 31
                                          + Boolean.hashCode(this.terminal)
                                    )
        );
   }

   @Override
   public String toString() {
      // Lists every field except outcome, in declaration order.
      return "TerminalReceipt(kind="
         + this.kind
         + ", eventId="
         + this.eventId
         + ", eventType="
         + this.eventType
         + ", relationId="
         + this.relationId
         + ", transcriptDigest="
         + this.transcriptDigest
         + ", controlRef="
         + this.controlRef
         + ", semanticDigest="
         + this.semanticDigest
         + ", createdAt="
         + this.createdAt
         + ", validUntil="
         + this.validUntil
         + ", result="
         + this.result
         + ", terminal="
         + this.terminal
         + ")";
   }
}
