/*
 * Validates a request to restore a guest session against an account entry and its current owner
 * binding. It either builds a GUEST_RESTORE setup plan or reports a rejection kind through
 * CborLimits.reject and returns null. The checks run in a fixed order: trust first, then record
 * generation, then binding relay and counter, then trust-store capacity. A plan can later be
 * switched off through deactivate.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class SessionHelper {
    public static final SessionHelper INSTANCE = new SessionHelper();

    /**
     * The flag is cleared under the plan's own monitor, so code synchronising on the same plan
     * sees a consistent value.
     */
    public static void deactivate(RelayServiceSetupPlan relayServiceSetupPlan) {
        synchronized (relayServiceSetupPlan) {
            relayServiceSetupPlan.ready = false;
        }
    }

    public static RelayServiceSetupPlan openRestoreSession(AccountRecord2 accountRecord, RelayOwnerBinding relayOwnerBinding, AccountEntry accountEntry, TrustStore trustStore, long observed, String ownerKeyHex, long epoch, RelayGuestInvitation relayGuestInvitation) {
        boolean eligible;
        RelayOwnerBinding currentBinding = accountEntry.ownerBinding;
        RelayPrincipalCertificate relayPrincipalCertificate = accountEntry.certificate;
        // To be eligible, the owner key must pass the HashUtil check against a 64-character
        // lowercase hex pattern and must not be the new binding's owner. It is also compared with
        // the current binding's owner, which is null when there is no binding. The entry must be
        // active and have a certificate whose epoch equals the requested one, and that epoch must
        // fit in an unsigned 32-bit range.
        if (HashUtil.matches("[0-9a-f]{64}", ownerKeyHex, ownerKeyHex)
                && !relayOwnerBinding.ownerId.equals(ownerKeyHex)
                && !KotlinIntrinsics.k(currentBinding != null ? currentBinding.ownerId : null, ownerKeyHex)
                && accountEntry.active
                && relayPrincipalCertificate != null
                && relayPrincipalCertificate.epoch == epoch
                && 0 <= epoch && epoch < 4294967296L) {
            eligible = true;
        } else {
            eligible = false;
        }
        if (!eligible) {
            CborLimits.reject(ErrorKind2.TRUST);
            return null;
        }
        // The generation is read after observe but before applyUpdate merges the entry's record,
        // so the comparisons below use the incoming value.
        accountRecord.observe(observed);
        long generation = accountRecord.generation;
        AccountRecord2 currentRecord = accountEntry.record;
        accountRecord.applyUpdate(currentRecord);
        // Example: an incoming generation of 5 against a current 7 is a ROLLBACK. A generation of
        // 7 against 7 with a different state hash is a CONFLICT.
        if (generation < currentRecord.generation) {
            CborLimits.reject(ErrorKind2.ROLLBACK);
            return null;
        } else if (generation == currentRecord.generation && !accountRecord.stateHash.equals(currentRecord.stateHash)) {
            CborLimits.reject(ErrorKind2.CONFLICT);
            return null;
        } else if (currentBinding == null) {
            CborLimits.reject(ErrorKind2.TRUST);
            return null;
        } else {
            long currentCounter = currentBinding.counter;
            long counter = relayOwnerBinding.counter;
            // The binding must name the same relay as the record, and its counter must not go
            // backwards.
            if (!relayOwnerBinding.relayId.equals(accountRecord.relayId) || counter < currentCounter) {
                CborLimits.reject(ErrorKind2.ROLLBACK);
                return null;
            } else if (counter != currentCounter || relayOwnerBinding.fingerprint.equals(currentBinding.fingerprint)) {
                checkCapacity(trustStore.listEntries());
                WriterRevision snapshot = trustStore.getSnapshot();
                ChangeKind changeKind = ChangeKind.RESTORE;
                return new RelayServiceSetupPlan(changeKind, accountRecord, accountEntry, true, ProfileAction.GUEST_RESTORE, snapshot, relayOwnerBinding, ownerKeyHex, Long.valueOf(epoch), relayGuestInvitation);
            } else {
                CborLimits.reject(ErrorKind2.CONFLICT);
                return null;
            }
        }
    }

    public static void checkCapacity(List<AccountEntry> list) {
        int size;
        if (list.isEmpty()) {
            size = 0;
        } else {
            Iterator<AccountEntry> it = list.iterator();
            int inactive = 0;
            while (it.hasNext()) {
                // Only inactive entries are counted. The negative test catches int overflow of the
                // count and ends in throw null, which raises a NullPointerException if the call
                // before it returns.
                if (!it.next().active && (inactive = inactive + 1) < 0) {
                    ListExtensions.v1();
                    throw null;
                }
            }
            size = inactive;
        }
        // Sixteen or more inactive entries are reported as a CAPACITY rejection.
        if (size >= 16) {
            CborLimits.reject(ErrorKind2.CAPACITY);
        }
    }
}
