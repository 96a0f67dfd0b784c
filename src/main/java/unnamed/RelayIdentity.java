package unnamed;

import java.util.Arrays;

/**
 * This account as a relay knows it: the signed encodings of its account descriptor and of its
 * current device epoch certificate. Both arrays are copied in and handed out as copies.
 */
public final class RelayIdentity {
    private final byte[] descriptor;
    private final byte[] certificate;

    public RelayIdentity(byte[] descriptor, byte[] certificate) {
        this.descriptor = Arrays.copyOf(descriptor, descriptor.length);
        this.certificate = Arrays.copyOf(certificate, certificate.length);
    }

    public final byte[] getDescriptor() {
        return Arrays.copyOf(descriptor, descriptor.length);
    }

    public final byte[] getCertificate() {
        return Arrays.copyOf(certificate, certificate.length);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof RelayIdentity && Arrays.equals(descriptor, ((RelayIdentity) other).descriptor)
                && Arrays.equals(certificate, ((RelayIdentity) other).certificate);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(descriptor) * 31 + Arrays.hashCode(certificate);
    }

    @Override
    public final String toString() {
        return "RelayIdentity(REDACTED)";
    }
}
