/*
 * Holds one immutable binding record: an owner binding, the principal's key material, an account
 * descriptor and enabled/removed flags. copyWith builds a changed copy from a bit mask, and
 * equals, hashCode and toString cover the five constructor values, with material always the same
 * object as principal.
 */
package unnamed;

public final class BindingEntry {
    public final AccountRecord2 descriptor;
    public final boolean enabled;
    public final RelayOwnerBinding ownerBinding;
    public final RelayPrincipalMaterial principal;
    public final boolean removed;
    // The principal's key material, under the name trust readers use.
    public final RelayPrincipalMaterial material;

    public BindingEntry(RelayOwnerBinding ownerBinding, RelayPrincipalMaterial principal, AccountRecord2 descriptor, boolean enabled, boolean removed) {
        this.descriptor = descriptor;
        this.enabled = enabled;
        this.ownerBinding = ownerBinding;
        // The chained assignment makes principal and material the same reference, so the two can
        // never differ.
        this.principal = this.material = principal;
        this.removed = removed;
    }

    /**
     * Copies {@code entry}; set bits in {@code i} keep the current value, otherwise the given
     * descriptor and principal are used, enabled becomes false and removed becomes true.
     */
    public static BindingEntry copyWith(BindingEntry entry, AccountRecord2 descriptor, RelayPrincipalMaterial principal, int i) {
        // Mask bits: 1 keeps descriptor, 2 keeps enabled, 8 keeps principal and 16 keeps removed,
        // while ownerBinding is copied whatever i holds. For i = 9 the copy keeps descriptor and
        // principal but gets enabled false and removed true; i = 0 takes both arguments and yields
        // a disabled, removed entry.
        AccountRecord2 descriptor2 = (i & 1) != 0 ? entry.descriptor : descriptor;
        boolean enabled = (i & 2) != 0 ? entry.enabled : false;
        RelayOwnerBinding relayOwnerBinding = entry.ownerBinding;
        RelayPrincipalMaterial relayPrincipalMaterial = (i & 8) != 0 ? entry.principal : principal;
        boolean removed = (i & 16) != 0 ? entry.removed : true;
        return new BindingEntry(relayOwnerBinding, relayPrincipalMaterial, descriptor2, enabled, removed);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BindingEntry)) {
            return false;
        }
        BindingEntry bindingEntry = (BindingEntry) other;
        // descriptor is compared by reference and the other objects through Equality.areEqual;
        // material needs no check of its own because it is always principal.
        return this.descriptor == bindingEntry.descriptor && this.enabled == bindingEntry.enabled && Equality.areEqual(this.ownerBinding, bindingEntry.ownerBinding) && Equality.areEqual(this.principal, bindingEntry.principal) && this.removed == bindingEntry.removed;
    }

    public final int hashCode() {
        // descriptor is dereferenced without a guard, so it must be non-null when hashing, while a
        // null ownerBinding or principal contributes 0.
        int result = HashUtil.hashBoolean(this.descriptor.hashCode() * 31, 31, this.enabled);
        RelayOwnerBinding relayOwnerBinding = this.ownerBinding;
        int i = (result + (relayOwnerBinding == null ? 0 : relayOwnerBinding.hashCode())) * 31;
        RelayPrincipalMaterial relayPrincipalMaterial = this.principal;
        return Boolean.hashCode(this.removed) + ((i + (relayPrincipalMaterial != null ? relayPrincipalMaterial.hashCode() : 0)) * 31);
    }

    public final String toString() {
        return "Entry(descriptor=" + this.descriptor + ", enabled=" + this.enabled + ", ownerBinding=" + this.ownerBinding + ", principal=" + this.principal + ", removed=" + this.removed + ")";
    }
}
