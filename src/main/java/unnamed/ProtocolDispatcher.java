/*
 * Routes a three-argument call to one of five operations on its bound receiver, selected by
 * opcode. Opcodes 0, 1, 2 and the default null-check their arguments and forward them to a frame
 * opener, a relay sealer, an encrypted store or a session key deriver. Opcode 3 runs a recovery
 * request under a relay lease. Any throwable, checked or not, is passed on unchanged to the
 * caller.
 */
package unnamed;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.draranex.app.DraraNexApplication;

public final class ProtocolDispatcher extends BoundReference implements ActionHandler {
    /**
     * Selects which operation invoke performs; values other than 0 to 3 go to the default branch.
     */
    public final int opcode;

    public ProtocolDispatcher(int arity, Object receiver, Class owner, String name, String signature, int opcode) {
        super(arity, receiver, owner, name, signature);
        this.opcode = opcode;
    }

    /** invoke under the name a store commit calls it by. */
    public final Object commit(Object arg1, Object arg2, Object arg3) {
        return invoke(arg1, arg2, arg3);
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        try {
            Dispatcher channel3;
            switch (this.opcode) {
                // Opens a frame for a peer with a shared secret, passing null as the last
                // argument.
                case 0:
                    String peer = (String) arg1;
                    SharedSecret secret = (SharedSecret) arg2;
                    byte[] data = (byte[]) arg3;
                    Objects.requireNonNull(peer);
                    Objects.requireNonNull(secret);
                    Objects.requireNonNull(data);
                    channel3 = (Dispatcher) this.receiver;
                    return channel3.openFrame(peer, secret, data, null);
                // Seals a relay root from an encoded public key, a raw private key and a
                // protection code.
                case 1:
                    String encodedPublicKey = (String) arg1;
                    byte[] rawPrivateKey = (byte[]) arg2;
                    byte[] protectionCode = (byte[]) arg3;
                    Objects.requireNonNull(encodedPublicKey);
                    Objects.requireNonNull(rawPrivateKey);
                    Objects.requireNonNull(protectionCode);
                    RelaySealer sealer = (RelaySealer) this.receiver;
                    return sealer.sealRelayRoot(encodedPublicKey, rawPrivateKey, protectionCode);
                // Opens the store with access keys, key names and a network task.
                case 2:
                    Set<String> accessKeys = (Set) arg1;
                    List<String> keyNames = (List) arg2;
                    Task network = (Task) arg3;
                    Objects.requireNonNull(accessKeys);
                    Objects.requireNonNull(keyNames);
                    Objects.requireNonNull(network);
                    EncryptedStore store = (EncryptedStore) this.receiver;
                    return store.open(accessKeys, keyNames, network);
                // The key is not null-checked up front, because a null key just ends this branch
                // without work.
                case 3:
                    String key = (String) arg1;
                    RecoveryNotificationHint hint = (RecoveryNotificationHint) arg2;
                    Task handler = (Task) arg3;
                    Objects.requireNonNull(hint);
                    Objects.requireNonNull(handler);
                    RecoveryCoordinator coordinator2 = (RecoveryCoordinator) this.receiver;
                    DualHolder dualHolder = coordinator2.relayPlan;
                    // Does nothing and returns Unit unless a relay plan exists, its second part
                    // allows the key, the handler returns true and the key is not null, checked in
                    // that order, so the handler runs only after the key is allowed.
                    if (dualHolder != null && ((Basis) dualHolder.second).isAllowedKey(key) && (Boolean) handler.invoke() && key != null) {
                        SecureVault vault = coordinator2.repository;
                        if (vault != null) {
                            // The default store's label and expiry are both required; if either is
                            // missing, the call fails.
                            AccountSnapshot snapshot = vault.openDefaultStore(null);
                            DraraNexApplication app = coordinator2.app;
                            String token = snapshot.label;
                            if (token != null) {
                                Number expiresAt = snapshot.expiresAt;
                                if (expiresAt != null) {
                                    // The scope, the hasher and the adopted closeable each close
                                    // in reverse order of opening, with any failure attached to
                                    // the closing error.
                                    RelayLeaseScope scope = app.startRelayRequest(key, token, expiresAt.longValue(), SessionMode.RECOVERY);
                                    try {
                                        RelayAccountRuntimeLease lease = scope.awaitLease();
                                        RelaySession2 session = lease.getSession();
                                        // An inactive lease is treated as revoked.
                                        if (!lease.isActive()) {
                                            ProtocolUtil.throwError(ConnectionErrorCode.REVOKED);
                                            throw null;
                                        }
                                        // The record fetched through the lease's owner supplies
                                        // the difficulty for the hasher.
                                        RecordBundle record = (RecordBundle) lease.owner.execute(new ServiceAccessor(lease.owner, 5));
                                        PowHasher client = new PowHasher(session, record.difficulty);
                                        try {
                                            Closeable1 closeable1 = lease.adoptCloseable(client);
                                            try {
                                                // Blocks until the hasher has a solution for the
                                                // hint, handing over a task that carries the
                                                // handler, coordinator, key and lease.
                                                client.awaitSolution(hint, new DispatchedTask(handler, coordinator2, key, lease, 24));
                                            } catch (Throwable th) {
                                                Objects2.closeFinally(closeable1, th);
                                                throw th;
                                            }
                                            Objects2.closeFinally(closeable1, null);
                                        } catch (Throwable th2) {
                                            Objects2.closeFinally(client, th2);
                                            throw th2;
                                        }
                                        Objects2.closeFinally(client, null);
                                    } catch (Throwable th3) {
                                        Objects2.closeFinally(scope, th3);
                                        throw th3;
                                    }
                                    Objects2.closeFinally(scope, null);
                                    return Unit.INSTANCE;
                                }
                            }
                            // Reached when the store's label or expiry is null.
                            Errors.fail("Required value was null.");
                            return null;
                        }
                        // Reached when no repository is set.
                        Errors.fail("Required value was null.");
                        return null;
                    }
                    return Unit.INSTANCE;
                default:
                    NoticeKeyBinding binding = (NoticeKeyBinding) arg1;
                    byte[] partnerPublicKey = (byte[]) arg2;
                    byte[] encryptedIdentity = (byte[]) arg3;
                    Objects.requireNonNull(binding);
                    Objects.requireNonNull(partnerPublicKey);
                    Objects.requireNonNull(encryptedIdentity);
                    SessionKeyDeriver deriver = (SessionKeyDeriver) this.receiver;
                    // The receiver must be non-null before it is wrapped into the callback.
                    Objects.requireNonNull(deriver);
                    // Applies the binding to a callback that carries the partner key, the
                    // encrypted identity and the deriver.
                    return (Result2) binding.applyTo(new CallbackDispatcher(partnerPublicKey, encryptedIdentity, deriver, 14));
            }
        } catch (Throwable undeclared) {
            // Any checked exception from the receivers leaves invoke as it was thrown, without
            // being wrapped.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
