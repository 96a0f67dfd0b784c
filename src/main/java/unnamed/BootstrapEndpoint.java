/*
 * Value object that binds a person digest, an identity digest and a device id to a
 * BootstrapIdentity. The constructor rejects the binding unless the identity's keys record carries
 * the same person and identity digests, and it checks the device id with
 * BootstrapCodec.requireBoundedToken. compositeKey joins the three identifiers with "|"; for
 * example person "ab", digest "cd" and device "d1" give "ab|cd|d1". equals compares all four
 * fields, and hashCode folds the same four fields together.
 */
package unnamed;

public final class BootstrapEndpoint {
    public final HexDigest personId;
    public final HexDigest identityDigest;
    public final String deviceId;
    public final BootstrapIdentity identity;

    public final String compositeKey() {
        String person = this.personId.value;
        String digest = identityDigest.value;
        return new StringBuilder(person).append("|").append(digest).append("|").append(deviceId).toString();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof BootstrapEndpoint) {
            BootstrapEndpoint other = (BootstrapEndpoint) object;
            if (this.personId.equals(other.personId) && Objects2.equal(this.identityDigest, other.identityDigest) && Objects2.equal(this.deviceId, other.deviceId) && this.identity.equals(other.identity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The three strings are folded through HashUtil.hashString in the order person, identity
        // digest, device, each with multiplier 31, and the identity's hash is added last.
        int n = HashUtil.hashString(HashUtil.hashString(this.personId.value.hashCode() * 31, 31, this.identityDigest.value), 31, this.deviceId);
        return this.identity.hashCode() + n;
    }

    @Override
    public final String toString() {
        return new StringBuilder("BootstrapEndpoint(personId=").append(this.personId).append(", identityDigest=").append(this.identityDigest).append(", deviceId=").append(this.deviceId).append(", identity=").append(this.identity).append(')').toString();
    }

    public BootstrapEndpoint(HexDigest personId, HexDigest identityDigest, String deviceId, BootstrapIdentity identity) {
        // The getClass calls throw NullPointerException for a null identityDigest or deviceId
        // before any field is assigned; a null personId or identity fails later when it is
        // dereferenced.
        identityDigest.getClass();
        deviceId.getClass();
        this.personId = personId;
        this.identityDigest = identityDigest;
        this.deviceId = deviceId;
        this.identity = identity;
        BootstrapCodec.requireBoundedToken(deviceId, "endpoint deviceId");
        IdentityRecord record = identity.keys;
        // Both digests must match the identity's own record, so an endpoint cannot claim a person
        // or digest that differs from its identity keys.
        if (!personId.equals(record.personId) || !identityDigest.equals(record.identityDigest())) {
            BootstrapCodec.fail(VerificationError2.IDENTITY_BINDING_MISMATCH, "Bootstrap endpoint identity binding mismatch", null);
            // If fail ever returns, throwing null still raises NullPointerException, so a
            // mismatched endpoint is never constructed.
            throw null;
        }
    }
}
