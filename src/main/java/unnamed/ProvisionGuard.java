package unnamed;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Authorizes membership requests to a relay's PROVISION endpoint, the way the membership access
 * check does: the request's digest, bound into a membership operation, is wrapped for the trust
 * root and posted as a challenge; the relay's answer, decrypted with the membership context, is
 * the one-use token sent in the x-draranex-membership header. Each step first checks that the
 * guard is still allowed. Closing it closes its connection.
 */
public final class ProvisionGuard implements AutoCloseable {
    public final ClientAdapter client;
    public final RelayMembershipContext context;
    public final GuardPurpose purpose;
    public final Task allowed;

    public ProvisionGuard(GateTransportConfig endpoint, RelayMembershipContext context, GuardPurpose purpose, Task allowed,
            Object unused) {
        this.client = new ClientAdapter(endpoint);
        this.context = context;
        this.purpose = purpose;
        this.allowed = allowed;
    }

    private void checkAllowed() {
        context.ensureOpen();
        if (!(Boolean) allowed.invoke()) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
    }

    /** The membership header that authorizes body at path; check runs after each response. */
    public final ValuePair authorize(String path, byte[] body, byte[] manifestEntry, Object check) throws NoSuchAlgorithmException {
        checkAllowed();
        byte[] request = RelayWire.digestRequest(path, body);
        // A request that recovers an earlier operation names it under key 3, which only membership
        // operation 3 carries (32 bytes there).
        byte[] membership = MembershipCodec.encodeMembership(manifestEntry != null ? 3 : purpose.operation, request, manifestEntry);
        byte[] challenge = RelayWire.verifyAndWrap(context.trustRoot, request, membership);
        HttpResponse response;
        try {
            response = ClientAdapter.post(client, "/relay-membership/v1/challenge", challenge, 2048, null, check, 8);
        } finally {
            Arrays.fill(challenge, (byte) 0);
        }
        byte[] access;
        try {
            checkAllowed();
            if (response.status != 200) {
                throw new RelayServiceException(ErrorKind2.TRUST);
            }
            access = context.decryptWithKey(response.body, EventKind.PROVISION, membership, allowed);
        } finally {
            Arrays.fill(response.body, (byte) 0);
        }
        try {
            // 1..1536 bytes, which is at most 2048 Base64 characters.
            if (access.length < 1 || access.length > 1536) {
                throw new RelayServiceException(ErrorKind2.CAPACITY);
            }
            return new ValuePair("x-draranex-membership", Base64.getEncoder().encodeToString(access));
        } finally {
            Arrays.fill(access, (byte) 0);
        }
    }

    /**
     * authorize under the form the membership header source calls: a recoverer, when given, turns
     * the request digest into the manifest entry of the earlier operation it recovers; the caller
     * checks its cancellation between steps.
     */
    public final ValuePair exchange(String path, byte[] body, Object recoverer, Cancellation cancellation) {
        try {
            byte[] manifestEntry = recoverer == null ? null
                    : (byte[]) ((Transform) recoverer).invoke(RelayWire.digestRequest(path, body));
            cancellation.check();
            return authorize(path, body, manifestEntry, null);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void close() {
        client.close();
    }
}
