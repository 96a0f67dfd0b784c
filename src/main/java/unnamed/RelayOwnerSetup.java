/*
 * Holds an account record and a relay owner binding. toString prints a fixed label, so neither
 * field's contents appear in the text form.
 */
package unnamed;

import java.util.Arrays;

public final class RelayOwnerSetup {
    public final AccountRecord2 configuration;
    public final RelayOwnerBinding relayKey;

    public RelayOwnerSetup(AccountRecord2 accountRecord2, RelayOwnerBinding relayOwnerBinding, byte[] bArr) {
        this.configuration = accountRecord2;
        this.relayKey = relayOwnerBinding;
        // The bytes are hashed with SHA-256 over a copy, so the caller's array is not passed on; a
        // null array throws NullPointerException.
        byte[] digest = HashUtil.digest("SHA-256", Arrays.copyOf(bArr, bArr.length));
        CborLimits limits = Preconditions.limits;
        ByteArrays.join(digest, new ByteFormatter(24));
    }

    @Override
    public final String toString() {
        return "RelayOwnerSetup(public-configuration)";
    }
}
