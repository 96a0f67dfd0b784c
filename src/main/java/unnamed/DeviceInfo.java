package unnamed;

/** A device of an account: its id and the name it shows. */
public final class DeviceInfo {
    public final String deviceId;
    public final String displayName;

    public DeviceInfo(String deviceId, String displayName) {
        this.deviceId = deviceId;
        this.displayName = displayName;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof DeviceInfo && deviceId.equals(((DeviceInfo) other).deviceId)
                && java.util.Objects.equals(displayName, ((DeviceInfo) other).displayName);
    }

    @Override
    public final int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public final String toString() {
        return "DeviceInfo(deviceId=" + deviceId + ", displayName=" + displayName + ")";
    }
}
