/*
 * A closable store of shared secrets that can report readiness, open a session secret by name,
 * wrap payloads, send batches and perform a handshake.
 */
package unnamed;

import java.util.ArrayList;

public interface SecretStore extends AutoCloseable {
    void handshake(BinaryOperation binaryOperation, BinaryOperation binaryOperation2, ActionHandler actionHandler);

    SharedSecret openSession(String str);

    void sendBatch(IdentityRecord identityRecord, ArrayList arrayList, RosterMessage rosterMessage, byte[] bArr);

    boolean isReady();

    byte[] wrapPayload(String str, SharedSecret sharedSecret, byte[] bArr, Task task);
}
