package unnamed;

import java.util.Objects;

/**
 * One account as the relay and trust screens see it: its relay service record, the owner binding,
 * principal and certificate, and the flags the callers check. Peer session tracking uses the same
 * class with only a session id and its continuity.
 */
public final class AccountEntry {
    public final AccountRecord2 record;
    public final boolean enabled;
    public final boolean revoked;
    public final boolean removed;
    public final boolean active;
    public final boolean isLocal;
    public final boolean allowsRelay;
    public final boolean isOwner;
    public final int kind;
    public final RelayOwnerBinding ownerBinding;
    public final RelayPrincipalCertificate principal;
    public final RelayPrincipalCertificate certificate;
    public final Signature signature;
    public final KeyRef key;
    public final MemberIdentity identity;
    public final OwnerKey ownerKey;
    public final DeviceInfo device;
    public final AccountBinding binding;
    public final RelaySession expected;
    public final KeyHeader pinnedHeader;
    public final String session;
    public final String continuity;

    public AccountEntry(AccountRecord2 record, boolean enabled, boolean revoked, boolean removed, boolean active,
                        boolean isLocal, boolean allowsRelay, boolean isOwner, int kind, RelayOwnerBinding ownerBinding,
                        RelayPrincipalCertificate principal, RelayPrincipalCertificate certificate, Signature signature, KeyRef key,
                        MemberIdentity identity, OwnerKey ownerKey, DeviceInfo device, AccountBinding binding,
                        RelaySession expected, KeyHeader pinnedHeader, String session, String continuity) {
        this.record = record;
        this.enabled = enabled;
        this.revoked = revoked;
        this.removed = removed;
        this.active = active;
        this.isLocal = isLocal;
        this.allowsRelay = allowsRelay;
        this.isOwner = isOwner;
        this.kind = kind;
        this.ownerBinding = ownerBinding;
        this.principal = principal;
        this.certificate = certificate;
        this.signature = signature;
        this.key = key;
        this.identity = identity;
        this.ownerKey = ownerKey;
        this.device = device;
        this.binding = binding;
        this.expected = expected;
        this.pinnedHeader = pinnedHeader;
        this.session = session;
        this.continuity = continuity;
    }

    /**
     * A trusted account: its record, whether it is enabled, its owner binding and certificate, and
     * whether it was removed. An active account whose certificate admits this device relays meetings.
     */
    public AccountEntry(AccountRecord2 record, boolean enabled, RelayOwnerBinding ownerBinding, RelayPrincipalCertificate certificate, boolean removed) {
        this(record, enabled, false, removed, enabled && !removed, false, enabled && !removed && certificate != null, false, 0, ownerBinding, null, certificate,
                null, record != null ? new KeyRef(record.accountId, record.digest) : null, null, null, null, null, null, null, null, null);
    }

    /** A peer's session id and the continuity it was opened under. */
    public AccountEntry(String session, String continuity) {
        this(null, false, false, false, false, false, false, false, 0, null, null, null, null, null, null, null, null,
                null, null, null, session, continuity);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountEntry)) {
            return false;
        }
        AccountEntry entry = (AccountEntry) other;
        return record == entry.record && enabled == entry.enabled && revoked == entry.revoked && removed == entry.removed
                && active == entry.active && isLocal == entry.isLocal && allowsRelay == entry.allowsRelay
                && isOwner == entry.isOwner && kind == entry.kind && Objects.equals(ownerBinding, entry.ownerBinding)
                && Objects.equals(principal, entry.principal) && Objects.equals(certificate, entry.certificate)
                && Objects.equals(signature, entry.signature) && Objects.equals(key, entry.key)
                && Objects.equals(identity, entry.identity) && Objects.equals(ownerKey, entry.ownerKey)
                && Objects.equals(device, entry.device) && Objects.equals(binding, entry.binding)
                && Objects.equals(expected, entry.expected) && Objects.equals(pinnedHeader, entry.pinnedHeader)
                && Objects.equals(session, entry.session) && Objects.equals(continuity, entry.continuity);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(System.identityHashCode(record), enabled, revoked, removed, active, isLocal, allowsRelay, isOwner,
                kind, ownerBinding, principal, certificate, signature, key, identity, ownerKey, device, binding, expected,
                pinnedHeader, session, continuity);
    }

    @Override
    public final String toString() {
        return "AccountEntry(record=" + record + ", enabled=" + enabled + ", removed=" + removed + ", ownerBinding="
                + ownerBinding + ", session=" + session + ", continuity=" + continuity + ")";
    }
}
