package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;

/**
 * Uploads a fresh relay root for an account to the relay a notify handle is open on: a new
 * Ed25519 root key pair is made, the relay sealer seals its private key to the account's recovery
 * kit under the account's relay id and the root's public key, and the sealed root goes out as a
 * request on the handle's connection. The private key is wiped once it is sealed.
 */
public final class RelayRootUpload {
    private final SecureRandom random = new SecureRandom();

    public final CompletableFuture submit(AccountSnapshot account, RelayHandle handle, ActionHandler sealer) {
        Ed25519PrivateKeyParameters root = new Ed25519PrivateKeyParameters(this.random);
        byte[] rootPrivateKey = root.getEncoded();
        try {
            byte[] rootPublicKey = root.generatePublicKey().getEncoded();
            byte[] sealed = (byte[]) sealer.invoke(account.relayId, rootPublicKey, rootPrivateKey);
            RelayNotifyClient connection = handle.connection;
            return connection.submitRequest(null, null, new StepDispatcher(connection, sealed, 20));
        } finally {
            Arrays.fill(rootPrivateKey, (byte) 0);
        }
    }
}
