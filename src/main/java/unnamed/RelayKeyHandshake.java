/*
 * Runs one of two relay-key steps chosen by kind, with four constructor objects and the three
 * invoke arguments as inputs. Kind 0 runs only on the captured thread while the cancel flag is
 * active. It wipes any root key already held, parses a capsule and opens it with HPKE using a key
 * pair derived from the kit key. It then checks that the 32-byte result derives the relay's public
 * key before storing it. Other kinds bind an account snapshot, claim the connecting entry, and run
 * one OwnerSyncTask under the setup plan's lock.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Arrays;

public final class RelayKeyHandshake implements ActionHandler {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public RelayKeyHandshake(Object first, Object second, Object third, Object fourth, int value) {
        this.kind = value;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Object result = null;
        switch (this.kind) {
            case 0: {
                Thread thread = (Thread) first;
                CancelFlag cancelFlag = (CancelFlag) second;
                RegexPattern rootKeyHolder = (RegexPattern) third;
                byte[] kitKey = (byte[]) fourth;
                String kitId = (String) obj;
                byte[] relayAasigId = (byte[]) obj2;
                byte[] blob = (byte[]) obj3;
                // Calls from another thread, or after the flag is cleared, are reported as STALE,
                // and the holder is left untouched.
                if (Thread.currentThread() == thread && cancelFlag.active) {
                    byte[] previous = (byte[]) rootKeyHolder.pattern;
                    // The earlier key is zeroed before its reference is dropped, so its bytes do
                    // not stay in the array. The holder then stays null unless the new key passes
                    // verification.
                    if (previous != null) {
                        Arrays.fill(previous, 0, previous.length, (byte) 0);
                    }
                    rootKeyHolder.pattern = null;
                    PairFields valuePair = RecoveryKit.parseCapsule(kitId, blob, relayAasigId);
                    byte[] enc = (byte[]) valuePair.S;
                    byte[] relayKey = (byte[]) valuePair.T;
                    byte[] infoHeader = TableProtocol.encodeCbor(RecoveryKit.capsuleAad(kitId, relayAasigId, enc), RecoveryKit.CAPSULE_LIMITS);
                    byte[] rootKey;
                    try {
                        HpkeFactory hpke = new HpkeFactory();
                        VariantPair keyPair = RecoveryKit.derivePadlockKeyPair(kitKey);
                        byte[] bytes = "DraraNex/relay-principal-root/1/hpke".getBytes(TextCharsets.UTF_8);
                        rootKey = hpke.setupReceiver(enc, keyPair, bytes).context.open(relayKey.length, false, infoHeader, relayKey);
                        result = rootKey;
                    } catch (Exception e) {
                        ThrowHelpers.throwAccountError(ProtocolErrorCode.INVALID_KIT);
                        return result;
                    }
                    // the decrypted root key must derive the expected public key
                    verified: {
                        try {
                            // Only a 32-byte result can pass. Its copy is used as a seed, the
                            // derived point is encoded into 32 bytes, and MessageDigest.isEqual
                            // compares them with relayAasigId in time that does not depend on
                            // where they differ. On a wrong length or a mismatch INVALID_KIT is
                            // thrown, and the catch zeroes the decrypted key before rethrowing.
                            if (rootKey.length == 32) {
                                byte[] seed = new byte[32];
                                System.arraycopy(result, 0, seed, 0, 32);
                                Limbs point;
                                synchronized (seed) {
                                    point = BinaryReader.derive(seed);
                                }
                                byte[] publicKey = new byte[32];
                                BinaryReader.encode(point, publicKey);
                                if (MessageDigest.isEqual(publicKey, relayAasigId)) {
                                    break verified;
                                }
                            }
                            ProtocolErrorCode error = ProtocolErrorCode.INVALID_KIT;
                            throw new AccountOperationException(error);
                        } catch (Throwable e) {
                            Arrays.fill(rootKey, 0, rootKey.length, (byte) 0);
                            throw e;
                        }
                    }
                    // Reached only after verification, so the holder never receives an unchecked
                    // key.
                    rootKeyHolder.pattern = result;
                } else {
                    ThrowHelpers.throwAccountError(ProtocolErrorCode.STALE);
                }
                return result;
            }
            default: {
                Challenge2 fact = (Challenge2) first;
                PersonaConnection connection = (PersonaConnection) second;
                ExpiringEntry connecting = (ExpiringEntry) third;
                RelayServiceSetupPlan relayServiceController = (RelayServiceSetupPlan) fourth;
                AccountSnapshot accountSnapshot = (AccountSnapshot) obj;
                TrustStore relayService = (TrustStore) obj2;
                fact.bind(accountSnapshot);
                OutputSink lockState = AppLockGate.lockState;
                // Continues only while the app is not locked and this attempt wins the claim on
                // connecting; otherwise it reports CONFLICT.
                if (!AppLockGate.isLocked(connection.app) && connection.resultHolder.tryClaim(connecting)) {
                    String accountId = fact.detail;
                    Long epoch = fact.expiresAt;
                    OwnerSyncTask mergeTask = new OwnerSyncTask(relayService, relayServiceController, accountId, epoch, null);
                    Object outcome;
                    // Under the plan's lock, ready is checked and then cleared before the task
                    // runs, so each true ready lets one task through. If ready is already false,
                    // the call throws CLOSED. ready stays false even if run throws.
                    synchronized (relayServiceController) {
                        boolean ready = relayServiceController.ready;
                        ErrorKind2 closed = ErrorKind2.CLOSED;
                        ErrorHandler handler = ServiceErrors.defaultHandler;
                        if (!ready) {
                            throw new RelayServiceException(closed);
                        }
                        relayServiceController.ready = false;
                        outcome = mergeTask.run();
                    }
                    result = (AccountEntry) outcome;
                } else {
                    ErrorReporter.fail(ErrorKind2.CONFLICT);
                }
                return result;
            }
        }
    }
}
