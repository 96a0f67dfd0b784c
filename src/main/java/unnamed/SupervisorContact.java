/*
 * An immutable snapshot of a recovery supervisor contact: account descriptor, device epoch
 * certificates, revocations, consent text and flags. getStatus derives a single AccountState from
 * these in a fixed priority order. Its helpers look at the certificates whose version equals
 * maxEpoch. hasMultipleKnown counts them, findSingleKnown returns the only one or throws, and
 * hasReusedIdentity compares the current certificate's signer identity against older or revoked
 * ones. copyWith builds a changed copy, with a bitmask choosing which fields are kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class SupervisorContact {
    public final RecoveryAccountDescriptor descriptor;
    /**
     * The epoch that counts as current; the helpers below match certificates whose version equals
     * it.
     */
    public final long maxEpoch;
    public final List known;
    public final boolean blocked;
    public final String consent;
    public final boolean selected;
    public final boolean capacityLocked;
    /**
     * Byte arrays compared by content with RecoveryCodec.decodeHexDigest of a certificate to
     * decide whether it is revoked.
     */
    public final List revoked;
    public final List relations;
    public final List routes;
    public final ContactRecovery active;
    public final long consentGeneration;
    public final String blockReason;

    public SupervisorContact(RecoveryAccountDescriptor descriptor, long maxEpoch, List known, boolean blocked, String consent, boolean selected, boolean capacityLocked, List revoked, List relations, List routes, ContactRecovery active, long consentGeneration, String blockReason) {
        this.descriptor = descriptor;
        this.maxEpoch = maxEpoch;
        this.known = known;
        this.blocked = blocked;
        this.consent = consent;
        this.selected = selected;
        this.capacityLocked = capacityLocked;
        this.revoked = revoked;
        this.relations = relations;
        this.routes = routes;
        this.active = active;
        this.consentGeneration = consentGeneration;
        this.blockReason = blockReason;
    }

    /**
     * selected always comes from the argument. Each set bit in i keeps the old value of one field:
     * 0x10 consent, 0x40 capacityLocked, 0x100 relations, 0x400 active. A cleared bit takes the
     * replacement. All other fields are copied unchanged.
     */
    public static SupervisorContact copyWith(SupervisorContact s, boolean selected, ArrayList relations, ContactRecovery active, int i) {
        RecoveryAccountDescriptor descriptor = s.descriptor;
        long epoch = s.maxEpoch;
        List known = s.known;
        boolean blocked = s.blocked;
        // Example: i = 0x410 keeps consent and active, sets capacityLocked to true and takes the
        // relations argument.
        String consent = (i & 0x10) != 0 ? s.consent : "PREVIOUSLY_ACCEPTED";
        boolean capacityLocked = (i & 0x40) != 0 ? s.capacityLocked : true;
        List revoked = s.revoked;
        List relations2 = (i & 0x100) != 0 ? s.relations : relations;
        List routes = s.routes;
        ContactRecovery active2 = (i & 0x400) != 0 ? s.active : active;
        long consentGeneration = s.consentGeneration;
        String blockReason = s.blockReason;

        return new SupervisorContact(descriptor, epoch, known, blocked, consent, selected, capacityLocked, revoked, relations2, routes, active2, consentGeneration, blockReason);
    }

    /**
     * Formats the bytes of the descriptor's keyOne through ByteArrays.joinToString with a
     * MultiFunction of case 11.
     */
    public final String descriptorText() {
        byte[] a = this.descriptor.keyOne.toByteArray();
        CborOptions l = RecoveryCodec.limits;
        return ByteArrays.joinToString(a, new MultiFunction(11));
    }

    /**
     * Counts the certificates whose version equals maxEpoch and reports a conflict when there are
     * two or more. Example: versions 3, 5, 5 with maxEpoch 5 give a count of 2, so the result is
     * true.
     */
    public final boolean hasMultipleKnown() {
        List<RecoveryDeviceEpochCertificate> known = this.known;
        int i = 0;
        if (!known.isEmpty()) {
            Iterator itr = known.iterator();
            i = 0;
            while (itr.hasNext()) {
                if (((RecoveryDeviceEpochCertificate) itr.next()).version != this.maxEpoch) {
                    continue;
                }
                i++;
                // The count only goes negative if the int wraps, and that case is passed to
                // Lists.throwCountOverflow.
                if (i < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
        }
        return i > 1;
    }

    /**
     * Returns the single certificate at maxEpoch. Both zero matches and two or more matches leave
     * found null, and null raises RecoverySupervisorException with PairingError.NOT_ALLOWED.
     */
    public final RecoveryDeviceEpochCertificate findSingleKnown() {
        List<RecoveryDeviceEpochCertificate> iterable = this.known;
        RecoveryDeviceEpochCertificate found = null;
        boolean isFound = false;
        for (RecoveryDeviceEpochCertificate each : iterable) {
            if (((RecoveryDeviceEpochCertificate) each).version == this.maxEpoch) {
                if (isFound) {
                    found = null;
                    break;
                }
                isFound = true;
                found = each;
            }
        }
        RecoveryDeviceEpochCertificate epoch = found;
        if (epoch == null) {
            CborOptions l = RecoveryCodec.limits;
            throw new RecoverySupervisorException(PairingError.NOT_ALLOWED);
        }
        return epoch;
    }

    /**
     * Finds the single certificate at maxEpoch the same way findSingleKnown does, but returns
     * false when there is none or more than one. If that certificate's digest is revoked, the
     * result is true. Otherwise the result is true when another candidate shares its signer's
     * primaryId or secondaryId.
     */
    public final boolean hasReusedIdentity() {
        RecoveryDeviceEpochCertificate candidate = null;
        Iterable<RecoveryDeviceEpochCertificate> iterable = this.known;
        boolean found = false;
        for (RecoveryDeviceEpochCertificate each : iterable) {
            if (((RecoveryDeviceEpochCertificate) each).version == this.maxEpoch) {
                if (found) {
                    candidate = null;
                    break;
                }
                found = true;
                candidate = each;
            }
        }
        RecoveryDeviceEpochCertificate latest = candidate;

        if (latest != null) {
            IdentityRecord identity = latest.signerKey.identity;
            List deviceIds = this.revoked;

            boolean isRevoked = false;
            for (Object deviceId : deviceIds) {
                if (Arrays.equals((byte[]) deviceId, RecoveryCodec.decodeHexDigest(latest))) {
                    isRevoked = true;
                    break;
                }
            }
            if (isRevoked) {
                return true;
            }

            // Older certificates, and current or newer ones that were revoked
            ArrayList list = new ArrayList();

            boolean isNewer = false;

            // Candidates are the certificates older than maxEpoch plus the current-or-newer ones
            // whose digest is revoked. The current certificate itself is never a candidate,
            // because its digest was found not revoked above.
            for (RecoveryDeviceEpochCertificate certificate : iterable) {
                RecoveryDeviceEpochCertificate wrapped = (RecoveryDeviceEpochCertificate) certificate;

                if (wrapped.version >= this.maxEpoch) {
                    boolean isRevokedNewer = false;
                    for (Object deviceId : deviceIds) {
                        if (Arrays.equals((byte[]) deviceId, RecoveryCodec.decodeHexDigest(wrapped))) {
                            isRevokedNewer = true;
                            break;
                        }
                    }

                    if (!isRevokedNewer) {
                        continue;
                    }
                }

                list.add(certificate);
            }

            if (!list.isEmpty()) {
                Iterator secondaryIterator = list.iterator();

                do {
                    if (!secondaryIterator.hasNext()) {
                        break;
                    }

                    RecoveryDeviceEpochCertificate wrapped = (RecoveryDeviceEpochCertificate) secondaryIterator.next();

                    // Example: with maxEpoch 4, a version-2 certificate whose signer has the same
                    // primaryId as the version-4 one counts as reuse, so the method returns true.
                    boolean isReused = Objects2.areEqual(wrapped.signerKey.identity.primaryId, identity.primaryId) || Objects2.areEqual(wrapped.signerKey.identity.secondaryId, identity.secondaryId);

                    if (!isReused) {
                        continue;
                    }

                    isNewer = true;
                    break;
                } while (true);

                return isNewer;
            }
        }

        return false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SupervisorContact) {
                SupervisorContact sc = (SupervisorContact) other;

                // The descriptor is compared by reference, while the lists and strings are
                // compared with equals; a null consent or blockReason in this object throws here.
                if (this.descriptor != sc.descriptor) {
                    return false;
                }
                if (this.maxEpoch != sc.maxEpoch || !this.known.equals(sc.known) || this.blocked != sc.blocked || !this.consent.equals(sc.consent)) {
                    return false;
                }
                if (this.selected != sc.selected) {
                    return false;
                } else if (this.capacityLocked != sc.capacityLocked) {
                    return false;
                } else if (!this.revoked.equals(sc.revoked) || !this.relations.equals(sc.relations) || !this.routes.equals(sc.routes)) {
                    return false;
                } else if (!Objects2.areEqual(this.active, sc.active)) {
                    return false;
                } else if (this.consentGeneration != sc.consentGeneration || !this.blockReason.equals(sc.blockReason)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The checks run in priority order: capacity lock, block, conflicting current certificates,
     * reused identity, active recovery, then selected or not. A contact that is both blocked and
     * capacity-locked reports CAPACITY_LOCKED.
     */
    public final AccountState getStatus() {
        if (this.capacityLocked) {
            return AccountState.CAPACITY_LOCKED;
        } else if (this.blocked) {
            return AccountState.BLOCKED;
        } else if (this.hasMultipleKnown()) {
            return AccountState.RECOVERY_CONFLICT;
        } else if (this.hasReusedIdentity()) {
            return AccountState.REUSED_IDENTITY;
        } else if (this.active != null) {
            return AccountState.ACTIVE;
        } else {
            return this.selected ? AccountState.PENDING_ACCEPTANCE : AccountState.DORMANT;
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the same fields equals compares, in the same order; a null active adds 0, and a
        // null consent or blockReason throws.
        int result = this.descriptor.hashCode();
        result = HashUtil.hashLong(result * 31, 31, this.maxEpoch);
        result = HashUtil.hashBoolean(HashUtil.hashString(HashUtil.hashBoolean(ResourceUtils.hashMix(this.known, result, 31), 31, this.blocked), 31, this.consent), 31, this.selected);
        result = HashUtil.hashBoolean(result, 31, this.capacityLocked);
        result = ResourceUtils.hashMix(this.revoked, result, 31);
        result = ResourceUtils.hashMix(this.relations, result, 31);
        result = ResourceUtils.hashMix(this.routes, result, 31);
        result = result + (this.active == null ? 0 : this.active.hashCode());
        result = HashUtil.hashLong(result * 31, 31, this.consentGeneration);
        return result + this.blockReason.hashCode();
    }

    @Override
    public final String toString() {
        return "SupervisorContact(descriptor=" + this.descriptor
                + ", maxEpoch=" + this.maxEpoch
                + ", known=" + this.known
                + ", blocked=" + this.blocked
                + ", consent=" + this.consent
                + ", selected=" + this.selected
                + ", capacityLocked=" + this.capacityLocked
                + ", revoked=" + this.revoked
                + ", relations=" + this.relations
                + ", routes=" + this.routes
                + ", active=" + this.active
                + ", consentGeneration=" + this.consentGeneration
                + ", blockReason=" + this.blockReason
                + ")";
    }
}
