package unnamed;

/**
 * The HTTPS client of a relay account runtime lease: a ClientAdapter for the relay's endpoint of
 * one kind (PROVISION for membership calls) that sends only while the lease still allows it and
 * its membership context is open.
 */
public final class RelayHttpClient extends ClientAdapter {
    public final RelayMembershipContext context;
    public final EventKind kind;
    public final Task allowed;
    public final Object extra;

    public RelayHttpClient(GateTransportConfig transport, RelayMembershipContext context, EventKind kind, Task allowed, Object extra) {
        super(transport);
        this.context = context;
        this.kind = kind;
        this.allowed = allowed;
        this.extra = extra;
    }

    @Override
    public void beforeSend() {
        super.beforeSend();
        if (!((Boolean) this.allowed.call()).booleanValue()) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        this.context.ensureOpen();
    }

    /**
     * Posts body at path with the membership header that authorizes it, as the provision guard obtains one: the
     * request's digest, bound into the membership operation that [operation] makes of it (operation 0 without one),
     * is wrapped for the trust root and posted as a challenge; the relay's answer, decrypted with the membership
     * context, is the one-use token. The bits of mask drop header (8) and operation (16).
     */
    public static HttpResponse post(RelayHttpClient client, String path, byte[] body, int maxResponseBytes,
                                    ValuePair header, Object operation, int mask) {
        byte[] request;
        try {
            request = RelayWire.digestRequest(path, body);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] membership = (mask & 16) == 0 && operation != null ? (byte[]) ((Transform) operation).invoke(request)
                : MembershipCodec.encodeMembership(0, request, null);
        byte[] challenge = RelayWire.verifyAndWrap(client.context.trustRoot, request, membership);
        HttpResponse response;
        try {
            response = ClientAdapter.post(client, "/relay-membership/v1/challenge", challenge, 2048, null, null, 24);
        } finally {
            java.util.Arrays.fill(challenge, (byte) 0);
        }
        if (response.status != 200) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }
        byte[] access = client.context.decryptWithKey(response.body, client.kind, membership, client.allowed);
        try {
            String token = java.util.Base64.getEncoder().encodeToString(access);
            return ClientAdapter.post(client, path, body, maxResponseBytes, new ValuePair("x-draranex-membership", token), null, 16);
        } finally {
            java.util.Arrays.fill(access, (byte) 0);
        }
    }

    @Override
    public String toString() {
        return "RelayHttpClient(REDACTED)";
    }
}
