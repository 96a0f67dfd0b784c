/*
 * Talks to a relay's membership service over the lease's single PROVISION endpoint. The
 * constructor requires three values from the lease and checks that they agree. It opens a client
 * and hands it to the lease for closing. checkAccess runs a challenge request and then an access
 * request, returning false only when the first one answers 403. claimOwnership runs
 * owner-challenge and owner-claim only when access is refused, then requires access to succeed.
 * checkOpen gates each step, and every request and response buffer is zeroed once it has been
 * used.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

public final class MembershipClient implements AutoCloseable {
    public final Task keyStore;
    public final RelayMembershipContext signer;
    public final RelayPrincipalCertificate keyPair;
    public final ClientAdapter httpClient;
    public final Closeable1 connection;
    public final RelayAccountRuntimeLease database;
    public final RelayOwnerBinding identity;

    /**
     * Timing, credentials and quota must all be non-null; each null is reported as an illegal
     * argument before any field that depends on it is set.
     */
    public MembershipClient(RelayAccountRuntimeLease lease, String relayId, Task task) {
        this.database = lease;
        this.keyStore = task;
        RelayOwnerBinding timing = lease.getTiming();
        if (timing == null) {
            ErrorReporter.illegalArgument("Required value was null.");
            throw null;
        }
        this.identity = timing;
        RelayPrincipalCertificate credentials = lease.getCredentials();
        if (credentials == null) {
            ErrorReporter.illegalArgument("Required value was null.");
            throw null;
        }
        this.keyPair = credentials;
        RelayMembershipContext quota = lease.getQuota();
        if (quota == null) {
            ErrorReporter.illegalArgument("Required value was null.");
            throw null;
        }
        this.signer = quota;
        // The owner binding must name the given relay id as owner, and its relay id must equal the
        // certificate subject; otherwise a TRUST error is raised.
        if (!(identity.ownerId.equals(relayId) && identity.relayId.equals(keyPair.subject))) {
            ErrorReporter.raise(ErrorKind2.TRUST);
            throw null;
        }
        // Exactly one endpoint may have the PROVISION role. A second match fails as an illegal
        // argument, and no match fails with no-such-element after the loop.
        Iterator it = lease.getConnection().endpoints.iterator();
        Object provisionEndpoint = null;
        int i = 0;
        while (true) {
            if (it.hasNext()) {
                Object element = it.next();
                if (((RelayServiceEndpoint) element).role == EventKind.PROVISION) {
                    if (i == 0) {
                        provisionEndpoint = element;
                        i = 1;
                    } else {
                        ErrorReporter.illegalArgument("Collection contains more than one matching element.");
                        throw null;
                    }
                }
            } else {
                break;
            }
        }
        if (i != 0) {
            RelayServiceEndpoint relayServiceEndpoint = (RelayServiceEndpoint) provisionEndpoint;
            // The chosen endpoint must carry an empty payload before a connection is made.
            Preconditions.check(relayServiceEndpoint.getPayloadCopy().length == 0);
            ClientAdapter connect = new ClientAdapter(Handle.connect(relayServiceEndpoint.host, relayServiceEndpoint.port, relayServiceEndpoint.name, relayServiceEndpoint.capabilities));
            this.httpClient = connect;
            // The lease adopts the client, and the returned handle is kept so close can release
            // it.
            this.connection = lease.adoptCloseable(connect);
            return;
        }
        ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
        throw null;
    }

    @Override
    public final void close() throws Exception {
        ClientAdapter clientAdapter = this.httpClient;
        try {
            // The lease handle is released first, and the finally block still closes the client if
            // that release throws.
            ResourceUtils.closeResource(this.connection);
        } finally {
            clientAdapter.close();
        }
    }

    public final boolean checkAccess() throws NoSuchAlgorithmException {
        ClientAdapter secureClient = this.httpClient;
        checkOpen();
        FailureState fail = new FailureState();
        DeferredCleanup cleanup = new DeferredCleanup(this, fail, 1);
        // The same one-byte array feeds the request digest and is later sent as the body of the
        // access post.
        byte[] first = {-96};
        byte[] request = RelayWire.digestRequest("/relay-membership/v1/access", first);
        byte[] second = MembershipCodec.encodeMembership(0, request, null);
        byte[] body = RelayWire.verifyAndWrap(this.keyPair, request, second);
        HttpResponse response;
        try {
            // If the post fails, the signed body is zeroed before the error propagates; on success
            // it is zeroed just below.
            response = ClientAdapter.post(secureClient, "/relay-membership/v1/challenge", body, 2048, null, cleanup, 24);
        } catch (Throwable e) {
            Arrays.fill(body, 0, body.length, (byte) 0);
            throw e;
        }
        byte[] validator = response.body;
        Arrays.fill(body, 0, body.length, (byte) 0);
        ErrorKind2 trust;
        byte[] access;
        try {
            checkOpen();
            int status = response.status;
            // A 403 on the challenge means no access and returns false before anything is
            // decrypted. Every other status except 200 is a TRUST failure.
            if (status == 403) {
                return false;
            }
            trust = ErrorKind2.TRUST;
            if (status != 200) {
                throw new RelayServiceException(trust);
            }
            // The challenge response is decrypted with the membership signer, using the encoded
            // membership as context. The response buffer is wiped in finally whether or not this
            // succeeds.
            access = this.signer.decryptWithKey(validator, EventKind.PROVISION, second, cleanup);
        } finally {
            Arrays.fill(validator, 0, validator.length, (byte) 0);
        }
        HttpResponse challenge;
        try {
            checkOpen();
            int length = access.length;
            ErrorKind2 errorKind2 = ErrorKind2.CAPACITY;
            // The decrypted token must be 1 to 1536 bytes long, or a CAPACITY error is thrown.
            if (!(1 <= length && length < 1537)) {
                throw new RelayServiceException(errorKind2);
            }
            // The token travels Base64-encoded in a request header, while the body repeats the
            // one-byte array.
            String encodeToString = Base64.getEncoder().encodeToString(access);
            challenge = ClientAdapter.post(secureClient, "/relay-membership/v1/access", first, 2048, new ValuePair("x-draranex-membership", encodeToString), cleanup, 16);
        } catch (Throwable e) {
            ByteArrays.wipe(access);
            throw e;
        }
        byte[] reply = challenge.body;
        Arrays.fill(access, 0, access.length, (byte) 0);
        try {
            checkOpen();
            // The access reply must be 200 and pass checkAck; its buffer is wiped in every case.
            if (challenge.status != 200) {
                throw new RelayServiceException(trust);
            }
            RelayWire.checkAck(reply);
        } finally {
            Arrays.fill(reply, 0, reply.length, (byte) 0);
        }
        return true;
    }

    public final void claimOwnership(RelayOwnerInstallationRequest pair, TaskDispatcher2 task) throws NoSuchAlgorithmException {
        checkOpen();
        ErrorKind2 errorKind2 = ErrorKind2.TRUST;
        // A request for a different owner is rejected with TRUST at the end of the method.
        if (pair.ownerId.equals(this.identity.ownerId)) {
            // When access already succeeds there is nothing to claim, and the method returns.
            if (!checkAccess()) {
                FailureState fail = new FailureState();
                DeferredCleanup cleanup = new DeferredCleanup(this, fail, 0);
                byte[] encoded = this.keyPair.getEncoded();
                ClientAdapter client = this.httpClient;
                HttpResponse challenge = ClientAdapter.post(client, "/relay-membership/v1/owner-challenge", encoded, 4096, null, cleanup, 24);
                byte[] challengeBody = challenge.body;
                byte[] proof;
                try {
                    checkOpen();
                    if (challenge.status != 200) {
                        throw new RelayServiceException(errorKind2);
                    }
                    // The challenge body, together with the request, certificate and identity,
                    // goes through RelayInstallCodec.callOrFormat before the caller's task
                    // receives it.
                    RelayInstallCodec.callOrFormat(new DispatchTask7(challengeBody, pair, this.keyPair, this.identity, cleanup, 13));
                    // The caller's task turns the challenge into a proof, which must be 1 to 4096
                    // bytes long or CAPACITY is thrown.
                    proof = (byte[]) task.apply(challengeBody, cleanup);
                    int length = proof.length;
                    ErrorKind2 capacity = ErrorKind2.CAPACITY;
                    if (!(1 <= length && length < 4097)) {
                        throw new RelayServiceException(capacity);
                    }
                } finally {
                    // The challenge buffer is zeroed both when checks fail and after the proof is
                    // built.
                    Arrays.fill(challengeBody, 0, challengeBody.length, (byte) 0);
                }
                HttpResponse claim;
                try {
                    // The deferred cleanup is resolved before the proof is posted.
                    cleanup.get();
                    claim = ClientAdapter.post(client, "/relay-membership/v1/owner-claim", proof, 4096, null, cleanup, 24);
                } catch (Throwable th) {
                    Arrays.fill(proof, 0, proof.length, (byte) 0);
                    throw th;
                }
                byte[] claimBody = claim.body;
                Arrays.fill(proof, 0, proof.length, (byte) 0);
                try {
                    checkOpen();
                    if (claim.status != 200) {
                        throw new RelayServiceException(errorKind2);
                    }
                    RelayInstallCodec.callOrFormat(new SwitchTask3(claimBody, this.keyPair, 5));
                } finally {
                    Arrays.fill(claimBody, 0, claimBody.length, (byte) 0);
                }
                // After a successful claim, access must now pass; if it still does not, TRUST is
                // raised.
                if (!checkAccess()) {
                    ErrorReporter.raise(errorKind2);
                    return;
                }
            }
            return;
        }
        ErrorReporter.raise(errorKind2);
    }

    public final void checkOpen() {
        // Open only while the lease is active and the keyStore task returns true; otherwise a
        // CLOSED error is raised.
        boolean open = this.database.isActive() && ((Boolean) this.keyStore.invoke()).booleanValue();
        if (!open) {
            ErrorReporter.raise(ErrorKind2.CLOSED);
        }
    }
}
