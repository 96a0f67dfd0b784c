/*
 * Holds one of two resource sets, chosen by the constructor. In mode 0 a OneTimeKeyHolder guards a
 * resource closer and a notification profile, and runIfOpen closes the closer, runs a check task
 * and commits the profile at the holder's current generation. In mode 1 a relay lease is checked
 * for its owner, its single PROVISION endpoint gets an HTTP client, and admit, publish and invite
 * post through that client. close releases whichever set the mode holds.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;

public final class RelayMembership implements AutoCloseable {
    /**
     * In mode 0 this is the holder, used as the monitor; in mode 1 it is the handle returned by
     * adoptCloseable, which close releases first.
     */
    public final Object lock;
    public final int mode;
    /**
     * In mode 0 the ResourceCloser, nulled once closed, and in mode 1 the lease; the methods cast
     * this field and connection to one mode's types, so each method works for only one mode.
     */
    public AutoCloseable session;
    /**
     * The notification profile in mode 0 and the RelayHttpClient in mode 1.
     */
    public AutoCloseable connection;

    public RelayMembership(OneTimeKeyHolder holder, ResourceCloser closer, NotificationReceiveProfile profile) {
        this.mode = 0;
        this.lock = holder;
        this.session = closer;
        this.connection = profile;
    }

    public RelayMembership(RelayAccountRuntimeLease session, String relayId) {
        this.mode = 1;

        this.session = session;
        RelayOwnerBinding binding = session.getTiming();
        // The lease's binding must name relayId as its owner, and a missing binding is compared as
        // a null owner; a mismatch is reported as a TRUST status and the constructor throws.
        if (!Objects2.equal(binding != null ? binding.ownerId : null, relayId)) {
            ErrorReporter.reportStatus(ErrorKind2.TRUST);
            throw null;
        }
        // Exactly one endpoint with the PROVISION role must exist: a second match fails the scan,
        // and finding none fails with a no-such-element error.
        boolean found = false;
        Object match = null;
        Iterator it = session.getConnection().items.iterator();
        while (it.hasNext()) {
            Object value = it.next();
            RelayServiceEndpoint endpoint = (RelayServiceEndpoint)value;
            if (endpoint.role == EventKind.PROVISION) {
                if (found) {
                    ErrorReporter.fail("Collection contains more than one matching element.");
                    throw null;
                }

                found = true;
                match = value;
            }
        }
        if (!found) {
            ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
            throw null;
        }

        RelayServiceEndpoint provisionEndpoint = (RelayServiceEndpoint) match;
        // The provision endpoint must carry an empty payload.
        Preconditions.checkArgument(provisionEndpoint.getPayloadCopy().length == 0);
        final GateTransportConfig transport = Handle.connect(provisionEndpoint.host, provisionEndpoint.port, provisionEndpoint.name, provisionEndpoint.capabilities);
        final RelayMembershipContext context = session.getQuota();
        if (context == null) {
            ErrorReporter.reportStatus(ErrorKind2.TRUST);
          throw null;
        }
        // The client is tied to PROVISION and receives the lease's allowed() method as a
        // reflective action.
        RelayHttpClient httpClient = new RelayHttpClient(transport, context, EventKind.PROVISION, new ReflectiveAction(0, session, RelayAccountRuntimeLease.class, "allowed", "allowed()Z", 11), null);
        this.connection = httpClient;

        // The lease also receives the client, and the handle it returns is kept for close.
        lock = session.adoptCloseable(httpClient);
    }

    @Override
    public void close() throws Exception {
        switch (mode) {
            case 0: {
                closeHeldResources();
                break;
            }
            default: {
                closeHttpClient();
            }
        }
    }

  private void closeHeldResources() throws Exception {
      // The closer is closed under the holder's monitor, and the finally then clears it and closes
      // and clears the profile, so the profile is closed even when closing the closer throws; a
      // second call finds both null and does nothing.
      synchronized (lock) {
          try {
              ResourceCloser closer = (ResourceCloser) session;
              if (closer != null) {
                  ResourceUtils.closeResource2(closer);
              }
          } finally {
              session = null;
              NotificationReceiveProfile connection = (NotificationReceiveProfile) this.connection;
              if (connection != null) {
                  connection.close();
              }
              this.connection = null;
          }

        return;
      }
  }

  private void closeHttpClient() throws Exception {
    final RelayHttpClient connection = (RelayHttpClient) this.connection;
    try {
        // The adopted handle is closed first, and the finally still closes the client when that
        // throws.
        ResourceUtils.closeResource((Closeable1) lock);
    } finally {
        connection.close();
    }
  }

  /** Publishes a device credential to the relay: admit under the name publishers call it by. */
  public void publish(byte[] credential) {
    admit(credential);
  }

  public void admit(byte[] credentialEvidence) {
    RelayAccountRuntimeLease lease = (RelayAccountRuntimeLease) session;
    // The credential is parsed against the lease's relay id and its encoding is posted; any status
    // other than 200 is a TRUST error, and a 200 still needs checkAck to accept the body.
    RelayPrincipalCertificate certificate = RelayCredentials.parseCredential(lease.getConnection().relayId, credentialEvidence);
    final HttpResponse httpResponse = RelayHttpClient.post((RelayHttpClient) connection, "/relay-membership/v1/admit", certificate.getEncoded(), 2048, null, new ActionFunction(4, certificate), 8);

    byte[] body = httpResponse.body;
    try {
      final int status = httpResponse.status;
      if (status != 200) {
        throw new RelayServiceException(ErrorKind2.TRUST);
      }

      RelayWire.checkAck(body);

    } finally {
        // The response body is zeroed whether the checks pass or throw.
        Arrays.fill(body, (byte) 0);
    }
  }

  public boolean runIfOpen(Task tryRemove) {
    final OneTimeKeyHolder holder = (OneTimeKeyHolder) lock;
    synchronized (holder) {
        ResourceCloser closer = (ResourceCloser) this.session;
        // The closer must still be present; once close or an earlier runIfOpen has cleared it,
        // this throws IllegalStateException.
        if (closer == null) {
            throw new IllegalStateException("Check failed.");
        }

        try {
            // The closer is closed and dropped before the task runs; a false result from the task
            // or a missing profile returns false without committing.
            ResourceUtils.closeResource2(closer);
            this.session = null;
            final Object call = tryRemove.call();
            boolean result = ((Boolean)call).booleanValue();
            if (!result) {
                return false;
            }

            NotificationReceiveProfile connection = (NotificationReceiveProfile) this.connection;
            if (connection == null) {
                return false;
            }
            // The generation is read and committed within one hold of the holder's monitor.
            final Number commitGeneration = ((Number) holder.currentGeneration());

            if (commitGeneration == null) {
                throw new IllegalStateException("Required value was null.");
            }

            return holder.commit(commitGeneration.longValue(), connection);

        } finally {
            // Whatever the outcome, successful commit included, the profile is closed and cleared
            // here.
            NotificationReceiveProfile connection = (NotificationReceiveProfile) this.connection;
            if (connection != null) {
                connection.close();
            }
            this.connection = null;
        }
    }
  }

  public RelayBootstrapGrant invite(long inviteeAccountId, byte[] inviteId) {
      // inviteId must be 16 bytes and the account id must be in [1, 2^53); for example,
      // 9007199254740992, which is 2^53 itself, is rejected.
      Preconditions.checkArgument(inviteId.length == 16 && 1L <= inviteeAccountId && inviteeAccountId < 9007199254740992L);
      final byte[] body = BootstrapWire.encode(0, new CborByteString(inviteId), new CborUnsigned(inviteeAccountId));
      final HttpResponse httpResponse;

      try {
        // The request body is zeroed as soon as the post returns or throws, before the status is
        // checked.
        httpResponse = RelayHttpClient.post((RelayHttpClient) this.connection, "/relay-membership/v1/invite", body, 2048, null, null, 24);
        } finally {
            Arrays.fill(body, (byte) 0);
        }

        byte[] invitePayload = httpResponse.body;
        try {
            final int status = httpResponse.status;
            if (status != 200) {
                throw new RelayServiceException(ErrorKind2.TRUST);
            }

            final long now = System.currentTimeMillis();
            // The parse task gets the payload, invite id, account id and current time.
            LoadTableTask task = new LoadTableTask(invitePayload, inviteId, inviteeAccountId, now, 1);
            // RelayServiceException passes through unchanged; any other parse failure becomes a
            // FORMAT error.
            try {
                return (RelayBootstrapGrant) task.call();
            } catch (RelayServiceException e) {
                throw e;
            } catch (Exception e) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
        } finally {
            // The response payload is zeroed after parsing, on success or failure.
            Arrays.fill(invitePayload, (byte) 0);
        }
    }
}
