package unnamed;

import java.util.Arrays;

public final class RecoveryRouteGrant {
    public final RecoveryStore2 peer;
    public final byte[] secret;

    public RecoveryRouteGrant(RecoveryStore2 peer, byte[] bArr) {
        bArr.getClass();
        this.peer = peer;
        // Keeps its own copy, so later changes to the caller's array leave the secret as it is.
        // getSecret copies again for the same reason.
        this.secret = Arrays.copyOf(bArr, bArr.length);
    }

    public final byte[] computeDigest() {
        return ProtocolCodec.hmacSha256("DIGEST".getBytes(java.nio.charset.StandardCharsets.UTF_8), secret);
    }

    public final byte[] getSecret() {
        byte[] bArr = this.secret;
        return Arrays.copyOf(bArr, bArr.length);
    }

    @Override
    public final String toString() {
        // Keeps the secret out of logs and string output.
        return "RecoveryRouteGrant(REDACTED)";
    }
}
