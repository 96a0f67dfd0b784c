package unnamed;

import java.util.Arrays;

/** A recovery return proposal. Its contents are kept out of {@link #toString()}. */
public final class RecoveryReturnProposal {
      public final RecoveryWriteGrantEntry grantEntry;
      public final RecoveryDeviceEpochCertificate primary;
    public final RecoveryContext secondary;
    public final RecoveryContext tertiary;
    public final RecoveryRouteContext quaternary;
    public final RecoveryRouteGrant quinary;
    public final KeyMaterialRequest senary;
    public final byte[] payload;
    /** The write grant the proposal answers (grantEntry) and the return route it proposes (quinary). */
    public final RecoveryWriteGrantEntry grant;
    public final RecoveryRouteGrant destination;
    /** The write grant again, under the name the inbox message handler reads it by. */
    public final RecoveryWriteGrantEntry header;
    /**
     * The exchange's keys once both sides are bound (keys, with the responder nonce) and the base
     * binding that each control rebinds to its own request id and transcript hash (bindingKeys).
     */
    public BindingKeys keys;
    public BindingKeys bindingKeys;

    public RecoveryReturnProposal (RecoveryWriteGrantEntry grantEntry,
                         RecoveryDeviceEpochCertificate primary,
                         RecoveryContext secondary,
                         RecoveryContext tertiary,
                         RecoveryRouteContext quaternary,
                         RecoveryRouteGrant quinary,
                         KeyMaterialRequest senary,
                         byte[] payload) {
      super();
      this.grantEntry = grantEntry;
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
      this.quaternary = quaternary;
      this.quinary = quinary;
      this.senary = senary;
      this.grant = grantEntry;
      this.destination = quinary;
      this.header = grantEntry;
      // Copied so later writes to the caller's array do not reach this record; a null payload
      // throws NullPointerException here.
      this.payload = Arrays.copyOf(payload, payload.length);
    }

    /**
     * Returns a new copy on each call, so callers cannot alter the stored bytes through it.
     */
    public final byte[] getPayload () { return Arrays.copyOf(payload, payload.length); }

    @Override
    public String toString() {
      return "RecoveryReturnProposal(verified-crypto-only, REDACTED)";
    }
}
