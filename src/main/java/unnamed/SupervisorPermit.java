/*
 * Holds a supervisor permit: a revision, an account, a device and two byte arrays. Equality and
 * hashing compare the arrays by content.
 */
package unnamed;

import java.util.Arrays;

public final class SupervisorPermit {
    public final long revision;
    public final String account;
    public final byte[] certificate;
    public final String device;
    public final byte[] relation;

    /**
     * The parameter names do not match the field names: id goes to account, token goes to device,
     * secret goes to certificate and payload goes to relation. Both arrays are stored as they are
     * passed, so later changes by the caller show up here.
     */
    public SupervisorPermit(long revision, String id, String token, byte[] secret, byte[] payload) {
        super();
        this.revision = revision;
        this.account = id;
        this.certificate = secret;
        this.device = token;
        this.relation = payload;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof SupervisorPermit)) {
                return false;
            } else {
                SupervisorPermit permit = (SupervisorPermit) other;
                // The revision is compared first, then account, certificate, device and relation,
                // and the first difference returns false.
                if (this.revision != permit.revision) {
                    return false;
                } else if (!this.account.equals(permit.account)) {
                    return false;
                } else if (!Arrays.equals(this.certificate, permit.certificate)) {
                    return false;
                } else if (!this.device.equals(permit.device)) {
                    return false;
                } else {
                    return Arrays.equals(this.relation, permit.relation);
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Uses Arrays.hashCode for both byte arrays, which matches the content comparison in equals.
     */
    public int hashCode() {
        int result = Long.hashCode(this.revision);
        result = result * 31 + this.account.hashCode();
        result = result * 31 + Arrays.hashCode(this.certificate);
        result = result * 31 + this.device.hashCode();
        return result * 31 + Arrays.hashCode(this.relation);
    }

    public String toString() {
        // Unlike the other record types, this prints every field in full, including the contents
        // of both byte arrays.
        String certificateText = Arrays.toString(this.certificate);
        String relationText = Arrays.toString(this.relation);
        return "SupervisorPermit(revision=" + this.revision + ", account=" + this.account + ", certificate=" + certificateText + ", device=" + this.device + ", relation=" + relationText + ")";
    }
}
