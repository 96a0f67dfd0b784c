package unnamed;

import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.draranex.app.DraraNexApplication;

/**
 * Bound function reference whose target is chosen by {@code caseIndex}.
 */
public final class SwitchingTask extends ReflectiveCall implements Action2 {
    public final int caseIndex;
    // The bound receiver, under the name the cases read it by.
    public final Object lockedViews;

    public SwitchingTask(int paramCount, Object receiver, Class owner, String method, String signature, int caseIndex) {
        super(paramCount, receiver, owner, method, signature);
        this.caseIndex = caseIndex;
        this.lockedViews = receiver;
    }

    // Callers name the one call after what the bound function does for them.
    public final Object release(Object value) {
        return invoke(value);
    }

    public final Object resolve(Object value) {
        return invoke(value);
    }

    public final Object publish(Object value) {
        return invoke(value);
    }

    public final Object send(Object value) {
        return invoke(value);
    }

    /** The zero-argument references: 24 is IndexHost.authority(). */
    public final Object invoke() {
        if (this.caseIndex == 24 && this.lockedViews instanceof IndexHost) {
            return ((IndexHost) this.lockedViews).authority();
        }
        throw new IllegalStateException("SwitchingTask " + this.caseIndex + " takes an argument");
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0:
                long seed = ((Number) obj).longValue();
                RandomUtils randomUtils = (RandomUtils) this.lockedViews;
                randomUtils.getClass();
                return RandomUtils.nextLongAboveHalf(seed);
            case 1:
                long seed2 = ((Number) obj).longValue();
                RandomUtils randomUtils2 = (RandomUtils) this.lockedViews;
                randomUtils2.getClass();
                return RandomUtils.nextLongAboveHalf(seed2);
            case 2:
                String text = (String) obj;
                text.getClass();
                Dispatcher normalSessionInterface = (Dispatcher) this.lockedViews;
                normalSessionInterface.withdrawObject(text);
                return UnitType.a;
            case 3:
                AutoCloseable closeable = (AutoCloseable) obj;
                closeable.getClass();
                DraraNexApplication draraNexApplication = (DraraNexApplication) this.lockedViews;
                int i = DraraNexApplication.DEFAULT_FLAGS;
                draraNexApplication.backgroundExecutor.execute(new ActionRunnable(draraNexApplication, closeable));
                return UnitType.a;
            case 4:
                byte[] grantBytes = (byte[]) obj;
                grantBytes.getClass();
                NotificationController notificationController = (NotificationController) this.lockedViews;
                notificationController.getClass();
                LinkedHashMap accounts = TrustCodec.decode(grantBytes);
                List accountList;
                try {
                    Iterable iterable = accounts.values();
                    ArrayList entries = new ArrayList(CollectionUtil.sizeOrDefault(iterable));
                    Iterator entryIterator = iterable.iterator();
                    while (entryIterator.hasNext()) {
                        BindingEntry entry = (BindingEntry) entryIterator.next();
                        RelayPrincipalMaterial keyHandle;
                        entries.add(new AccountEntry(entry.descriptor, entry.enabled, entry.ownerBinding,
                                (keyHandle = entry.principal) != null ? keyHandle.record : null, entry.removed));
                    }
                    accountList = Collections.unmodifiableList(entries);
                    accountList.getClass();
                } finally {
                    TrustCodec.wipe(accounts);
                }
                notificationController.app.sessionLock.getClass();
                UnsavedWithdrawalCache recoveryRecords = TrustStateHolder.buildTrustMap(accountList);
                CatalogInfo recoveryState = notificationController.choices;
                long stateData;
                synchronized (recoveryState) {
                    stateData = recoveryState.revision;
                }
                OneTimeKeyHolder holder = notificationController.syncCoordinator;
                ActionDispatcher actionDispatcher = new ActionDispatcher(grantBytes, 1);
                RelayMembership membership;
                synchronized (holder) {
                    if (holder.consumed) {
                        throw new IllegalStateException("Check failed.");
                    }
                    NotificationReceiveProfile profile = null;
                    NotificationReceiveProfile snapshot = holder.snapshot();
                    if (snapshot != null) {
                        Object result;
                        try {
                            result = actionDispatcher.apply(snapshot);
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } finally {
                                Objects2.closeFinally(snapshot, error);
                            }
                        }
                        Objects2.closeFinally(snapshot, null);
                        profile = (NotificationReceiveProfile) result;
                    }
                    try {
                        membership = new RelayMembership(holder, holder.consume(), profile);
                    } catch (Throwable error) {
                        if (profile != null) {
                            profile.close();
                        }
                        throw error;
                    }
                }
                return new SessionHandle(membership, notificationController, recoveryRecords, accountList, stateData);
            case 5:
                RecoveryDocumentReceipt receipt = (RecoveryDocumentReceipt) obj;
                receipt.getClass();
                SharedPreferences.Editor edit = ((RecoveryDocumentManager) this.lockedViews).prefs.edit();
                ReceiptHeader header = receipt.sender;
                if (header == null) {
                    edit.remove("account").remove("location").remove("epoch").remove("description");
                } else {
                    edit.putString("account", header.account).putString("location", header.location).putString("description", receipt.documentId);
                    Long epoch = header.epoch;
                    if (epoch == null) {
                        edit.remove("epoch");
                    } else {
                        edit.putLong("epoch", epoch.longValue());
                    }
                }
                edit.putBoolean("uncertain", receipt.complete);
                RecoveryDocumentWrite pending = receipt.proof;
                if (pending == null) {
                    edit.remove("pending_token").remove("pending_account").remove("pending_epoch").remove("pending_location");
                } else {
                    ReceiptHeader pendingHeader = pending.writeToken;
                    SharedPreferences.Editor pendingEdit = edit.putString("pending_token", pending.documentId)
                            .putString("pending_account", pendingHeader.account);
                    Long pendingEpoch = pendingHeader.epoch;
                    if (pendingEpoch == null) {
                        ThrowHelpers.throwIllegalState("Required value was null.");
                        return null;
                    }
                    pendingEdit.putLong("pending_epoch", pendingEpoch.longValue()).putString("pending_location", pendingHeader.location);
                }
                if (edit.commit()) {
                    return UnitType.a;
                }
                ThrowHelpers.throwIllegalState("RECOVERY_DOCUMENT_RECEIPT_UNAVAILABLE");
                return null;
            case 6:
                RecoveryPage page = (RecoveryPage) obj;
                page.getClass();
                MainThreadScheduler op = (MainThreadScheduler) this.lockedViews;
                op.getClass();
                MainThreadScheduler.assertMainThread();
                if (op.running) {
                    op.current = page;
                    if (!op.paused && !op.cancelled) {
                        op.current = null;
                        op.listener.deliver(page);
                    }
                }
                return UnitType.a;
            case 7:
                String entryKey = (String) obj;
                entryKey.getClass();
                return ((RecoveryStore) this.lockedViews).readEntry(entryKey);
            case 8:
                SyncStatus status = SyncStatus.SERVICE;
                String accountKey = (String) obj;
                RecoveryCoordinator coordinator = (RecoveryCoordinator) this.lockedViews;
                DualHolder relayPlan = coordinator.relayPlan;
                if (relayPlan != null && ((Basis) relayPlan.second).isAllowedKey(accountKey)) {
                    DualHolder currentPlan = coordinator.relayPlan;
                    if (currentPlan != null) {
                        currentPlan.findByName(accountKey);
                        if (accountKey != null) {
                            SecureVault secureVault = coordinator.repository;
                            if (secureVault != null) {
                                AccountSnapshot accountSnapshot = secureVault.openDefaultStore(null);
                                DraraNexApplication app = coordinator.app;
                                String keyId = accountSnapshot.detail;
                                if (keyId != null) {
                                    Number expiresAt = accountSnapshot.expiresAt;
                                    if (expiresAt != null) {
                                        RelayLeaseScope relayLeaseScope = app.startRelayRequest(accountKey, keyId, expiresAt.longValue(), SessionMode.RECOVERY);
                                        try {
                                            RelayAccountRuntimeLease lease = relayLeaseScope.awaitLease();
                                            RecoveryRelayTarget origin = ChannelRegistry.resolve(lease, null);
                                            RecoveryServiceOrigin serviceOrigin = new RecoveryServiceOrigin(accountKey, origin.primary, origin.secondary, null);
                                            ResourceCallTask allowedCall = new ResourceCallTask(0, lease, RelayAccountRuntimeLease.class, "allowed", "allowed()Z", 16);
                                            CloseableRegistry leaseBinding = new CloseableRegistry(lease, 0);
                                            ResourceCallTask closeCall = new ResourceCallTask(0, relayLeaseScope, RelayLeaseScope.class, "close", "close()V", 17);
                                            RelayMembershipContext controller = lease.controller();
                                            AccessPolicy control = null;
                                            if (controller != null) {
                                                control = new AccessPolicy(lease.owner(), controller,
                                                        new ResourceCallTask(0, lease, RelayAccountRuntimeLease.class, "allowed", "allowed()Z", 18));
                                            }
                                            return new CloseableScope(serviceOrigin, allowedCall, leaseBinding, closeCall, control);
                                        } catch (Throwable error) {
                                            relayLeaseScope.close();
                                            throw error;
                                        }
                                    }
                                }
                                ErrorReporter.fail("Required value was null.");
                                return null;
                            }
                            ErrorReporter.fail("Required value was null.");
                            return null;
                        }
                        ThrowHelpers.throwWrappedDecode(status);
                        return null;
                    }
                    ErrorReporter.fail("Required value was null.");
                    return null;
                }
                ThrowHelpers.throwWrappedDecode(status);
                return null;
            case 9:
                RelayServiceSetupPlan setupPlan = (RelayServiceSetupPlan) obj;
                setupPlan.getClass();
                ((SessionHelper) this.lockedViews).getClass();
                SessionHelper.deactivate(setupPlan);
                return UnitType.a;
            case 10:
                RelayServiceSetupPlan setupPlan2 = (RelayServiceSetupPlan) obj;
                setupPlan2.getClass();
                ((SessionHelper) this.lockedViews).getClass();
                SessionHelper.deactivate(setupPlan2);
                return UnitType.a;
            case 11:
                RelayServiceSetupPlan setupPlan3 = (RelayServiceSetupPlan) obj;
                setupPlan3.getClass();
                ((SessionHelper) this.lockedViews).getClass();
                SessionHelper.deactivate(setupPlan3);
                return UnitType.a;
            case 12:
                RelayServiceSetupPlan setupPlan4 = (RelayServiceSetupPlan) obj;
                setupPlan4.getClass();
                ((SessionHelper) this.lockedViews).getClass();
                SessionHelper.deactivate(setupPlan4);
                return UnitType.a;
            case 13:
                RelayConnection relayConnection = (RelayConnection) obj;
                relayConnection.getClass();
                RecoverySession recoverySession = (RecoverySession) this.lockedViews;
                Object lock = recoverySession.lock;
                AppSession sessionOwner = recoverySession.context;
                byte[] secret;
                synchronized (lock) {
                    if (recoverySession.isUsable()) {
                        byte[] source = sessionOwner.localId().compareTo(recoverySession.managed.descriptor.peerName) < 0
                                ? recoverySession.sendKeyBytes : recoverySession.receiveKeyBytes;
                        if (source != null) {
                            secret = Arrays.copyOf(source, source.length);
                        } else {
                            throw new IllegalStateException("Required value was null.");
                        }
                    } else {
                        throw new IllegalStateException("Check failed.");
                    }
                }
                // The secret copy is zeroed on every exit path.
                try {
                    if (recoverySession.context.localId().compareTo(recoverySession.managed.descriptor.peerName) >= 0) {
                        if (secret.length == 67 && secret[0] == 2) {
                            RelayCustody relayCustody = new RelayCustody(ByteBuffer.wrap(secret).getShort(1) & 0xFFFF, 1, ByteArrays.copyOfRange(secret, 3, 35), ByteArrays.copyOfRange(secret, 35, 67));
                            CompletableFuture submitted;
                            try {
                                submitted = relayConnection.submit(relayCustody);
                            } catch (Throwable error) {
                                try {
                                    throw error;
                                } catch (Throwable rethrown) {
                                    Objects2.closeFinally(relayCustody, error);
                                    throw rethrown;
                                }
                            }
                            Objects2.closeFinally(relayCustody, null);
                            Arrays.fill(secret, 0, secret.length, (byte) 0);
                            return submitted;
                        }
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    if (secret.length == 67 && secret[0] == 2) {
                        int version = ByteBuffer.wrap(secret).getShort(1) & 0xFFFF;
                        if (1 <= version && version < 65536) {
                            byte[] keyPart = ByteArrays.copyOfRange(secret, 3, 35);
                            RelayCustody legacyCustody = new RelayCustody(version, 0, keyPart, ByteArrays.copyOfRange(secret, 35, 67));
                            CompletableFuture thenCompose;
                            try {
                                thenCompose = relayConnection.submitLegacy(legacyCustody).thenCompose(new TaggedFunction(new TransformTask(2, relayConnection), 4));
                            } catch (Throwable error) {
                                try {
                                    throw error;
                                } catch (Throwable rethrown) {
                                    Objects2.closeFinally(legacyCustody, error);
                                    throw rethrown;
                                }
                            }
                            Objects2.closeFinally(legacyCustody, null);
                            thenCompose.getClass();
                            Arrays.fill(secret, 0, secret.length, (byte) 0);
                            return thenCompose;
                        }
                    }
                    throw new IllegalArgumentException("Failed requirement.");
                } catch (Throwable e) {
                    Arrays.fill(secret, 0, secret.length, (byte) 0);
                    throw e;
                }
            case 14:
                String tableKey = (String) obj;
                return ((SocialTableManager) this.lockedViews).loadAcceptances(tableKey);
            case 15:
                Key5 bindingKey = (Key5) obj;
                bindingKey.getClass();
                PeerConnection connState = (PeerConnection) ((AppSession) this.lockedViews).connections.get(bindingKey.id);
                if (connState != null) {
                    if (!Objects2.areEqual(connState.binding, bindingKey)) {
                        connState = null;
                    }
                    if (connState != null) {
                        connState.getPump().attachLifecycle(new MemberCallTask(0, connState, PeerConnection.class, "lifecycleCurrent", "lifecycleCurrent()Z", 9));
                    }
                }
                return UnitType.a;
            case 16:
                String peerName = (String) obj;
                peerName.getClass();
                return ((AppSession) this.lockedViews).peerFor(peerName);
            case 17:
                Key5 peerKey = (Key5) obj;
                peerKey.getClass();
                AppSession op4 = (AppSession) this.lockedViews;
                PeerConnection connState2 = (PeerConnection) op4.connections.get(peerKey.id);
                if (connState2 != null) {
                    TunnelSession sessionPump;
                    if (Objects2.areEqual(connState2.binding, peerKey) || !(sessionPump = connState2.getPump()).running.get() || sessionPump.relay == null) {
                        connState2 = null;
                    }
                    if (connState2 != null) {
                        connState2.getPump().shutdown(null);
                    }
                }
                // Only a single matching contact is accepted.
                int matches = 0;
                Iterator it = op4.contactTable.listRecords().iterator();
                Object match = null;
                while (it.hasNext()) {
                    Object candidate = it.next();
                    if (ProtocolCodec.pathOf((SocialKnownContact) candidate).equals(peerKey.id)) {
                        if (matches == 0) {
                            match = candidate;
                            matches = 1;
                        } else {
                            matches = 0;
                            match = null;
                            break;
                        }
                    }
                }
                SocialKnownContact knownEntry = (SocialKnownContact) match;
                if (knownEntry != null) {
                    InvitationJournal journal = op4.invitations;
                    if (journal == null || !journal.contains(op4.invitationKeyOf(knownEntry)) || op4.connections.containsKey(peerKey.id)) {
                        op4.dropPeer(peerKey, null);
                        return UnitType.a;
                    }
                    if (op4.findService(knownEntry.serviceId) != null) {
                        op4.connectPeer(knownEntry, peerKey, null);
                        return UnitType.a;
                    }
                    Collection values = op4.connections.values();
                    values.getClass();
                    int idleCount = 0;
                    if (!values.isEmpty()) {
                        Iterator valueIterator = values.iterator();
                        while (valueIterator.hasNext()) {
                            ControlSession session = ((PeerConnection) valueIterator.next()).session;
                            if ((session == null || !session.isActive()) && ++idleCount < 0) {
                                Lists.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    if (idleCount >= 4) {
                        op4.dropPeer(peerKey, null);
                        return UnitType.a;
                    }
                    op4.connectPeer(knownEntry, peerKey, null);
                    return UnitType.a;
                }
                op4.dropPeer(peerKey, null);
                return UnitType.a;
            case 18:
                Key5 peerKey2 = (Key5) obj;
                peerKey2.getClass();
                AppSession op5 = (AppSession) this.lockedViews;
                PeerConnection connState4 = (PeerConnection) op5.connections.get(peerKey2.id);
                if (connState4 == null || !Objects2.areEqual(connState4.binding, peerKey2)) {
                    connState4 = null;
                }
                if (connState4 != null) {
                    TunnelSession pump = connState4.getPump();
                    if (!pump.running.get() || pump.relay == null) {
                        connState4.getPump().shutdown(null);
                    }
                } else {
                    op5.dropPeer(peerKey2, null);
                }
                return UnitType.a;
            case 19:
                OwnerRef ownerRef = (OwnerRef) obj;
                ownerRef.getClass();
                AppSession op6 = (AppSession) this.lockedViews;
                PeerConnection connState5 = (PeerConnection) op6.connections.get(ownerRef.key.id);
                if (connState5 == null || connState5.policy != ownerRef) {
                    connState5 = null;
                }
                if (connState5 != null) {
                    connState5.stopped = true;
                    connState5.getPump().shutdown(null);
                } else {
                    NotifyRouter socialAdvertisement = op6.notifyRouter;
                    if (socialAdvertisement != null) {
                        socialAdvertisement.dispatch(ownerRef);
                    }
                }
                return UnitType.a;
            case 20:
                String peerId = (String) obj;
                peerId.getClass();
                AppSession op7 = (AppSession) this.lockedViews;
                PeerConnection connState6 = (PeerConnection) op7.connections.get(peerId);
                boolean sessionFullyVisible = false;
                if (connState6 != null) {
                    OwnerRef policy = connState6.policy;
                    if (policy != null) {
                        ControlSession session6 = connState6.session;
                        if (session6 != null && connState6.binding == null && policy.key.id.equals(peerId) && connState6.isReady()
                                && session6.isActive() && op7.connections.get(peerId) == connState6 && connState6.session == session6) {
                            sessionFullyVisible = true;
                        }
                    }
                }
                return sessionFullyVisible;
            case 21:
                String serviceName = (String) obj;
                return ((AppSession) this.lockedViews).serviceFor(serviceName);
            case 22:
                Throwable failure = (Throwable) obj;
                failure.getClass();
                AppSession op8 = (AppSession) this.lockedViews;
                if (op8.active.get()) {
                    if (AppSession.isFatal(failure)) {
                        op8.resetState();
                        op8.reportStatus("CONTROL_UNAVAILABLE");
                        op8.stop();
                    } else if (op8.shouldStop()) {
                        op8.reportStatus("CONTROL_UNAVAILABLE");
                        op8.stop();
                    }
                }
                return UnitType.a;
            case 23:
                // participantAllowed: a table participant is this person's own current device, or
                // a contact whose stored record is not blocked, is at the participant's epoch,
                // holds the participant's account descriptor and lists its device certificate.
                Entry participant = (Entry) obj;
                participant.getClass();
                SocialTableManager ownerSessionState = (SocialTableManager) this.lockedViews;
                ownerSessionState.getClass();
                if (!participant.accountId.equals(ownerSessionState.localEntry.accountId)) {
                    Object found = null;
                    Iterator it2 = ownerSessionState.entryCache.iterator();
                    while (it2.hasNext()) {
                        Object cached = it2.next();
                        if (Objects2.areEqual(((AccountContactPin) cached).accountName, participant.accountId)) {
                            found = cached;
                            break;
                        }
                    }
                    AccountContactPin record2 = (AccountContactPin) found;
                    if (record2 == null || record2.blocked || record2.epoch != participant.epoch) {
                        return false;
                    }
                    if (!Arrays.equals(record2.getSalt(), IdentityRecoveryCodec.serializeAccountDescriptor(participant.descriptor))) {
                        return false;
                    }
                    byte[] device = IdentityRecoveryCodec.serializeDeviceEpochCertificate(participant.certificate);
                    Iterator it3 = record2.getCiphertexts().iterator();
                    while (it3.hasNext()) {
                        if (Arrays.equals((byte[]) it3.next(), device)) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return participant.digest.equals(ownerSessionState.localEntry.digest)
                            && participant.epoch == ownerSessionState.localEntry.epoch;
                }
            case 24:
                String tableKey2 = (String) obj;
                return ((SocialTableManager) this.lockedViews).loadAcceptances(tableKey2);
            case 25:
                String executorKey = (String) obj;
                executorKey.getClass();
                ConcurrentHashMap localContact = ((TableController) this.lockedViews).pendingMap;
                UiActionFunction factory = new UiActionFunction(7);
                Object executor = localContact.computeIfAbsent(executorKey, new TaggedFunction(factory, 5));
                executor.getClass();
                return (ThreadPoolExecutor) executor;
            case 26:
                String contactKey = (String) obj;
                return ((AppSession) this.lockedViews).contactTable.loadAcceptances(contactKey);
            case 27:
                byte[] frame = (byte[]) obj;
                frame.getClass();
                ((ProtocolFrames) this.lockedViews).getClass();
                ProtocolFrames.requirePrefix("DPGRNT2\u0000", frame);
                return ByteArrays.copyOfRange(frame, 8, 40);
            case 28:
                String pinKey = (String) obj;
                pinKey.getClass();
                IndexHost op9 = (IndexHost) this.lockedViews;
                Map contacts = op9.pins;
                if (contacts == null) {
                    contacts = (Map) op9.execute(TableEvent.INDEX_PIN_CHECK, new IndexHostTask(op9, 2));
                    op9.pins = contacts;
                }
                return (AccountContactPin) contacts.get(pinKey);
            default:
                byte[] frame2 = (byte[]) obj;
                frame2.getClass();
                ((ProtocolFrames) this.lockedViews).getClass();
                ProtocolFrames.requirePrefix("DPGRNT2\u0000", frame2);
                return ByteArrays.copyOfRange(frame2, 8, 40);
        }
    }
}
