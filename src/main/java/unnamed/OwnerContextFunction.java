/*
 * Seals a verification key for the owning SyncSession2 with the captured Route, choosing the
 * secret by mode. Mode 0 uses the local pairing key bytes with seal mode 0. Any other mode uses
 * the stored local-proof with seal mode 1.
 */
package unnamed;

import java.util.Arrays;

public final class OwnerContextFunction implements BinaryOperation {
    public final int mode;
    public final SyncSession2 owner;
    public final Route context;

    public OwnerContextFunction(SyncSession2 owner, Route context, int caseKey) {
        this.mode = caseKey;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final Object apply(Object verificationKey, Object purpose) {
        switch (this.mode) {
            case 0: {
                byte[] verificationKeyBytes = (byte[]) verificationKey;
                ((Integer) purpose).getClass();
                SyncSession2 syncSession2 = this.owner;
                verificationKeyBytes.getClass();
                return syncSession2.sealPayload(verificationKeyBytes, 0, syncSession2.localPairing.keyBytes(), this.context);
            }
            default: {
                byte[] verificationKeyBytes = (byte[]) verificationKey;
                ((Integer) purpose).getClass();
                SyncSession2 syncSession2 = this.owner;
                verificationKeyBytes.getClass();
                // A missing local-proof entry fails through ProtocolCodecs.throwNullValue instead
                // of sealing.
                byte[] verificationKey2 = syncSession2.localStorage.read("local-proof");
                if (verificationKey2 != null) {
                    try {
                        return syncSession2.sealPayload(verificationKeyBytes, 1, verificationKey2, this.context);
                    } finally {
                        // The proof bytes read from storage are zeroed after sealing, whether
                        // sealPayload returns or throws.
                        Arrays.fill(verificationKey2, 0, verificationKey2.length, (byte) 0);
                    }
                } else {
                    ProtocolCodecs.throwNullValue();
                    throw null;
                }
            }
        }


    }
}
