/*
 * Packs the arguments of one of several deferred operations into generic fields and, when the Task
 * is executed, casts them back and runs the branch picked by mode. The branches cover installing a
 * freshly loaded buffer into a table controller, closing a gift reveal on an activity screen,
 * sealing or installing relay material through the recovery kit store, checking a device-epoch
 * certificate and relay key against a pinned contact before issuing a request, and arming or
 * closing a relay session timeout. Each constructor fixes which field holds which value, so
 * execute must read a field back with the cast its constructor implies. Mode 1 wraps its values in
 * a mode-0 instance and runs it through the store under the store's monitor.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Deferred work item; {@code mode} selects what {@link #execute()} does with the captured values.
 */
public final class DeferredAction3 implements Task {
    /**
     * Chooses the execute branch. The dedicated constructors fix 1, 2, 4, 5 or 6, and the generic
     * constructor passes any value through, so 0 and 3 arrive only that way. Mode 6, and any value
     * outside 0 to 5, falls to the default branch.
     */
    public final int mode;
    /**
     * Untyped slots shared by every mode; which object each one holds depends on the constructor.
     * For example, name is a category key in mode 5, a layout in mode 4 and a Throwable in mode 6.
     */
    public final Object owner;
    public final Object name;
    public final Object extra;
    public final Object data;
    public final Object reference;
    /**
     * In mode 5 this is compared with the controller's generation and in modes 0 to 3 it is the
     * account generation. In mode 4 it is the gift id, and in mode 6 it is the start value
     * subtracted from the transport's current value.
     */
    public final long generation;

    /**
     * Mode 2 constructor: extra carries the relay id string that is sealed into the capsule.
     */
    public DeferredAction3(SecureVault owner, String name, long generation, String extra, byte[] data, byte[] reference) {
        mode = 2;
        this.owner = owner;
        this.name = name;
        this.generation = generation;
        this.extra = extra;
        this.data = data;
        this.reference = reference;
    }

    /**
     * Mode 1 constructor: extra carries the supervisor that the nested mode-0 step needs.
     */
    public DeferredAction3(SecureVault owner, RecoverySupervisor extra, String name, byte[] data, byte[] reference, long generation) {
        mode = 1;
        this.owner = owner;
        this.extra = extra;
        this.name = name;
        this.data = data;
        this.reference = reference;
        this.generation = generation;
    }

    /**
     * Mode 5 constructor: reference is the pending-state token compared by identity, and extra is
     * the key of the local object to load.
     */
    public DeferredAction3(long generation, TableController owner, LiveTableHandle data, String name, AtomicReference reference, String extra) {
        mode = 5;
        this.generation = generation;
        this.owner = owner;
        this.data = data;
        this.name = name;
        this.reference = reference;
        this.extra = extra;
    }

