/*
 * Value pair of installation and device identifiers, with equality based on both fields. Both
 * fields must be non-null because equals and hashCode call methods on them directly. hashCode is
 * installationId's hash times 31 plus deviceId's hash, so equal pairs hash alike.
 */
package unnamed;

public final class InstallationIdentity {
    public final String installationId;
    public final String deviceId;

    public InstallationIdentity(String installationId, String deviceId) {
        this.installationId = installationId;
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof InstallationIdentity)) {
                return false;
            }
            InstallationIdentity installationIdentity = (InstallationIdentity)other;
            if (!this.installationId.equals(installationIdentity.installationId) || !this.deviceId.equals(installationIdentity.deviceId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.installationId.hashCode() * 31 + this.deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "B1InstallationIdentity(installationId=" + this.installationId + ", deviceId=" + this.deviceId + ')';
    }
}
