package unnamed;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NoteClient implements AutoCloseable {
  public final DraraNexRelayClient noteConnector;
  public final DraraNexSharedNoteClient relayClient;
  public final DispatchTask3 validator;
  public final boolean useV2;
  public final boolean relayMode;
  public final boolean checkDuplicates;
  public final AtomicBoolean open;
  public final ConcurrentHashMap.KeySetView<ReceivedNote, Boolean> sessions;
  public final ConcurrentHashMap<ReceivedNote, AsyncResourceSession> bindings;

  public NoteClient(
      RelaySession2 relaySession,
      DispatchTask3 validator,
      boolean useV2,
      boolean relayMode) {
    this.validator = validator;
    this.useV2 = useV2;
    this.relayMode = relayMode;
    this.open = new AtomicBoolean(true);
    this.sessions = ConcurrentHashMap.newKeySet();
    this.bindings = new ConcurrentHashMap<ReceivedNote, AsyncResourceSession>();
    // Duplicate grant tracking and session ownership of connections are tied to v2.
    this.checkDuplicates = useV2;
    this.noteConnector =
        new DraraNexRelayClient(relaySession,
            new ResourceCallTask(0, this, NoteClient.class, "current", "current()Z", 4), 0);
    this.relayClient = relayMode
        ? new DraraNexSharedNoteClient(relaySession,
            new ResourceCallTask(0, this, NoteClient.class, "current", "current()Z", 5))
        : null;
    // Relay mode requires v2. This check runs after every field, including the relay client, has
    // been built.
    if (relayMode && !useV2) {
      Errors.failWith(ConnectionErrorCode.CONFIG);
      // If failWith ever returned, throw null would raise a NullPointerException instead, so each
      // of these checks still aborts the call.
      throw null;
    }
  }

  public void shareNote(
      NoteContent source,
      byte[] leaseId,
      ArrayList<CustodyTarget> targets,
      IdentityKeyPair transform,
      EnvelopeCallback onEnvelope,
      GrantCallback onGrant) {
    try {
      DraraNexSharedNoteClient client = relayClient;
      if (client == null) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      for (CustodyTarget target : targets) {
        if (!target.custody.shared) {
          Errors.failWith(ConnectionErrorCode.CONFIG);
          throw null;
        }
      }
      client.requireAllowed();
      int size = targets.size();
      // A share needs 1 to 11 targets and a 16-byte lease id. Every target must already have been
      // confirmed as shared custody.
      if (1 > size || size >= 12 || leaseId.length != 16) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      NoteContext context = ((CustodyTarget) ListUtil.first(targets)).context;
      // Every target must share the first target's relay and context, and hold a distinct key.
      HashSet<Object> publicKeys = new HashSet<>();
      // Each grant is opened only for this check and closed before the next target is processed,
      // including on failure.
      for (CustodyTarget target : targets) {
        CustodyRecord grant = target.custody.openGrant();
        try {
          NoteContext targetContext = target.context;
          if (!grant.enabled
              || targetContext.slot != context.slot
              || !targetContext.address.equals(context.address)
              || targetContext.version != context.version
              || !targetContext.scope.equals(context.scope)
              || targetContext.slot != grant.slot) {
            Errors.failWith(ConnectionErrorCode.CONFIG);
            throw null;
          }
          byte[] contextKey = targetContext.secret;
          if (!Arrays.equals(Arrays.copyOf(contextKey, contextKey.length), grant.keyId())
              || !publicKeys.add(ByteArrays.joinToString(grant.keyId(), new ByteHexFormatter(10)))) {
            Errors.failWith(ConnectionErrorCode.CONFIG);
            throw null;
          }
        } catch (Throwable e) {
          Objects2.closeFinally(grant, e);
          throw e;
        }
        Objects2.closeFinally(grant, null);
      }
      // The note secret exists only for this call and is zeroed on every exit path.
      byte[] noteSecret = new byte[32];
      new SecureRandom().nextBytes(noteSecret);
      try {
        SecretBundle2 session = NoteCrypto2.sealBody(source, context, leaseId, transform,
            new ResourceCallTask(0, client, DraraNexSharedNoteClient.class, "current", "current()Z", 24));
        try {
          CachedSession channel = new CachedSession(client, context.slot);
          try {
            SharedReply reply = (SharedReply) channel.send(new DispatchTask3(noteSecret, leaseId, session, 9), null).second;
            NoteLease noteLease = reply.noteLease;
            if (noteLease == null) {
              Errors.failWith(ConnectionErrorCode.PROTOCOL);
              throw null;
            }
            // The relay must answer with kind 1 and echo the requested lease id. The owner lease
            // must then carry the same fingerprint.
            if (reply.kind != 1 || !Arrays.equals(noteLease.leaseId(), leaseId)) {
              Errors.failWith(ConnectionErrorCode.PROTOCOL);
              throw null;
            }
            NoteLease ownerLease = reply.lease;
            if (ownerLease == null || !Arrays.equals(ownerLease.fingerprint(), noteLease.fingerprint())) {
              Errors.failWith(ConnectionErrorCode.PROTOCOL);
              throw null;
            }
            byte[] sessionKey;
            // The session key is copied under the session lock, so a concurrent close either
            // happens first and fails with CLOSED, or waits until the copy is made.
            synchronized (session) {
              if (session.closed) {
                Errors.failWith(ConnectionErrorCode.CLOSED);
                throw null;
              }
              byte[] key = session.sessionKey;
              sessionKey = Arrays.copyOf(key, key.length);
            }
            try {
              NoteEnvelope envelope = new NoteEnvelope(context.slot, noteSecret, noteLease, sessionKey);
              try {
                // Liveness is checked on both sides of each callback, so a client that is closed
                // during the callback aborts before further relay traffic.
                client.requireAllowed();
                onEnvelope.invoke(envelope);
                client.requireAllowed();
                // The index passed to onGrant follows the order of targets. A failure on one
                // target aborts the remaining targets.
                int index = 0;
                for (CustodyTarget target : targets) {
                  CustodyRecord grant = target.custody.openGrant();
                  try {
                    SharedReply grantReply = (SharedReply) channel.send(
                        new DispatchTask7(client, grant, new SharedNoteRecipient(target.custody, target.context), noteLease, noteSecret, 3), null).second;
                    NoteLease grantLease = grantReply.lease;
                    if (grantLease == null) {
                      Errors.failWith(ConnectionErrorCode.PROTOCOL);
                      throw null;
                    }
                    NoteLease echoedLease;
                    if (grantReply.kind != 1 || (echoedLease = grantReply.noteLease) == null
                        || !Arrays.equals(echoedLease.fingerprint(), noteLease.fingerprint())) {
                      Errors.failWith(ConnectionErrorCode.PROTOCOL);
                      throw null;
                    }
                    SecureRandom random = NoteCrypto2.RANDOM;
                    NoteContext targetContext = target.context;
                    ResourceCallTask liveCheck =
                        new ResourceCallTask(0, client, DraraNexSharedNoteClient.class, "current", "current()Z", 25);
                    byte[] grantKey = NoteCrypto2.sealNote(session, targetContext, noteLease, grantLease, transform, liveCheck);
                    try {
                      LeaseKey noteGrant = new LeaseKey(grantKey, grantLease);
                      try {
                        client.requireAllowed();
                        onGrant.invoke(index, noteGrant);
                        client.requireAllowed();
                        DraraNexSharedNoteClient.verifyAck(
                            channel.send(new DispatchedTask(client, grant, target.custody, grantLease, 26), grantKey), 2, grantLease);
                      } catch (Throwable e) {
                        Objects2.closeFinally(noteGrant, e);
                        throw e;
                      }
                      Objects2.closeFinally(noteGrant, null);
                    } catch (Throwable e) {
                      // The derived grant key is zeroed whether or not the acknowledgement
                      // succeeds.
                      Arrays.fill(grantKey, 0, grantKey.length, (byte) 0);
                      throw e;
                    }
                    Arrays.fill(grantKey, 0, grantKey.length, (byte) 0);
                  } catch (Throwable e) {
                    Objects2.closeFinally(grant, e);
                    throw e;
                  }
                  Objects2.closeFinally(grant, null);
                  index++;
                }
                // The session is closed before the finish request. closeFinally is still called on
                // it later on the normal path.
                session.close();
                byte[] envelopeKey;
                // The finish request is keyed with a copy of the envelope's session key, taken
                // under the envelope lock.
                synchronized (envelope) {
                  if (envelope.closed) {
                    Errors.failWith(ConnectionErrorCode.CLOSED);
                    throw null;
                  }
                  byte[] key = envelope.sessionKey;
                  envelopeKey = Arrays.copyOf(key, key.length);
                }
                try {
                  DraraNexSharedNoteClient.verifyAck(
                      channel.send(new ActionTask(noteSecret, noteLease, 24), envelopeKey), 2, noteLease);
                } catch (Throwable e) {
                  Arrays.fill(envelopeKey, 0, envelopeKey.length, (byte) 0);
                  throw e;
                }
                Arrays.fill(envelopeKey, 0, envelopeKey.length, (byte) 0);
              } catch (Throwable e) {
                Objects2.closeFinally(envelope, e);
                throw e;
              }
              Objects2.closeFinally(envelope, null);
            } catch (Throwable e) {
              Arrays.fill(sessionKey, 0, sessionKey.length, (byte) 0);
              throw e;
            }
            Arrays.fill(sessionKey, 0, sessionKey.length, (byte) 0);
          } catch (Throwable e) {
            Objects2.closeFinally(channel, e);
            throw e;
          }
          Objects2.closeFinally(channel, null);
        } catch (Throwable e) {
          Objects2.closeFinally(session, e);
          throw e;
        }
        Objects2.closeFinally(session, null);
      } catch (Throwable e) {
        Arrays.fill(noteSecret, 0, 32, (byte) 0);
        throw e;
      }
      Arrays.fill(noteSecret, 0, 32, (byte) 0);
    } catch (Throwable undeclared) {
      // Every checked exception from callbacks and helpers is rethrown unchanged and undeclared.
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Builds a 512-byte, randomly padded request. Bits 8, 16 and 32 of contentLength
   * replace the lease id, the secret digest and the key tag with zeroed defaults.
   */
  public static byte[] buildRequest(
      NoteClient client,
      int kind,
      byte[] encryptionKey,
      byte[] signingKey,
      byte[] attestationOrGrantBody,
      byte[] versionHash,
      byte[] alpnHash,
      int contentLength) {
    // The flag bits overwrite the caller's arguments before the length check, so a flagged
    // argument may be null. The value 56 (8|16|32) zeroes all three; 16 zeroes only versionHash;
    // 32 zeroes only alpnHash.
    if ((contentLength & 8) != 0) {
      attestationOrGrantBody = new byte[16];
    }
    if ((contentLength & 16) != 0) {
      versionHash = new byte[32];
    }
    if ((contentLength & 32) != 0) {
      alpnHash = new byte[32];
    }
    byte[] request;
    try {
      if (encryptionKey.length != 32 || signingKey.length != 32 || attestationOrGrantBody.length != 16
          || versionHash.length != 32 || alpnHash.length != 32) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      // The fixed fields take 8 + 1 + 32 + 32 + 16 + 32 + 32 = 153 bytes, and the length check
      // above guarantees they fit. The remaining 359 bytes keep the random fill from the next
      // line.
      request = new byte[512];
      new SecureRandom().nextBytes(request);
      ByteBuffer byteBuffer = ByteBuffer.wrap(request);
      // The magic is 8 bytes including the trailing NUL and selects the protocol generation. It
      // must match the "draranex-note/1" or "/2" protocol used when the connection is opened.
      byte[] magic = (client.useV2 ? "DPNOTE2\0" : "DPNOTE1\0").getBytes(TextCharsets.DEFAULT);
      byteBuffer.put(magic).put((byte) kind).put(encryptionKey).put(signingKey)
          .put(attestationOrGrantBody).put(versionHash).put(alpnHash);
    } finally {
      // This runs even when the length check fails, so the arrays passed as encryptionKey,
      // signingKey and versionHash are always zeroed. Callers must not need them afterwards.
      Arrays.fill(encryptionKey, 0, encryptionKey.length, (byte) 0);
      Arrays.fill(signingKey, 0, signingKey.length, (byte) 0);
      Arrays.fill(versionHash, 0, versionHash.length, (byte) 0);
    }
    return request;
  }

  public void publishEnvelope(NoteEnvelope envelope) {
    try {
      DraraNexSharedNoteClient client = relayClient;
      if (client == null) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      // The two copies are taken under separate lock acquisitions, so an envelope closed between
      // them fails with CLOSED on the second copy. Both copies are zeroed in the finally block.
      byte[] accountIdCopy;
      synchronized (envelope) {
        if (envelope.closed) {
          Errors.failWith(ConnectionErrorCode.CLOSED);
          throw null;
        }
        byte[] secret = envelope.noteSecret;
        accountIdCopy = Arrays.copyOf(secret, secret.length);
      }
      byte[] envelopeIdCopy;
      synchronized (envelope) {
        if (envelope.closed) {
          Errors.failWith(ConnectionErrorCode.CLOSED);
          throw null;
        }
        byte[] key = envelope.sessionKey;
        envelopeIdCopy = Arrays.copyOf(key, key.length);
      }
      try {
        RelayConnection relayConnection = client.sessions.fetchNote(envelope.relayId);
        try {
          DraraNexSharedNoteClient.verifyAck(
              client.exchange(relayConnection,
                  TableProtocol.buildNoteBytes(7, null, accountIdCopy, envelope.lease.leaseId(), null, envelope.lease, null, null, null, 466),
                  envelopeIdCopy),
              2, envelope.lease);
        } catch (Throwable e) {
          Objects2.closeFinally(relayConnection, e);
          throw e;
        }
        Objects2.closeFinally(relayConnection, null);
      } finally {
        Arrays.fill(accountIdCopy, 0, accountIdCopy.length, (byte) 0);
        Arrays.fill(envelopeIdCopy, 0, envelopeIdCopy.length, (byte) 0);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Publishes each envelope of the batch to the peer relay; an envelope for another relay is a
   * configuration error. Returns the number of envelopes sent.
   */
  public Integer sendBatch(RelayPeer peer, NoteSendBatch batch) {
    for (NoteEnvelope envelope : batch.envelopes) {
      if (envelope.relayId != peer.relayId) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
    }
    for (NoteEnvelope envelope : batch.envelopes) {
      publishEnvelope(envelope);
    }
    return batch.envelopes.size();
  }

  public void confirmGrant(NoteCustody custody, LeaseKey grant) {
    try {
      ConnectionErrorCode config = ConnectionErrorCode.CONFIG;
      DraraNexSharedNoteClient client = relayClient;
      if (client == null) {
        Errors.failWith(config);
        throw null;
      }
      if (!custody.shared) {
        Errors.failWith(config);
        throw null;
      }
      byte[] grantBytes = grant.copyBytes();
      try {
        CustodyRecord readGrant = custody.openGrant();
        try {
          RelayConnection connection = client.sessions.fetchNote(readGrant.slot);
          try {
            DraraNexSharedNoteClient.verifyAck(
                client.exchange(connection,
                    DraraNexSharedNoteClient.encryptRequest(client, 2, readGrant, custody, grant.lease, null, null, 48),
                    grantBytes),
                2, grant.lease);
          } catch (Throwable e) {
            Objects2.closeFinally(connection, e);
            throw e;
          }
          Objects2.closeFinally(connection, null);
        } catch (Throwable e) {
          Objects2.closeFinally(readGrant, e);
          throw e;
        }
        Objects2.closeFinally(readGrant, null);
      } finally {
        Arrays.fill(grantBytes, 0, grantBytes.length, (byte) 0);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  public synchronized ReceivedNote receive(
      CustodyRecord grant,
      NoteContext context,
      IdentityKeyPair transform) {
    try {
      // The grant's shared flag must match the client mode. Relay mode then delegates entirely to
      // the shared client.
      if (grant.enabled != relayMode) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      DraraNexSharedNoteClient client = this.relayClient;
      if (client != null) {
        return client.createSession(grant, context, transform);
      }
      // Only the direct path enforces the limit of 16 tracked notes. The relay path has returned
      // before this point.
      if (sessions.size() >= 16) {
        Errors.failWith(ConnectionErrorCode.CAPACITY);
        throw null;
      }
      // A grant that is already bound to an active session is refused with CAPACITY, not reused.
      if (checkDuplicates) {
        for (AsyncResourceSession activeSession : bindings.values()) {
          if (activeSession.canServe(grant)) {
            Errors.failWith(ConnectionErrorCode.CAPACITY);
            throw null;
          }
        }
      }
      // The grant must belong to the same relay as the context, and its public key must equal the
      // context key.
      if (grant.slot != context.slot) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      byte[] secretBytes = grant.keyId();
      byte[] contextKey = context.secret;
      if (!Arrays.equals(secretBytes, Arrays.copyOf(contextKey, contextKey.length))) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      RelayConnection connection = DraraNexRelayClient.await(DraraNexRelayClient.sendRequest$default(
          noteConnector, grant.slot, useV2 ? "draranex-note/2" : "draranex-note/1", new NoopSupplier(25), null, 24));
      // Once a tracking session owns the connection, it is no longer closed here.
      boolean assigned = false;
      // The connection is closed here unless a tracking session took ownership of it. Without
      // duplicate checking, no session ever takes it, so the connection is closed even after a
      // successful receive.
      ReceivedNote result;
      try {
        long startNanos = System.nanoTime();
        // Flags 56 zero the body, the version hash and the ALPN hash, so only the grant's keys are
        // carried.
        ParsedResponse response = parseResponse(connection,
            buildRequest(this, 3, grant.keyId(), grant.copySecret(), null, null, null, 56), null);
        int kind = response.kind;
        // Kind 4 means there is no note, and null is returned. Any kind other than 3 or 4 is a
        // protocol error.
        if (kind == 4) {
          result = null;
        } else {
          if (kind != 3) {
            Errors.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
          }
          NoteLease lease = response.lease;
          if (lease == null) {
            Errors.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
          }
          byte[] secret = response.secret;
          if (secret == null) {
            Errors.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
          }
          try {
            long elapsedMillis = (System.nanoTime() - startNanos) / 1000000L;
            long timestamp = response.timestamp;
            long validity = lease.notAfter - timestamp;
            long remaining = validity - elapsedMillis;
            // The window is notAfter minus the server timestamp minus the local round trip in
            // milliseconds, and it must fall in 1..7,200,000 ms (two hours). For example, notAfter
            // − timestamp = 60,000 and a 250 ms round trip give 59,750, which is accepted; 0 or
            // anything over two hours fails with TIMEOUT.
            if (1L > remaining || remaining >= 7200001L) {
              Errors.failWith(ConnectionErrorCode.TIMEOUT);
              throw null;
            }
            SecretBundle body = NoteCrypto.openNoteV1(secret, context, lease, transform, timestamp,
                new ResourceCallTask(0, this, NoteClient.class, "current", "current()Z", 0));
            ResourceCallTask liveCheck = new ResourceCallTask(0, this, NoteClient.class, "current", "current()Z", 1);
            DispatchingFunction release = new DispatchingFunction(10, this);
            // The local deadline is startNanos plus the server-side validity in nanoseconds. For
            // example, validity 60,000 ms gives startNanos + 60,000,000,000. startNanos is taken
            // before the request is sent, so the deadline never falls later than the server's own
            // bound.
            ReceivedNote note = new ReceivedNote(body, validity * 1000000L + startNanos, liveCheck, release);
            try {
              if (checkDuplicates) {
                int relayId = grant.slot;
                ResourceCallTask allowed = new ResourceCallTask(0, note, ReceivedNote.class, "allowed", "allowed()Z", 2);
                ResourceCallTask closer = new ResourceCallTask(0, note, ReceivedNote.class, "close", "close()V", 3);
                RelayOpener opener = new RelayOpener(this, relayId, 0);
                BoundFunctionRef statusOn = new BoundFunctionRef(2, this, NoteClient.class, "statusOn",
                    "statusOn(Lorg/draranex/relay/RelayConnection;Lorg/draranex/note/NoteReadGrant;)Lorg/draranex/relay/NoteAvailability;",
                    7);
                AsyncResourceSession session = new AsyncResourceSession(grant, lease, connection, allowed, closer, opener, statusOn);
                bindings.put(note, session);
                assigned = true;
              }
              // Every returned note is tracked so that close() can close it. Together with the
              // limit above, this allows at most 16 tracked notes.
              sessions.add(note);
              if (!note.isValid()) {
                Errors.failWith(ConnectionErrorCode.REVOKED);
                throw null;
              }
            } catch (Exception e) {
              // The binding may already hold the session, and so the connection. That session is
              // closed here, while assigned stays true so the outer handler does not close the
              // connection a second time.
              note.close();
              AsyncResourceSession session = bindings.remove(note);
              if (session != null) {
                session.close();
              }
              throw e;
            }
            result = note;
          } catch (Throwable e) {
            Arrays.fill(secret, 0, secret.length, (byte) 0);
            throw e;
          }
          Arrays.fill(secret, 0, secret.length, (byte) 0);
        }
      } catch (Throwable e) {
        if (!assigned) {
          connection.close();
        }
        throw e;
      }
      if (!assigned) {
        connection.close();
      }
      return result;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  @Override
  public void close() {
    // Clearing the flag first makes current() false, so every liveness check bound to this client
    // fails while resources are being closed.
    open.set(false);
    DraraNexSharedNoteClient client = relayClient;
    if (client != null) {
      client.close();
    }
    ConcurrentHashMap<ReceivedNote, AsyncResourceSession> bindings = this.bindings;
    // Closing works on snapshots, so close callbacks that change the maps do not disturb the
    // iteration.
    ArrayList activeSessions = ListUtil.toList(bindings.values());
    int size = activeSessions.size();
    for (int index = 0; index < size; index++) {
      ((AsyncResourceSession) activeSessions.get(index)).close();
    }
    bindings.clear();
    noteConnector.close();
    ConcurrentHashMap.KeySetView<ReceivedNote, Boolean> sessionKeys = sessions;
    ArrayList notes = ListUtil.toList(sessionKeys);
    int noteCount = notes.size();
    for (int index = 0; index < noteCount; index++) {
      ((ReceivedNote) notes.get(index)).close();
    }
    sessionKeys.clear();
  }

  /**
   * This is true only while the client is open and the validator returns TRUE.
   */
  public boolean current() {
    if (open.get()) {
      DispatchTask3 check = validator;
      Object result;
      try {
        result = check.invoke();
      } catch (Throwable e) {
        result = new FailedResult(e);
      }
      // A failing validator counts as not live.
      if ((Boolean) (result instanceof FailedResult ? Boolean.FALSE : result)) {
        return true;
      }
    }
    return false;
  }

  /** status under the name the note match check calls. */
  public NoteAvailability getAvailability(CustodyRecord grant) {
    return status(grant);
  }

  public NoteAvailability status(CustodyRecord grant) {
    int relayId = grant.slot;
    boolean shared = grant.enabled;
    ConnectionErrorCode config = ConnectionErrorCode.CONFIG;
    if (shared != relayMode) {
      Errors.failWith(config);
      throw null;
    }
    DraraNexSharedNoteClient client = this.relayClient;
    // In relay mode, an active session that already matches the grant answers without opening a
    // new connection.
    if (client != null) {
      if (!shared) {
        Errors.failWith(config);
        throw null;
      }
      client.requireAllowed();
      AsyncResourceSession match = null;
      for (Object candidate : client.attachments.values()) {
        if (((AsyncResourceSession) candidate).canServe(grant)) {
          match = (AsyncResourceSession) candidate;
          break;
        }
      }
      if (match != null) {
        return match.serve(grant);
      }
      RelayConnection connection = client.sessions.fetchNote(relayId);
      NoteAvailability availability;
      try {
        availability = client.requestToken(connection, grant, null);
      } catch (Throwable e) {
        Objects2.closeFinally(connection, e);
        throw e;
      }
      Objects2.closeFinally(connection, null);
      return availability;
    }
    // In direct mode a closed client or a negative validator fails with REVOKED before any network
    // use.
    if (!current()) {
      Errors.failWith(ConnectionErrorCode.REVOKED);
      throw null;
    }
    for (AsyncResourceSession session : bindings.values()) {
      if (session.canServe(grant)) {
        return session.serve(grant);
      }
    }
    RelayConnection connection = DraraNexRelayClient.await(DraraNexRelayClient.sendRequest$default(
        noteConnector, relayId, useV2 ? "draranex-note/2" : "draranex-note/1", new NoopSupplier(25), null, 24));
    NoteAvailability availability;
    try {
      availability = statusOn(connection, grant);
    } catch (Throwable e) {
      Objects2.closeFinally(connection, e);
      throw e;
    }
    Objects2.closeFinally(connection, null);
    return availability;
  }

  public NoteAvailability statusOn(RelayConnection connection, CustodyRecord grant) {
    try {
      long startNanos = System.nanoTime();
      boolean v2 = useV2;
      // In v1 the status query sends the same request kind as receive. v2 uses kind 5 and expects
      // kind 6.
      byte[] release = buildRequest(this, v2 ? 5 : 3, grant.keyId(), grant.copySecret(), null, null, null, 56);
      NoteAvailability availability = null;
      ParsedResponse response = parseResponse(connection, release, null);
      byte[] secret = response.secret;
      NoteLease lease = response.lease;
      int kind = response.kind;
      try {
        if (!current()) {
          Errors.failWith(ConnectionErrorCode.REVOKED);
          throw null;
        }
        // Only the mode's "available" kind or kind 4 is accepted.
        if (!ByteArrays.setOf(new Integer[]{v2 ? 6 : 3, 4}).contains(kind)) {
          Errors.failWith(ConnectionErrorCode.PROTOCOL);
          throw null;
        }
        // Kind 4 without a lease means the note is not available.
        if (kind != 4 || lease != null) {
          if (lease == null) {
            Errors.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
          }
          // This window uses the same 1..7,200,000 ms bounds as receive.
          long remaining = lease.notAfter - response.timestamp - (System.nanoTime() - startNanos) / 1000000L;
          if (1L > remaining || remaining >= 7200001L) {
            Errors.failWith(ConnectionErrorCode.TIMEOUT);
            throw null;
          }
          // Kind 4 with a lease is reported as a lease that is not currently available. Kind 4
          // without a lease returns null.
          availability = new NoteAvailability(lease, remaining, kind == (v2 ? 6 : 3));
        }
      } catch (Throwable e) {
        if (secret != null) {
          Arrays.fill(secret, 0, secret.length, (byte) 0);
        }
        throw e;
      }
      if (secret != null) {
        Arrays.fill(secret, 0, secret.length, (byte) 0);
      }
      return availability;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  public static ParsedResponse parseResponse(RelayConnection connection, byte[] request, byte[] secret) {
    try {
      ValuePair reply;
      try {
        reply = connection.exchange(request, secret);
      } finally {
        // The request is wiped whether or not the exchange succeeds, so callers must pass a buffer
        // they own.
        Arrays.fill(request, 0, request.length, (byte) 0);
      }
      ParsedResponse response;
      try {
        // Reply layout: kind at offset 8, lease fields at 9..57, validity bounds at 57 and 65, timestamp at 73.
        byte[] body = (byte[]) reply.first;
        ByteBuffer buffer = ByteBuffer.wrap(body);
        // The body must hold at least 81 bytes, because getLong(73) reads through byte 80. A
        // shorter reply throws, the reply secret is wiped, and the exception propagates.
        byte kind = body[8];
        long notBefore = buffer.getLong(57);
        long notAfter = buffer.getLong(65);
        long timestamp = buffer.getLong(73);
        ConnectionErrorCode protocol = ConnectionErrorCode.PROTOCOL;
        // Server timestamps must lie in 0..2^53−1.
        if (timestamp < 0L || timestamp > 9007199254740991L) {
          Errors.failWith(protocol);
          throw null;
        }
        NoteLease lease;
        // A lease is absent only for kind 4 with both bounds zero. In every other case, including
        // kind 4 with any nonzero bound, the lease fields are parsed and the timestamp must lie in
        // [notBefore, notAfter).
        if (kind == 4 && notBefore == 0L && notAfter == 0L) {
          lease = null;
        } else {
          lease = new NoteLease(notBefore, notAfter, ByteArrays.slice(body, 9, 25), ByteArrays.slice(body, 25, 57));
        }
        if (lease == null) {
          // Without a lease the lease fields must be all zero.
          for (int index = 9; index < 57; index++) {
            if (body[index] != 0) {
              Errors.failWith(protocol);
              throw null;
            }
          }
        } else if (timestamp < lease.notBefore || timestamp >= lease.notAfter) {
          Errors.failWith(protocol);
          throw null;
        }
        response = new ParsedResponse(kind, lease, timestamp, (byte[]) reply.second);
      } catch (Exception e) {
        try {
          byte[] replySecret = (byte[]) reply.second;
          if (replySecret != null) {
            Arrays.fill(replySecret, 0, replySecret.length, (byte) 0);
          }
          throw e;
        } finally {
          ByteArrays.wipe((byte[]) reply.first);
        }
      } catch (Throwable e) {
        ByteArrays.wipe((byte[]) reply.first);
        throw e;
      }
      // The reply body is wiped on every path. The reply secret is kept only in the returned
      // response, and the caller must wipe it.
      ByteArrays.wipe((byte[]) reply.first);
      return response;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * The custody must match the context in relay id and public key before any connection opens. The
   * same connection then carries both the lease request and the confirmation.
   */
  public void createNote(
      NoteCustody custody,
      byte[] leaseId,
      NoteContext context,
      LeaseKeyCallback onKey,
      LeaseKeyFactory keyFactory) {
    try {
      ConnectionErrorCode config = ConnectionErrorCode.CONFIG;
      if (custody.relayId != context.slot) {
        Errors.failWith(config);
        throw null;
      }
      CustodyRecord grant = custody.openGrant();
      try {
        byte[] publicKey = grant.keyId();
        byte[] contextKey = context.secret;
        if (!Arrays.equals(publicKey, Arrays.copyOf(contextKey, contextKey.length))) {
          Errors.failWith(config);
          throw null;
        }
      } catch (Throwable e) {
        Objects2.closeFinally(grant, e);
        throw e;
      }
      Objects2.closeFinally(grant, null);
      RelayConnection connection = DraraNexRelayClient.await(DraraNexRelayClient.sendRequest$default(
          noteConnector, custody.relayId, useV2 ? "draranex-note/2" : "draranex-note/1", new NoopSupplier(25), null, 24));
      try {
        NoteLease lease = requestLease(connection, custody, leaseId);
        // The key derived from the lease is zeroed on all paths, including when the callback or
        // the confirmation fails.
        byte[] key = (byte[]) keyFactory.invoke(lease);
        try {
          LeaseKey noteKey = new LeaseKey(key, lease);
          try {
            ConnectionErrorCode revoked = ConnectionErrorCode.REVOKED;
            if (!current()) {
              Errors.failWith(revoked);
              throw null;
            }
            // onKey runs between two liveness checks, so a client that is revoked during it never
            // sends the confirmation.
            onKey.invoke(noteKey);
            if (!current()) {
              Errors.failWith(revoked);
              throw null;
            }
            sendConfirmation(connection, custody, noteKey);
          } catch (Throwable e) {
            Objects2.closeFinally(noteKey, e);
            throw e;
          }
          Objects2.closeFinally(noteKey, null);
        } catch (Throwable e) {
          ByteArrays.wipe(key);
          throw e;
        }
        Arrays.fill(key, 0, key.length, (byte) 0);
      } catch (Throwable e) {
        Objects2.closeFinally(connection, e);
        throw e;
      }
      Objects2.closeFinally(connection, null);
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Only direct mode with non-shared custody may confirm. A fresh connection is opened and closed
   * for each call.
   */
  public void confirmNote(NoteCustody custody, LeaseKey noteKey) {
    if (relayMode || custody.shared) {
      Errors.failWith(ConnectionErrorCode.CONFIG);
      throw null;
    }
    RelayConnection connection = DraraNexRelayClient.await(DraraNexRelayClient.sendRequest$default(
        noteConnector, custody.relayId, useV2 ? "draranex-note/2" : "draranex-note/1", new NoopSupplier(25), null, 24));
    try {
      sendConfirmation(connection, custody, noteKey);
    } catch (Throwable e) {
      Objects2.closeFinally(connection, e);
      throw e;
    }
    Objects2.closeFinally(connection, null);
  }

  public void sendConfirmation(RelayConnection connection, NoteCustody custody, LeaseKey noteKey) {
    try {
      if (!current()) {
        Errors.failWith(ConnectionErrorCode.REVOKED);
        throw null;
      }
      CustodyRecord grant = custody.openGrant();
      try {
        byte[] keyBytes = noteKey.copyBytes();
        try {
          NoteLease lease = noteKey.lease;
          byte[] publicKey = grant.keyId();
          byte[] custodyKey = custody.custodyKey();
          byte[] leaseId = lease.leaseId();
          byte[] keyTag = lease.keyTag;
          // Flags 16 zero the version hash. The lease id goes in the body slot and a copy of the
          // key tag in the ALPN slot. The note key bytes are sent as the exchange secret and
          // zeroed afterwards.
          ParsedResponse response = parseResponse(connection,
              buildRequest(this, 2, publicKey, custodyKey, leaseId, null, Arrays.copyOf(keyTag, keyTag.length), 16),
              keyBytes);
          ConnectionErrorCode protocol = ConnectionErrorCode.PROTOCOL;
          if (response.kind != 2) {
            Errors.failWith(protocol);
            throw null;
          }
          NoteLease acked = response.lease;
          if (acked == null || !Arrays.equals(acked.fingerprint(), lease.fingerprint())) {
            Errors.failWith(protocol);
            throw null;
          }
        } catch (Throwable e) {
          Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
          throw e;
        }
        Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
      } catch (Throwable e) {
        Objects2.closeFinally(grant, e);
        throw e;
      }
      Objects2.closeFinally(grant, null);
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  public void revoke(NoteCustody custody, NoteLease lease) {
    try {
      boolean shared = custody.shared;
      ConnectionErrorCode config = ConnectionErrorCode.CONFIG;
      if (shared != relayMode) {
        Errors.failWith(config);
        throw null;
      }
      DraraNexSharedNoteClient client = relayClient;
      if (client != null) {
        if (!shared) {
          Errors.failWith(config);
          throw null;
        }
        CustodyRecord grant = custody.openGrant();
        try {
          RelayConnection connection = client.sessions.fetchNote(grant.slot);
          try {
            // The relay path expects acknowledgement kind 5, the same as the direct path.
            DraraNexSharedNoteClient.verifyAck(
                client.exchange(connection,
                    DraraNexSharedNoteClient.encryptRequest(client, 4, grant, custody, lease, null, null, 48),
                    null),
                5, lease);
          } catch (Throwable e) {
            Objects2.closeFinally(connection, e);
            throw e;
          }
          Objects2.closeFinally(connection, null);
        } catch (Throwable e) {
          Objects2.closeFinally(grant, e);
          throw e;
        }
        Objects2.closeFinally(grant, null);
        return;
      }
      CustodyRecord grant = custody.openGrant();
      try {
        RelayConnection connection = DraraNexRelayClient.await(DraraNexRelayClient.sendRequest$default(
            noteConnector, custody.relayId, useV2 ? "draranex-note/2" : "draranex-note/1", new NoopSupplier(25), null, 24));
        try {
          byte[] publicKey = grant.keyId();
          byte[] custodyKey = custody.custodyKey();
          byte[] leaseId = lease.leaseId();
          byte[] keyTag = lease.keyTag;
          ParsedResponse response = parseResponse(connection,
              buildRequest(this, 4, publicKey, custodyKey, leaseId, null, Arrays.copyOf(keyTag, keyTag.length), 16),
              null);
          ConnectionErrorCode protocol = ConnectionErrorCode.PROTOCOL;
          // Revocation is acknowledged with kind 5 and the revoked lease's fingerprint.
          if (response.kind != 5) {
            Errors.failWith(protocol);
            throw null;
          }
          NoteLease acked = response.lease;
          if (acked == null || !Arrays.equals(acked.fingerprint(), lease.fingerprint())) {
            Errors.failWith(protocol);
            throw null;
          }
        } catch (Throwable e) {
          Objects2.closeFinally(connection, e);
          throw e;
        }
        Objects2.closeFinally(connection, null);
      } catch (Throwable e) {
        Objects2.closeFinally(grant, e);
        throw e;
      }
      Objects2.closeFinally(grant, null);
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Only direct mode with non-shared custody may request a lease. A wrong lease id length reports
   * REVOKED, not CONFIG.
   */
  public NoteLease requestLease(RelayConnection connection, NoteCustody custody, byte[] leaseId) {
    try {
      if (relayMode || custody.shared) {
        Errors.failWith(ConnectionErrorCode.CONFIG);
        throw null;
      }
      boolean live = current();
      ConnectionErrorCode revoked = ConnectionErrorCode.REVOKED;
      if (!live || leaseId.length != 16) {
        Errors.failWith(revoked);
        throw null;
      }
      CustodyRecord grant = custody.openGrant();
      NoteLease lease;
      try {
        // Flags 32 zero only the ALPN hash. The version hash slot carries the value derived from
        // the grant's secret key.
        ParsedResponse response = parseResponse(connection,
            buildRequest(this, 1, grant.keyId(), custody.custodyKey(), leaseId,
                Errors.deriveSecret(grant.copySecret()), null, 32),
            null);
        ConnectionErrorCode protocol = ConnectionErrorCode.PROTOCOL;
        if (response.kind != 1) {
          Errors.failWith(protocol);
          throw null;
        }
        lease = response.lease;
        if (lease == null) {
          Errors.failWith(protocol);
          throw null;
        }
        if (!Arrays.equals(lease.leaseId(), leaseId)) {
          Errors.failWith(protocol);
          throw null;
        }
        // Liveness is checked again after the reply, so a revocation during the round trip
        // discards the lease.
        if (!current()) {
          Errors.failWith(revoked);
          throw null;
        }
      } catch (Throwable e) {
        Objects2.closeFinally(grant, e);
        throw e;
      }
      Objects2.closeFinally(grant, null);
      return lease;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  @Override
  public String toString() {
    // The fixed text keeps key material out of logs and string conversions.
    return "DraraNexNoteClient(REDACTED)";
  }

  /**
   * Type erasure makes this cast unchecked, so checked exceptions escape methods that declare
   * none. The return type lets callers write throw sneakyThrow(e).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
