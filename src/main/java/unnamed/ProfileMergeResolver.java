/*
 * Resolves an action on one relay account entry against a TrustStore, with kind choosing the
 * outcome. Kind 0 plans a removal, kind 1 plans an enable or disable toggle, and other kinds open
 * a restore session. The first argument is read as an AccountSnapshot and the second as a
 * TrustStore. Each branch finds the single store entry sharing the handler entry's record id. It
 * then requires the activity's RelayPolicy to allow that entry for the snapshot's detail, and the
 * owner binding fingerprints to agree. Failed checks report CONFLICT or TRUST through
 * ErrorReporter and return null.
 */
package unnamed;

import java.util.Iterator;

import org.draranex.app.DraraNexRelaysActivity;

public final class ProfileMergeResolver implements ActionHandler {
    public final DraraNexRelaysActivity activity;
    public final int kind;
    /**
     * The entry the action was started for; its record id, type, owner binding, certificate and
     * enabled flag are what the store entry is checked against.
     */
    public final AccountEntry entry;

    public ProfileMergeResolver(DraraNexRelaysActivity dipersonarelaysactivity, AccountEntry accountentry, int i) {
        kind = i;
        activity = dipersonarelaysactivity;
        entry = accountentry;
    }

    @Override
    public final Object invoke(Object obj, Object obj1, Object obj2) {
        int i = kind;
        DraraNexRelaysActivity dipersonarelaysactivity = activity;
        AccountEntry accountentry = entry;
        switch (i) {
            case 0: {
                AccountRecord2 accountrecord2 = accountentry.record;
                AccountSnapshot snapshot = (AccountSnapshot) obj;
                TrustStore store = (TrustStore) obj1;
                int j = DraraNexRelaysActivity.defaultFlags;
                // Only a single entry with the same id counts as a match
                Iterator iterator = store.listEntries().iterator();
                // The loop yields an entry only when exactly one record id matches. A second
                // match, or no match, leaves null. For example, ids [a, b, a] searched for a end
                // with null.
                Object object = null;
                int m = 0;
                while (true) {
                    if (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (!((AccountEntry) next).record.id.equals(accountrecord2.id))
                            continue;
                        if (m == 0) {
                            m = 1;
                            object = next;
                            continue;
                        }
                    } else if (m != 0)
                        break;
                    object = null;
                    break;
                }
                AccountEntry accountentry2 = (AccountEntry) object;
                if (accountentry2 != null) {
                    // The policy comes from the activity's role field and decides whether this
                    // store entry may be acted on with the snapshot's detail.
                    RelayPolicy model = dipersonarelaysactivity.role;
                    String detail = snapshot.detail;
                    if (detail != null) {
                        if (model.allows(accountentry2, detail)) {
                            RelayOwnerBinding relayownerbinding = accountentry2.ownerBinding;
                            // A missing binding on either side compares as null through
                            // Objects2.areEqual.
                            String fingerprint = relayownerbinding != null ? relayownerbinding.fingerprint : null;
                            RelayOwnerBinding expectedBinding = accountentry.ownerBinding;
                            if (Objects2.areEqual(fingerprint, expectedBinding != null ? expectedBinding.fingerprint : null)
                                    && accountentry2.record.type.equals(accountrecord2.type)) {
                                String id = accountrecord2.id;
                                // The target is looked up again by the same id and under the same
                                // single-match rule as above.
                                Iterator iterator1 = store.listEntries().iterator();
                                Object match = null;
                                int k = 0;
                                while (true) {
                                    if (iterator1.hasNext()) {
                                        Object next = iterator1.next();
                                        if (!((AccountEntry) next).record.id.equals(id))
                                            continue;
                                        if (k == 0) {
                                            k = 1;
                                            match = next;
                                            continue;
                                        }
                                    } else if (k != 0)
                                        break;
                                    match = null;
                                    break;
                                }
                                AccountEntry target = (AccountEntry) match;
                                if (target != null) {
                                    // An entry already marked removed yields UNCHANGED rather than
                                    // a second REMOVE.
                                    ChangeKind changekind = !target.removed ? ChangeKind.REMOVE : ChangeKind.UNCHANGED;
                                    AccountRecord2 targetRecord = target.record;
                                    WriterRevision trustSnapshot = store.getSnapshot();
                                    ProfileAction profileaction = ProfileAction.REMOVE;
                                    return new RelayServiceSetupPlan(changekind, targetRecord, target, false, profileaction,
                                            trustSnapshot, null, 960);
                                }
                                // The recheck found no single match, which is reported as a TRUST
                                // error rather than a CONFLICT.
                                ErrorReporter.report(ErrorKind2.TRUST);
                                return null;
                            }
                        }
                        // Reached when the policy refuses the entry, or the fingerprints or record
                        // types differ.
                        ErrorReporter.report(ErrorKind2.CONFLICT);
                    } else {
                        // A snapshot without detail is treated as a broken precondition, not as a
                        // conflict.
                        ThrowHelpers.throwIllegalState("Required value was null.");
                    }
                } else {
                    ErrorReporter.report(ErrorKind2.CONFLICT);
                }
                return null;
            }
            case 1: {
                AccountRecord2 accountrecord2 = accountentry.record;
                AccountSnapshot snapshot = (AccountSnapshot) obj;
                TrustStore store = (TrustStore) obj1;
                int j = DraraNexRelaysActivity.defaultFlags;
                Iterator iterator = store.listEntries().iterator();
                Object object = null;
                int m = 0;
                while (true) {
                    if (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (!((AccountEntry) next).record.id.equals(accountrecord2.id))
                            continue;
                        if (m == 0) {
                            m = 1;
                            object = next;
                            continue;
                        }
                    } else if (m != 0)
                        break;
                    object = null;
                    break;
                }
                AccountEntry accountentry2 = (AccountEntry) object;
                if (accountentry2 != null) {
                    RelayPolicy model = dipersonarelaysactivity.role;
                    String detail = snapshot.detail;
                    if (detail != null) {
                        if (model.allows(accountentry2, detail)) {
                            RelayOwnerBinding relayownerbinding = accountentry2.ownerBinding;
                            String fingerprint = relayownerbinding != null ? relayownerbinding.fingerprint : null;
                            RelayOwnerBinding expectedBinding = accountentry.ownerBinding;
                            // The handler entry's current enabled flag; the plan requests the
                            // opposite state, kept in flag1.
                            boolean flag = accountentry.enabled;
                            // Unlike kind 0, this branch does not compare record types.
                            if (Objects2.areEqual(fingerprint, expectedBinding != null ? expectedBinding.fingerprint : null)) {
                                // Enabling first registers the record through
                                // Basis.sharedSentinel. This runs before the target recheck, so it
                                // has already happened even when that recheck then reports TRUST.
                                if (!flag)
                                    Basis.sharedSentinel.enableRecord(dipersonarelaysactivity.getAppInstance(), accountrecord2);
                                String id = accountrecord2.id;
                                boolean flag1 = !flag;
                                // Timestamps are in whole seconds since the epoch.
                                long now = System.currentTimeMillis() / 1000L;
                                Iterator iterator1 = store.listEntries().iterator();
                                Object match = null;
                                int k = 0;
                                while (true) {
                                    if (iterator1.hasNext()) {
                                        Object next = iterator1.next();
                                        if (!((AccountEntry) next).record.id.equals(id))
                                            continue;
                                        if (k == 0) {
                                            k = 1;
                                            match = next;
                                            continue;
                                        }
                                    } else if (k != 0)
                                        break;
                                    match = null;
                                    break;
                                }
                                AccountEntry target = (AccountEntry) match;
                                if (target != null) {
                                    AccountRecord2 targetRecord = target.record;
                                    boolean removed = target.removed;
                                    RecordCodec codec = RecordCodec.INSTANCE;
                                    // A removed target cannot be toggled and is reported as a
                                    // TRUST error.
                                    if (!removed) {
                                        if (!flag)
                                            targetRecord.updateTimestamp(now);
                                        ChangeKind changekind = ChangeKind.UNCHANGED;
                                        // The change kind reflects only a real state change. For
                                        // example, when enabling (flag false, flag1 true), a
                                        // target with enabled false gives ENABLE, and a target
                                        // with enabled true stays UNCHANGED while the action is
                                        // still ENABLE.
                                        if (target.enabled != flag1) {
                                            if (!flag)
                                                changekind = ChangeKind.ENABLE;
                                            else
                                                changekind = ChangeKind.DISABLE;
                                        }
                                        ProfileAction profileaction = !flag ? ProfileAction.ENABLE : ProfileAction.DISABLE;
                                        WriterRevision trustSnapshot = store.getSnapshot();
                                        return new RelayServiceSetupPlan(changekind, targetRecord, target, flag1, profileaction,
                                                trustSnapshot, null, 960);
                                    }
                                    ErrorReporter.report(ErrorKind2.TRUST);
                                    return null;
                                }
                                ErrorReporter.report(ErrorKind2.TRUST);
                                return null;
                            }
                        }
                        ErrorReporter.report(ErrorKind2.CONFLICT);
                    } else {
                        ThrowHelpers.throwIllegalState("Required value was null.");
                    }
                } else {
                    ErrorReporter.report(ErrorKind2.CONFLICT);
                }
                return null;
            }
            default: {
                AccountRecord2 accountrecord2 = accountentry.record;
                AccountSnapshot snapshot = (AccountSnapshot) obj;
                TrustStore store = (TrustStore) obj1;
                int j = DraraNexRelaysActivity.defaultFlags;
                // Here detail is read before the lookup, but its null check still comes after the
                // match is found.
                String detail = snapshot.detail;
                Iterator iterator = store.listEntries().iterator();
                Object object = null;
                int m = 0;
                while (true) {
                    if (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (!((AccountEntry) next).record.id.equals(accountrecord2.id))
                            continue;
                        if (m == 0) {
                            m = 1;
                            object = next;
                            continue;
                        }
                    } else if (m != 0)
                        break;
                    object = null;
                    break;
                }
                AccountEntry accountentry2 = (AccountEntry) object;
                if (accountentry2 != null) {
                    RelayPolicy model = dipersonarelaysactivity.role;
                    if (detail != null) {
                        // Restoring requires the policy to allow the entry and the record types to
                        // match, then both the owner binding and the certificate fingerprints to
                        // agree.
                        if (model.allows(accountentry2, detail) && accountentry2.record.type.equals(accountrecord2.type)) {
                            RelayOwnerBinding relayownerbinding = accountentry2.ownerBinding;
                            String fingerprint = relayownerbinding != null ? relayownerbinding.fingerprint : null;
                            RelayOwnerBinding expectedBinding = accountentry.ownerBinding;
                            if (Objects2.areEqual(fingerprint, expectedBinding != null ? expectedBinding.fingerprint : null)) {
                                RelayPrincipalCertificate relayprincipalcertificate = accountentry2.certificate;
                                String certificateFingerprint = relayprincipalcertificate != null
                                        ? relayprincipalcertificate.fingerprint : null;
                                RelayPrincipalCertificate expectedCertificate = accountentry.certificate;
                                if (Objects2.areEqual(certificateFingerprint,
                                        expectedCertificate != null ? expectedCertificate.fingerprint : null)) {
                                    String id = accountrecord2.id;
                                    long now = System.currentTimeMillis() / 1000L;
                                    Number expiresAt = snapshot.expiresAt;
                                    // The snapshot must carry an expiry; without it the branch
                                    // throws instead of reporting.
                                    if (expiresAt != null) {
                                        long expiry = expiresAt.longValue();
                                        Iterator iterator1 = store.listEntries().iterator();
                                        Object match = null;
                                        int k = 0;
                                        while (true) {
                                            if (iterator1.hasNext()) {
                                                Object next = iterator1.next();
                                                if (!((AccountEntry) next).record.id.equals(id))
                                                    continue;
                                                if (k == 0) {
                                                    k = 1;
                                                    match = next;
                                                    continue;
                                                }
                                            } else if (k != 0)
                                                break;
                                            match = null;
                                            break;
                                        }
                                        AccountEntry target = (AccountEntry) match;
                                        if (target != null) {
                                            RelayOwnerBinding targetBinding = target.ownerBinding;
                                            // The restore session is opened with the target's own
                                            // owner binding, so a target without one is a TRUST
                                            // error.
                                            if (targetBinding != null) {
                                                return SessionHelper.openRestoreSession(target.record, targetBinding, target, store, now,
                                                        detail, expiry, null);
                                            }
                                            ErrorReporter.report(ErrorKind2.TRUST);
                                            return null;
                                        }
                                        ErrorReporter.report(ErrorKind2.TRUST);
                                        return null;
                                    }
                                    ThrowHelpers.throwIllegalState("Required value was null.");
                                    return null;
                                }
                            }
                        }
                        ErrorReporter.report(ErrorKind2.CONFLICT);
                    } else {
                        ThrowHelpers.throwIllegalState("Required value was null.");
                    }
                } else {
                    ErrorReporter.report(ErrorKind2.CONFLICT);
                }
                return null;
            }
        }
    }
}
