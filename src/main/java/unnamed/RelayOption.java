package unnamed;

/**
 * One relay the user can pick for an operation (a meeting, a table, an invite). The decompiled
 * callers read the same values under several names, so the constructor sets each alias: the id
 * is also relayId, serviceId and ownerId; the name is also the label and title; the description is also the reason; selectable is also
 * available, open, enabled, allowsRelay and required; alwaysVisible is also preferred; the
 * address is also the contextId; the credential is also publicKeyFingerprint and keyMaterial.
 */
public final class RelayOption {
    public final String id;
    public final String relayId;
    public final String serviceId;
    public final String ownerId;
    public final String name;
    public final String label;
    public final String title;
    public final String address;
    public final String contextId;
    public final boolean selectable;
    public final boolean available;
    public final boolean open;
    public final boolean enabled;
    public final boolean allowsRelay;
    public final boolean required;
    public final String description;
    public final String reason;
    public final String fingerprint;
    public final boolean alwaysVisible;
    public final boolean preferred;
    public final Long epoch;
    public final String credential;
    public final String publicKeyFingerprint;
    public final String keyMaterial;

    public RelayOption(String id, String name, String address, boolean selectable, String description, String fingerprint, boolean alwaysVisible, Long epoch, String credential) {
        name.getClass();
        description.getClass();
        this.id = this.relayId = this.serviceId = this.ownerId = id;
        this.name = this.label = this.title = name;
        this.address = this.contextId = address;
        this.selectable = this.available = this.open = this.enabled = this.allowsRelay = this.required = selectable;
        this.description = this.reason = description;
        this.fingerprint = fingerprint;
        this.alwaysVisible = this.preferred = alwaysVisible;
        this.epoch = epoch;
        this.credential = this.publicKeyFingerprint = this.keyMaterial = credential;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelayOption)) {
            return false;
        }
        RelayOption o = (RelayOption) other;
        return java.util.Objects.equals(id, o.id) && name.equals(o.name) && java.util.Objects.equals(address, o.address)
                && selectable == o.selectable && description.equals(o.description) && java.util.Objects.equals(fingerprint, o.fingerprint)
                && alwaysVisible == o.alwaysVisible && java.util.Objects.equals(epoch, o.epoch) && java.util.Objects.equals(credential, o.credential);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(id, name, address, selectable, description, fingerprint, alwaysVisible, epoch, credential);
    }

    /** Shows the id and label only, never the credential. */
    @Override
    public final String toString() {
        return "RelayOption(id=" + id + ", label=" + label + ")";
    }
}
