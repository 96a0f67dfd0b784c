/*
 * Holds a display name together with one key record and encodes both as a CBOR map. The
 * constructor checks the name first, and no instance is created when it fails. encode, and toCbor,
 * which just calls it, builds five text-keyed pairs from the record and the name. The two keys are
 * turned into text by BootstrapCodec.encodeBytes. equals and hashCode use only the name and the
 * key record.
 */
package unnamed;

public final class BootstrapIdentity {
    public final String displayName;
    public final IdentityRecord keys;
    // Callers also read the keys as identity and identityRecord.
    public final IdentityRecord identity;
    public final IdentityRecord identityRecord;
    // The contact code reads the keys as the contact's device.
    public final IdentityRecord device;

    public BootstrapIdentity(String displayName, IdentityRecord keys) {
        this.displayName = displayName;
        // All four record fields point to the one passed record, so comparing keys also covers
        // identity, identityRecord and device.
        this.keys = this.identity = this.identityRecord = this.device = keys;
        // A name is accepted only if it has 1 to 128 UTF-16 chars and the loop reaches its end
        // without finding a char from 0x00 to 0x1F or 0x7F. For example "Ann\tLee" stops at the
        // tab (0x09), while an empty name skips the loop entirely; both reach the failure below.
        if (displayName.length() != 0 && displayName.length() <= 128) {
            int index = 0;
            while (true) {
                if (index >= displayName.length()) {
                    return;
                }
                char ch = displayName.charAt(index);
                // Control characters are not allowed in a display name.
                if (ch >= '\0' && ch < ' ' || ch == '\u007f') {
                    break;
                }
                index++;
            }
        }
        // This is reached only for a rejected name, and the throw after it means the constructor
        // cannot complete normally from here.
        BootstrapCodec.fail(VerificationError2.INVALID_IDENTITY, "Invalid bootstrap display name", null);
        throw null;
    }

    public final CborMap encode() {
        // The array order sets the pair order in the map: version, personId, displayName,
        // signingPublicKey, encryptionPublicKey.
        FieldEntry[] entries = new FieldEntry[5];
        IdentityRecord keys = this.keys;
        CborUnsigned version = new CborUnsigned(keys.version);
        entries[0] = new FieldEntry("version", version);
        TextValue personId = new TextValue(keys.personId.value);
        entries[1] = new FieldEntry("personId", personId);
        TextValue name = new TextValue(displayName);
        entries[2] = new FieldEntry("displayName", name);
        TextValue signingKey = new TextValue(BootstrapCodec.encodeBytes(keys.signingKey.encoded()));
        entries[3] = new FieldEntry("signingPublicKey", signingKey);
        TextValue encryptionKey = new TextValue(BootstrapCodec.encodeBytes(keys.encryptionKey.encoded()));
        entries[4] = new FieldEntry("encryptionPublicKey", encryptionKey);
        java.util.ArrayList fields = new java.util.ArrayList(entries.length);
        for (FieldEntry entry : entries) {
            fields.add(new CborEntry(new CborText(entry.name), entry.value));
        }
        return new CborMap(fields);
    }

    /** The identity as a CBOR value, as the certificates embed it. */
    public final CborMap toCbor() {
        return encode();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof BootstrapIdentity) {
            BootstrapIdentity other = (BootstrapIdentity) o;
            if (Objects2.equal(this.displayName, other.displayName) && keys.equals(other.keys)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The name's hash is times 31 before the record's hash is added; for the name "a" (hash
        // 97) this gives keys.hashCode() + 3007.
        int hash = displayName.hashCode() * 31;
        return keys.hashCode() + hash;
    }
}