    @Override
    public final Object execute() {
        Object result = null;
        switch (mode) {
            case 5: {
                long expectedGeneration = generation;
                TableController owner = (TableController) this.owner;
                LiveTableHandle data = (LiveTableHandle) this.data;
                String categoryKey = (String) this.name;
                AtomicReference pending = (AtomicReference) this.reference;
                String objectKey = (String) this.extra;
                // Every condition must hold at run time: the controller's generation is unchanged,
                // the connection is the same instance, the controller is active, the category is
                // marked ready, and the pending state is still the exact AtomicReference captured
                // here. A mismatch on any of them goes to the failure branch instead.
                if (expectedGeneration == owner.generation.get() && owner.connection == data && owner.active && owner.readySet.contains(categoryKey) && owner.pendingStates.get(categoryKey) == pending) {
                    ShareSession backend = data.resources.getSource().session();
                    LocalObject lo = backend.loadLocalObject(objectKey);
                    // Wraps a copy of the loaded bytes in a new buffer whose callback is a mode-7
                    // SwitchTask bound to the same controller, generation, handle and category.
                    SecureBuffer bp = new SecureBuffer(lo.kind, true, lo.bytes.copy(), new SwitchTask(owner, expectedGeneration, data, categoryKey, 7), null, new AtomicLong(Long.MAX_VALUE), null, null, null, 0, 4032);
                    // The pending token is checked again after the buffer is built. If the state
                    // was replaced while loading, the new buffer is closed instead of installed.
                    if (bp.isUsable() && owner.pendingStates.get(categoryKey) == pending) {
                        // put returns the buffer previously mapped to this category, which is
                        // closed so that only the newly installed one stays open.
                        SecureBuffer resource = (SecureBuffer) owner.resourceMap.put(categoryKey, bp);
                        if (resource != null) {
                            resource.close();
                        }
                        result = bp;
                    } else {
                        bp.close();
                    }
                } else {
                    Failures.illegalState("Check failed.");
                }
                // The result is the installed buffer, or null when the new buffer was closed
                // instead.
                return result;
            }
            case 4: {
                DraraNexTavoloActivity this$0 = (DraraNexTavoloActivity) this.owner;
                long giftId = this.generation;
                final FrameLayout root = (FrameLayout) this.name;
                final GiftRevealView reveal = (GiftRevealView) this.data;
                final LinearLayout attitudeContainer = (LinearLayout) this.reference;
                final TextView ownerNotice = (TextView) this.extra;
                // Nothing happens unless the activity is still active, still shows the same gift
                // id and is on the giftDetail screen, so a late callback cannot change a screen
                // the user has left.
                if (!this$0.active || giftId != this$0.activeGiftId || !Objects2.equals(this$0.screen, "giftDetail")) {
                } else {
                    this$0.contactPicker = null;
                    root.removeView(reveal);
                    // Importance 0 is the automatic accessibility mode, and 262144 is
                    // FOCUS_AFTER_DESCENDANTS, so the container's children can take focus again
                    // before the container itself.
                    attitudeContainer.setImportantForAccessibility(0);
                    attitudeContainer.setDescendantFocusability(262144);
                    DraraNexTavoloActivity.bindOwnershipNotice(ownerNotice, this$0);
                    ownerNotice.announceForAccessibility("Regalo aperto");
                }
                return Unit.INSTANCE;
            }
            case 3: {
                SecureVault owner = (SecureVault) this.owner;
                String accountId = (String) this.name;
                long accountGeneration = this.generation;
                byte[] relayKitId = (byte[]) this.data;
                byte[] relayEpoch = (byte[]) this.reference;
                RelayTarget target = (RelayTarget) this.extra;
                RecoveryKitStore rks = owner.store;
                // Under the store's monitor, checkFresh and findStateAt run only for their
                // effects, since the returned state is not kept. installRelay runs after the
                // monitor is released.
                synchronized (rks) {
                    RegexPattern defaults = RecoveryKitStore.PATTERN;
                    rks.checkFresh(null);
                    rks.findStateAt(accountGeneration, accountId);
                }
                owner.installRelay(relayKitId, relayEpoch, target);
                return Unit.INSTANCE;
            }
            case 2: {
                SecureVault owner = (SecureVault) this.owner;
                String accountId = (String) this.name;
                long accountGeneration = this.generation;
                String relayId = (String) this.extra;
                byte[] relayKitId = (byte[]) this.data;
                byte[] relayEpoch = (byte[]) this.reference;
                RecoveryKitStore rks = owner.store;
                synchronized (rks) {
                    RegexPattern defaults = RecoveryKitStore.PATTERN;
                    rks.checkFresh(null);
                    // A recovery in progress makes the request STALE before the record is looked
                    // up.
                    if (rks.recovering) {
                        throw new AccountOperationException(ProtocolErrorCode.STALE);
                    }
                    AccountRecord l = rks.findStateAt(accountGeneration, accountId);
                    // The relay root is sealed to the kit only for a COMPLETE record holding a
                    // 32-byte padlock; anything else is KIT_REQUIRED.
                    if (Objects2.equals(l.phase, "COMPLETE")) {
                        byte[] kitPadlock = l.kitPadlock;
                        if (kitPadlock.length == 32) {
                            return RecoveryKit.sealCapsule(relayId, kitPadlock, relayKitId, relayEpoch);
                        }
                    }
                    throw new AccountOperationException(ProtocolErrorCode.KIT_REQUIRED);
                }
            }
            case 1: {
                SecureVault owner = (SecureVault) this.owner;
                RecoverySupervisor supervisor = (RecoverySupervisor) this.extra;
                String relayId = (String) this.name;
                byte[] relayKitId = (byte[]) this.data;
                byte[] relayEpoch = (byte[]) this.reference;
                long accountGeneration = this.generation;
                RecoveryKitStore rks = owner.store;
                AccountSnapshot snapshot;
                synchronized (rks) {
                    // Repackages this action's values into a mode-0 action owned by the store.
                    // Because of the generic constructor's argument order, name, data, reference
                    // and extra stay in the same slots.
                    DeferredAction3 action = new DeferredAction3(rks, relayId, accountGeneration, relayKitId, relayEpoch, supervisor, 0);
                    RegexPattern defaults = RecoveryKitStore.PATTERN;
                    // runLocked runs the mode-0 action, and its result, cast to an account
                    // snapshot, becomes this step's result.
                    snapshot = (AccountSnapshot) rks.runLocked(null, action);
                }
                return snapshot;
            }
            case 0: {
                ProtocolErrorCode mismatch = ProtocolErrorCode.PIN_MISMATCH;
                RecoveryKitStore store = (RecoveryKitStore) this.owner;
                String accountId = (String) this.name;
                long accountGeneration = this.generation;
                byte[] certificateBytes = (byte[]) this.data;
                byte[] relayKey = (byte[]) this.reference;
                RecoverySupervisor supervisor = (RecoverySupervisor) this.extra;
                AccountRecord recovery = store.currentRecord;
                // The checks run from coarse to fine, and each failure raises its own code: a
                // missing or unverified record gives KIT_REQUIRED, an unknown contact gives
                // PIN_MISMATCH, and a registration other than the captured generation gives STALE.
                // Every disagreement about certificates or keys gives CONFLICT.
                if (recovery != null) {
                    // A record counts only when COMPLETE with a verified kit id; otherwise the
                    // result is KIT_REQUIRED.
                    if (!Objects2.equals(recovery.phase, "COMPLETE") || recovery.verified.length() <= 0) {
                        recovery = null;
                    }
                    if (recovery != null) {
                        AccountContactPin contact = RecoveryKitStore.findContactLocked(store, accountId);
                        if (contact != null) {
                            long pinnedFloor = contact.epoch;
                            if (contact.registration == accountGeneration) {
                                CborOptions config = IdentityRecoveryCodec.certificateLimits;
                                RecoveryAccountDescriptor view = IdentityRecoveryCodec.parseAccountDescriptor(contact.descriptor());
                                RecoveryDeviceEpochCertificate candidate = IdentityRecoveryCodec.parseDeviceEpochCertificate(certificateBytes, view);
                                // A blocked contact, or a candidate whose version differs from the
                                // contact's epoch, drops to the CONFLICT at the end. For example,
                                // a pinned epoch of 4 with a candidate at version 5 is rejected.
                                if (!contact.blocked && candidate.version == pinnedFloor) {
                                    // exactly one pinned certificate may sit at the pinned epoch
                                    int equivocations = 0;
                                    for (Object pinned : contact.certificates()) {
                                        // The negative test catches int overflow, because the
                                        // increment can only go negative after wrapping past
                                        // Integer.MAX_VALUE. Two pinned certificates at the epoch
                                        // give a count of 2, which fails the equality test below.
                                        if (IdentityRecoveryCodec.parseDeviceEpochCertificate((byte[]) pinned, view).version == pinnedFloor && ++equivocations < 0) {
                                            CountChecks.throwCountOverflow();
                                            throw null;
                                        }
                                    }
                                    if (equivocations == 1) {
                                        ArrayList certificates = contact.certificates();
                                        if (!certificates.isEmpty()) {
                                            // The candidate is serialized again and must equal one
                                            // pinned certificate byte for byte; parsing it
                                            // successfully is not enough.
                                            boolean knownCertificate = false;
                                            for (Object pinned : certificates) {
                                                if (MessageDigest.isEqual((byte[]) pinned, IdentityRecoveryCodec.serializeDeviceEpochCertificate(candidate))) {
                                                    knownCertificate = true;
                                                    break;
                                                }
                                            }
                                            if (!knownCertificate) {
                                                Failures.raise(ProtocolErrorCode.CONFLICT);
                                                return null;
                                            }
                                            // A candidate whose identity digest appears among the
                                            // contact's sealed keys is rejected as a conflict.
                                            for (Object sealed : contact.sealedKeys()) {
                                                if (MessageDigest.isEqual((byte[]) sealed, candidate.content.keys.identityDigest().toByteArray())) {
                                                    Failures.raise(ProtocolErrorCode.CONFLICT);
                                                    return null;
                                                }
                                            }
                                            // The relay key must be exactly 32 bytes long and must
                                            // appear among the contact's public keys. A key of any
                                            // other length, or an empty key list, falls through to
                                            // CONFLICT.
                                            if (relayKey.length == 32) {
                                                ArrayList publicKeys = contact.publicKeys();
                                                if (!publicKeys.isEmpty()) {
                                                    boolean knownKey = false;
                                                    for (Object pinnedKey : publicKeys) {
                                                        if (MessageDigest.isEqual((byte[]) pinnedKey, relayKey)) {
                                                            knownKey = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!knownKey) {
                                                        Failures.raise(ProtocolErrorCode.CONFLICT);
                                                        return null;
                                                    }
                                                    // The supervisor's persisted state must describe the
                                                    // same device as the recovery record. Its
                                                    // localDescriptor and localCertificate are compared
                                                    // with the record's descriptor and
                                                    // currentCertificate, and any difference raises
                                                    // PIN_MISMATCH.
                                                    byte[] persistedState = supervisor.getStateBytes();
                                                    try {
                                                        LinkedHashMap localState = PayloadCodec.toLinkedMap(PayloadCodec.decodeVerified(persistedState, PayloadCodec.TABLE_LIMITS));
                                                        LinkedHashMap recoveryMap = PayloadCodec.decodeMap(recovery.body);
                                                        if (!MessageDigest.isEqual(PayloadCodec.bytesField(localState, "localDescriptor"),
                                                                PayloadCodec.bytesField(recoveryMap, "descriptor"))
                                                                || !MessageDigest.isEqual(PayloadCodec.bytesField(localState,
                                                                "localCertificate"),
                                                                PayloadCodec.bytesField(recoveryMap, "currentCertificate"))) {
                                                            throw new AccountOperationException(mismatch);
                                                        }
                                                    } finally {
                                                        // The state bytes are zeroed in finally, so they are
                                                        // wiped whether the comparison passes, fails, or
                                                        // decoding throws.
                                                        Arrays.fill(persistedState, 0, persistedState.length, (byte) 0);
                                                    }
                                                    byte[] descriptorDigest = view.key.encoded();
                                                    byte[] certificateDigest = candidate.certificateDigest();
                                                    // Only after every check passes is a request built
                                                    // from the candidate's identity, the descriptor's
                                                    // encoded key, the certificate digest and the relay
                                                    // key. Completion goes to a callback holding the
                                                    // record and the store, and the store's current
                                                    // status is returned.
                                                    supervisor.completeRequest(supervisor.createRequest(candidate.identity, descriptorDigest, certificateDigest, relayKey), new Callback2(recovery, store));
                                                    return store.getStatus(null);
                                                }
                                            }
                                        }
                                    }
                                }
                                Failures.raise(ProtocolErrorCode.CONFLICT);
                                return null;
                            }
                            Failures.raise(ProtocolErrorCode.STALE);
                            return null;
                        }
                        Failures.raise(mismatch);
                        return result;
                    }
                }
                Failures.raise(ProtocolErrorCode.KIT_REQUIRED);
                return null;
            }
            default: {
                RelaySession session = (RelaySession) this.owner;
                byte[] key = (byte[]) this.data;
                Throwable error = (Throwable) this.name;
                RelayNotificationTransport transport = (RelayNotificationTransport) this.reference;
                long startedAt = this.generation;
                TaskScheduler scheduler = (TaskScheduler) this.extra;
                Unit done = Unit.INSTANCE;
                // The session is touched only when it is ready and still holds the exact key array
                // captured here, compared by reference. Otherwise a stale callback returns without
                // changing anything.
                if (session.isReady() && session.key == key) {
                    if (error == null) {
                        long elapsed = ((Number) transport.startPolicy.get()).longValue() - startedAt;
                        long floor = 0L;
                        // A non-null error, or an elapsed value outside 0 to 29999, closes the
                        // session instead of arming a timeout.
                        if (0L <= elapsed && elapsed < 30000L) {
                            session.active = true;
                            // The delay is what remains of 25000 after reading the current value a
                            // second time, clamped at zero. A start of 1000 read at 11000 gives
                            // 15000, while a read at 27000 gives -2000 and so 0.
                            long delay = 25000L - (((Number) transport.startPolicy.get()).longValue() - startedAt);
                            // The session keeps the scheduled handle for a mode-6 Timeout bound to
                            // itself.
                            session.replaceResource(scheduler.schedule(delay >= 0L ? delay : floor, new Timeout(session, 6)));
                            return done;
                        }
                    }
                    session.close();
                }
                return done;
            }
        }
    }

    /**
     * Mode 4 constructor: generation is the gift id that the activity must still show, and extra
     * is the notice used for the announcement.
     */
    public DeferredAction3(DraraNexTavoloActivity owner, long generation, FrameLayout name, GiftRevealView data, LinearLayout reference, TextView extra) {
        mode = 4;
        this.owner = owner;
        this.generation = generation;
        this.name = name;
        this.data = data;
        this.reference = reference;
        this.extra = extra;
    }

    /**
     * The only constructor that can produce mode 0 or 3; mode is stored as given, without a check.
     */
    public DeferredAction3(Object owner, String name, long generation, byte[] data, byte[] reference, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.name = name;
        this.generation = generation;
        this.data = data;
        this.reference = reference;
        this.extra = extra;
    }

    /**
     * Mode 6 constructor: name carries a Throwable that may be null, and a non-null one makes
     * execute close the session.
     */
    public DeferredAction3(RelaySession owner, byte[] data, Throwable name, RelayNotificationTransport reference, long generation, TaskScheduler extra) {
        mode = 6;
        this.owner = owner;
        this.data = data;
        this.name = name;
        this.reference = reference;
        this.generation = generation;
        this.extra = extra;
    }
}
