/*
 * Bundles a small integer kind, a subject object, a long stamp and a payload object into one
 * deferred task, and invoke() runs the check or state step chosen by kind. Kind 0 drives a
 * bootstrap invitation reducer through publish, accept, request, return, confirm, import and
 * redelivery actions. Kinds 8 and 9 open invitation records whose copied key material is wiped
 * after use. The remaining kinds record send times or answer yes/no gate checks against generation
 * counters, deadlines and pending state. Every failure, checked or not, leaves through sneakyThrow
 * without being wrapped.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * Immutable once built: the four public fields are final, so one instance can be invoked
 * repeatedly and each call reads the same subject, payload and stamp.
 */
public final class ControlAuth implements Thunk {
  /**
   * Selects the branch in invoke(): 0 bootstrap action, 1 meeting handshake, 2 and 3 send-time
   * records, 4 to 7 gate checks, 8 pending invitation opening, 9 sealed invitation opening; every
   * other value takes the final branch.
   */
  public final int kind;
  /**
   * Object acted on, cast by invoke() to the type its kind expects, such as the reducer, a
   * session, an activity, a lease or a journal.
   */
  public final Object subject;
  /**
   * Either a clock reading passed in as "now", a send time, a generation counter or a
   * System.nanoTime deadline, depending on kind.
   */
  public final long stamp;
  /**
   * Second argument of the chosen branch, cast to that branch's type, such as an invite action, a
   * challenge, raw bytes or a key.
   */
  public final Object payload;

  /**
   * Fixes kind at 0, so invoke() treats the reducer as subject and the action as payload; the
   * session argument is stored nowhere.
   */
  public ControlAuth(SecureWireSession session, BootstrapReducer reducer, InviteAction action, long now) {
    this.kind = 0;
    this.subject = reducer;
    this.payload = action;
    this.stamp = now;
  }

  /**
   * Generic form with the stamp before the payload; it fills the same fields as the next
   * constructor, which only takes its arguments in a different order.
   */
  public ControlAuth(Object subject, long stamp, Object payload, int kind) {
    this.kind = kind;
    this.subject = subject;
    this.stamp = stamp;
    this.payload = payload;
  }

  /**
   * Generic form with the payload before the stamp; the caller must pair a kind with a subject and
   * payload of the types invoke() casts them to, or a ClassCastException follows.
   */
  public ControlAuth(Object subject, Object payload, long stamp, int kind) {
    this.kind = kind;
    this.subject = subject;
    this.payload = payload;
    this.stamp = stamp;
  }

  /**
   * Kind 8: checks a canonical pending record and its embedded publish record against the opened
   * sealed invitation, and returns a PreparedInvitation that takes over the still-open journal.
   * Any mismatch raises an InvitationException of kind TRUST, and malformed input fails through
   * the Preconditions helpers.
   */
  private Object openAuthenticatedInvitation() {
    try {
      ErrorKind2 format = ErrorKind2.FORMAT;
      // The subject holds the encoded pending record and the payload the 16-byte invitation id the
      // caller expects.
      byte[] pending = (byte[]) this.subject;
      byte[] expectedId = (byte[]) this.payload;
      long now = this.stamp;
      int length = pending.length;
      // Bounds the pending record to 1..35072 bytes before any decoding starts.
      Preconditions.require(1 <= length && length < 35073 && expectedId.length == 16);
      CborLimits pendingLimits = Encoding.PENDING_LIMITS;
      CborItem pendingItem = CborCodec.decode(pending, pendingLimits);
      // the pending record must already be in canonical form
      Preconditions.require(Arrays.equals(CborCodec.encode(pendingItem, pendingLimits), pending));
      // The pending map uses integer keys 0 to 4: 0 format label, 1 a 32-byte value rendered as
      // the fingerprint, 2 journal name, 3 publish record, 4 proof.
      LinkedHashMap pendingMap = Preconditions.keyedMap(pendingItem, new IndexRange(0, 4, 1));
      Preconditions.require(Preconditions.textAt(pendingMap, 0).equals("DRARANEX-INVITATION-PENDING/1"));
      String journalName = Preconditions.textAt(pendingMap, 2);
      // Loads the named journal; InvitationException passes through unchanged, and any other
      // exception becomes a FORMAT failure.
      JournalEntry loader = new JournalEntry(0, journalName);
      Object loaded;
      try {
        loaded = loader.invoke();
      } catch (InvitationException ex) {
        throw ex;
      } catch (Exception ex) {
        ThrowHelpers.fail(format);
        return null;
      }
      InvitationJournal journal = (InvitationJournal) loaded;
      byte[] publishBytes;
      byte[] proof;
      try {
        publishBytes = Preconditions.bytesAt(pendingMap, 3, new IndexRange(1, 33024, 1));
        proof = Preconditions.bytesAt(pendingMap, 4, new IndexRange(1, 256, 1));
      } catch (Throwable ex) {
        journal.close();
        throw ex;
      }
      // every copy of key material is wiped on both the success and the failure path;
      // the journal is closed only when opening fails
      try {
        try {
          CborLimits publishLimits = Encoding.PUBLISH_LIMITS;
          CborItem publishItem = CborCodec.decode(publishBytes, publishLimits);
          Preconditions.require(Arrays.equals(CborCodec.encode(publishItem, publishLimits), publishBytes));
          // Publish map keys: 0 label, 1 invitation id, 2 secret hash, 3 epoch, 4 peer key, 5
          // sealed invitation.
          LinkedHashMap publishMap = Preconditions.keyedMap(publishItem, new IndexRange(0, 5, 1));
          Preconditions.require(Preconditions.textAt(publishMap, 0).equals("DRARANEX-INVITATION-PUBLISH/1"));
          byte[] invitationId = Preconditions.bytesAt(publishMap, 1, new IndexRange(16, 16, 1));
          byte[] secretHash = Preconditions.bytesAt(publishMap, 2, new IndexRange(32, 32, 1));
          byte[] peerKey = Preconditions.bytesAt(publishMap, 4, new IndexRange(32, 32, 1));
          // The local key from the journal is compared with the peer key from the publish record
          // and wiped in the finally block below.
          byte[] localKey = journal.localKey();
          byte[] sealed = Preconditions.bytesAt(publishMap, 5, new IndexRange(30, 32768, 1));
          try {
            // Decrypts the sealed bytes with the journal's key material and checks the invitation
            // at time now.
            RelayGuestInvitation invitation = Encoding.openInvitation(journal, sealed, now);
            byte[] secretField = invitation.secret;
            // Works on a copy so that wiping it in the finally block leaves the invitation's own
            // field untouched.
            byte[] secret = Arrays.copyOf(secretField, secretField.length);
            String fingerprint = invitation.fingerprint;
            long epoch = invitation.epoch;
            byte[] headerId = invitation.signer.header.getNonce();
            try {
              boolean trusted = false;
              // All four byte comparisons must succeed before the epoch and fingerprint are looked
              // at; otherwise trusted stays false and the TRUST error is raised.
              if (Arrays.equals(invitationId, expectedId)
                  && Arrays.equals(invitationId, headerId)
                  && Arrays.equals(secretHash, secret)
                  && Arrays.equals(peerKey, localKey)) {
                // largest integer exactly representable as a double
                long maxSafe = 9007199254740991L;
                // The epoch must be a CBOR unsigned item under key 3; any other item type, or a
                // missing key, is a FORMAT error rather than a trust error.
                Object epochValue = publishMap.get(new CborKey(3));
                CborUnsigned epochItem;
                if (epochValue instanceof CborUnsigned) {
                  epochItem = (CborUnsigned) epochValue;
                } else {
                  epochItem = null;
                }
                if (epochItem == null) {
                  throw new InvitationException(format);
                }
                long publishedEpoch = epochItem.value;
                // Accepts only 1..9007199254740991; the unsigned comparison with Long.MAX_VALUE
                // also rejects values that would read as negative in a signed long.
                Preconditions.require(Long.compareUnsigned(publishedEpoch, Long.MAX_VALUE) <= 0
                    && 1L <= publishedEpoch && publishedEpoch <= maxSafe);
                if (publishedEpoch == epoch) {
                  // Renders the 32-byte pending field with ByteFormatter(24) and requires the text
                  // to equal the fingerprint carried inside the invitation.
                  trusted = ByteArrays.joinToString(Preconditions.bytesAt(pendingMap, 1, new IndexRange(32, 32, 1)),
                      new ByteFormatter(24)).equals(fingerprint);
                }
              }
              ErrorKind2 trust = ErrorKind2.TRUST;
              if (!trusted) {
                throw new InvitationException(trust);
              }
              // Recomputes the proof from epoch, id and secret hash; the expected copy is zeroed
              // whether or not it matches.
              byte[] expectedProof = Encoding.invitationProof(epoch, invitationId, secretHash);
              try {
                if (!Arrays.equals(proof, expectedProof)) {
                  throw new InvitationException(trust);
                }
              } finally {
                Arrays.fill(expectedProof, 0, expectedProof.length, (byte) 0);
              }
              // On success the journal is not closed here; it passes to the PreparedInvitation,
              // and only the temporary arrays are wiped by the enclosing finally blocks.
              return new PreparedInvitation(journal, publishBytes, proof, fingerprint);
            } finally {
              Arrays.fill(secret, 0, secret.length, (byte) 0);
              Arrays.fill(headerId, 0, headerId.length, (byte) 0);
            }
          } finally {
            Arrays.fill(invitationId, 0, invitationId.length, (byte) 0);
            Arrays.fill(secretHash, 0, secretHash.length, (byte) 0);
            Arrays.fill(peerKey, 0, peerKey.length, (byte) 0);
            Arrays.fill(localKey, 0, localKey.length, (byte) 0);
            Arrays.fill(sealed, 0, sealed.length, (byte) 0);
          }
        } finally {
          Arrays.fill(publishBytes, 0, publishBytes.length, (byte) 0);
          Arrays.fill(proof, 0, proof.length, (byte) 0);
        }
      } catch (Throwable ex) {
        journal.close();
        throw ex;
      }
    } catch (Throwable thrown) {
      // Rethrows the original throwable unchanged, checked exceptions included.
      throw sneakyThrow(thrown);
    }
  }

  /** The deferred check run under the name permission gates call it by. */
  public final Object isAllowed() {
    return invoke();
  }

  @Override
  public final Object invoke() {
    try {
      int i = this.kind;
      // The reducer actions either return reducer.replay(...), which re-emits artifacts, or
      // reducer.transition(...), which stores a new BootstrapRecord copied from the current state.
      if (i == 0) {
        Role invitee = Role.INVITEE;
        SessionPhase offerIssued = SessionPhase.OFFER_ISSUED;
        SessionPhase requestCommitted = SessionPhase.REQUEST_COMMITTED;
        WireType controlWire = WireType.CONTROL_WIRE;
        VerificationError2 invalidValue = VerificationError2.INVALID_VALUE;
        EmptyList noArtifacts = EmptyList.INSTANCE;
        WireType externalLink = WireType.EXTERNAL_LINK;
        Role inviter = Role.INVITER;
        BootstrapReducer reducer = (BootstrapReducer) this.subject;
        SafeLazy capsuleValue = reducer.capsuleLazy;
        String deviceId = reducer.localDeviceId;
        BootstrapRecord state = reducer.state;
        InviteAction action = (InviteAction) this.payload;
        long now = this.stamp;
        // Publish has three outcomes: an offer already stored is re-verified and its link
        // replayed; with no retired epoch a fresh signed offer is created; otherwise the caller is
        // told to use RENEW.
        if (action instanceof PublishInviteAction) {
          reducer.requireRole(inviter);
          if (state.offerBytes != null) {
            BootstrapOffer offer = reducer.getOffer();
            BootstrapCodec.verifyOfferSignature(offer, now, true);
            String link = BootstrapCodec.offerUrl(offer);
            Charset charset = StandardCharsets.UTF_8;
            byte[] linkBytes = Texts.encode(charset, link, charset);
            return reducer.replay(ListFactory.single(new OutboundArtifact(externalLink, linkBytes, null)));
          }
          if (state.lastRetiredEpoch == null) {
            ValueTriple signer = reducer.signer();
            String offerId = reducer.newNonce();
            BootstrapCodec.requireDeviceId(deviceId, "inviterDeviceId");
            BootstrapCodec.requireToken(offerId, "offerId");
            BootstrapCodec.requireTimestamp(now, "issuedAt");
            BootstrapIdentity identity = (BootstrapIdentity) signer.second;
            HexDigest signingKey = identity.keys.identityDigest();
            // 9007199254140991 plus 600000 is 9007199254740991, so this check keeps the expiry
            // computed below within the safe-integer range.
            if (now > 9007199254140991L) {
              BootstrapCodec.fail(invalidValue, "Bootstrap expiry exceeds safe integer", null);
              throw null;
            }
            long expiresAt = now + 600000L;
            // the signature covers the offer encoded with an all-zero signature
            ImmutableBytes blank = new ImmutableBytes(new byte[64]);
            byte[] signature = Preconditions.sign("LSSP/0-EXP6-BOOTSTRAP-OFFER-SIGNATURE",
                BootstrapCodec.offerStruct(new BootstrapOffer(offerId, identity, signingKey, deviceId, now, expiresAt, blank), false),
                new SeedHolder(((IdentityKeyPair) signer.third).ed25519PrivateKey.key));
            ImmutableBytes signed = new ImmutableBytes(signature);
            BootstrapOffer offer = new BootstrapOffer(offerId, identity, signingKey, deviceId, now, expiresAt, signed);
            BootstrapCodec.verifyOfferSignature(offer, now, true);
            HexDigest issuedDigest = BootstrapCodec.offerDigest(offer);
            // The new record enters OFFER_ISSUED with the encoded offer, the next generation
            // number and the offer digest; the reducer's state field is re-read here rather than
            // using the local snapshot.
            BootstrapRecord record = BootstrapRecord.copyWith(reducer.state, offerIssued, BootstrapCodec.encodeOffer(offer), null, null, null,
                null, null, null, reducer.nextGeneration(), issuedDigest.value, null, 20431);
            String link = BootstrapCodec.offerUrl(offer);
            Charset charset = StandardCharsets.UTF_8;
            byte[] linkBytes = Texts.encode(charset, link, charset);
            return reducer.transition(record, null, "APPLIED", ListFactory.single(new OutboundArtifact(externalLink, linkBytes, null)));
          }
          ThrowHelpers.reject("LIFECYCLE_OPERATION_REQUIRED", "A retired inviter epoch must be reopened with RENEW", null);
        } else if (action instanceof AcceptInviteAction) {
          // Accepting parses and digests the offer link; a digest equal to the last retired epoch
          // id is rejected as STALE_EPOCH.
          String offerLink = ((AcceptInviteAction) action).offerLink;
          reducer.requireRole(invitee);
          BootstrapOffer offer = BootstrapCodec.parseOfferUrl(now, offerLink);
          BootstrapIdentity inviterIdentity = offer.inviter;
          HexDigest acceptedDigest = BootstrapCodec.offerDigest(offer);
          String offerKey = acceptedDigest.value;
          RetiredEpoch retirement = state.lastRetiredEpoch;
          if (Util.areEqual(retirement != null ? retirement.epochId : null, offerKey)) {
            ThrowHelpers.reject("STALE_EPOCH", "The offered bootstrap epoch was retired locally", null);
            return null;
          }
          RetiredEpoch newRetirement;
          // A request is already stored. The same offer replays the stored capsule and link. A
          // different offer replaces the old request only if the state is REQUEST_COMMITTED and
          // the old offer or request has expired, and the old epoch is then retired as EXPIRED.
          if (state.requestBytes != null) {
            byte[] offerDigest = BootstrapCodec.encodeOffer(offer);
            byte[] committedOffer = state.offerBytes;
            if (committedOffer == null) {
              ThrowHelpers.illegalState("Required value was null.");
              return null;
            }
            if (Arrays.equals(offerDigest, committedOffer)) {
              // the same offer again: re-emit the stored capsule
              reducer.refreshOffer(now);
              OutboundArtifact[] artifacts = new OutboundArtifact[2];
              BootstrapCapsule capsule = (BootstrapCapsule) capsuleValue.getValue();
              byte[] capsuleBytes = BootstrapCodec.encodeCapsule(capsule);
              artifacts[0] = new OutboundArtifact(controlWire, capsuleBytes, null);
              String link = BootstrapCodec.capsuleUrl(capsule);
              Charset charset = StandardCharsets.UTF_8;
              byte[] linkBytes = Texts.encode(charset, link, charset);
              artifacts[1] = new OutboundArtifact(externalLink, linkBytes, null);
              return reducer.replay(ByteArrays.asList(artifacts));
            }
            reducer.dropReservation();
            if (state.phase != requestCommitted) {
              ThrowHelpers.reject("FIRST_VALID_RESERVED", "A different offer is already reserved", null);
              return null;
            }
            BootstrapOffer reservedOffer = reducer.getOffer();
            BootstrapRequest reservedRequest = reducer.getRequest();
            // Example: reserved offer expiry 5000, reserved request expiry 3000, now 4000: the
            // request has expired, the condition is false, and replacement goes ahead.
            if (reservedOffer.expiresAt > now && reservedRequest.expiresAt > now) {
              ThrowHelpers.reject("FIRST_VALID_RESERVED", "A fresh request already reserves another offer", null);
              return null;
            }
            String epochId = state.currentEpoch;
            if (epochId == null) {
              ThrowHelpers.illegalState("Required value was null.");
              return null;
            }
            RetirementReason reason = RetirementReason.EXPIRED;
            Charset charset = StandardCharsets.UTF_8;
            byte[] epochBytes = Texts.encode(charset, epochId, charset);
            byte[] offerKeyBytes = offerKey.getBytes(charset);
            String retirementId;
            try {
              // Retirement id = SHA-256 over the domain bytes, a 0 byte, the epoch id, a 0 byte,
              // then the offer digest text; the zero bytes keep the two texts from running into
              // each other. The temporary UTF-8 copies are wiped afterwards.
              MessageDigest digest = MessageDigest.getInstance("SHA-256");
              digest.update(BootstrapReducer.DIGEST_DOMAIN);
              digest.update((byte) 0);
              digest.update(epochBytes);
              digest.update((byte) 0);
              byte[] hash = digest.digest(offerKeyBytes);
              retirementId = ByteArrays.joinToString(hash, new ByteHexFormatter(6));
            } finally {
              Arrays.fill(epochBytes, 0, epochBytes.length, (byte) 0);
              Arrays.fill(offerKeyBytes, 0, offerKeyBytes.length, (byte) 0);
            }
            newRetirement = reducer.buildEpoch(epochId, RetirementKind.EXPIRED, now, null, retirementId, reason);
          } else {
            newRetirement = null;
          }
          ValueTriple signer = reducer.signer();
          String requestId = reducer.newNonce();
          String nonce = reducer.newNonce();
          BootstrapIdentity identity = (BootstrapIdentity) signer.second;
          IdentityRecord ownKeys = identity.keys;
          BootstrapCodec.verifyOfferSignature(offer, now, true);
          BootstrapCodec.requireDeviceId(deviceId, "requesterDeviceId");
          BootstrapCodec.requireToken(requestId, "requestId");
          BootstrapCodec.requireToken(nonce, "nonce");
          HexDigest ownAgreementKey = ownKeys.personId;
          IdentityRecord inviterKeys = inviterIdentity.keys;
          HexDigest inviterAgreementKey = inviterKeys.personId;
          // Rejects an offer whose inviter has the same personId as the local identity, so a
          // device cannot answer its own offer.
          if (ownAgreementKey.equals(inviterAgreementKey)) {
            BootstrapCodec.fail(invalidValue, "Bootstrap endpoints must be distinct", null);
            throw null;
          }
          if (now > 9007199254140991L) {
            BootstrapCodec.fail(invalidValue, "Bootstrap expiry exceeds safe integer", null);
            throw null;
          }
          // The request expires at the earlier of now + 600000 and the offer's expiry; for example
          // now 1000 and offer expiry 50000 gives 50000. A result not after now means the offer
          // has expired.
          long expiresAt = Math.min(now + 600000L, offer.expiresAt);
          if (expiresAt <= now) {
            BootstrapCodec.fail(VerificationError2.EXPIRED, "Bootstrap offer has expired", null);
            throw null;
          }
          String offerId = offer.offerId;
          HexDigest offerKeyRef = BootstrapCodec.offerDigest(offer);
          HexDigest inviterKey = offer.inviterIdentityDigest;
          String inviterDeviceId = offer.inviterDeviceId;
          HexDigest ownSigningKey = ownKeys.identityDigest();
          // the signature covers the request encoded with an all-zero signature
          ImmutableBytes blank = new ImmutableBytes(new byte[64]);
          byte[] signature = Preconditions.sign("LSSP/0-EXP6-BOOTSTRAP-REQUEST-SIGNATURE",
              BootstrapCodec.requestStruct(new BootstrapRequest(requestId, offerId, offerKeyRef, inviterAgreementKey, inviterKey,
                  inviterDeviceId, identity, ownSigningKey, deviceId, nonce, now, expiresAt, blank), false),
              new SeedHolder(((IdentityKeyPair) signer.third).ed25519PrivateKey.key));
          ImmutableBytes signed = new ImmutableBytes(signature);
          BootstrapRequest request = new BootstrapRequest(requestId, offerId, offerKeyRef, inviterAgreementKey, inviterKey,
              inviterDeviceId, identity, ownSigningKey, deviceId, nonce, now, expiresAt, signed);
          BootstrapCodec.verifyRequestBinding(now, offer, request, true);
          BootstrapCodec.verifyRequestBinding(now, offer, request, true);
          byte[] requestDigest = BootstrapCodec.encodeRequest(request);
          // The sealed plaintext is always 2048 bytes, filled with random bytes apart from the
          // length-prefixed encoded request.
          byte[] plaintext = new byte[2048];
          // The same offer-derived bytes are passed both to setupBase and to seal, and are wiped
          // with the other buffers afterwards.
          byte[] offerHpkeKey = BootstrapCodec.offerDeliveryHash(offer);
          byte[] encapsulated = null;
          byte[] ciphertext = null;
          BootstrapCapsule capsule;
          try {
            // random padding with the length-prefixed encoded request at offset 4
            BootstrapCodec.RANDOM.nextBytes(plaintext);
            BootstrapCodec.writeLengthPrefix(requestDigest.length, plaintext);
            ByteArrays.copyInto(4, 12, requestDigest, plaintext);
            HpkeContext context = new HpkeSender().setupBase(inviterKeys.encryptionKey, offerHpkeKey);
            encapsulated = Util.copyBytes(context.encapsulated);
            ciphertext = context.seal(offerHpkeKey, plaintext);
            capsule = new BootstrapCapsule(offer.offerId, BootstrapCodec.offerDigest(offer), encapsulated, ciphertext);
          } catch (BootstrapException ex) {
            throw ex;
          } catch (Exception ex) {
            throw new BootstrapException("Bootstrap HPKE Base seal failed", ex);
          } finally {
            Arrays.fill(requestDigest, 0, requestDigest.length, (byte) 0);
            Arrays.fill(plaintext, 0, 2048, (byte) 0);
            Arrays.fill(offerHpkeKey, 0, offerHpkeKey.length, (byte) 0);
            if (encapsulated != null) {
              Arrays.fill(encapsulated, 0, encapsulated.length, (byte) 0);
            }
            if (ciphertext != null) {
              Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
            }
          }
          // Derives the relation transcript from offer and request; its description is the first
          // entry of a new ledger that becomes the reliability state of the transition.
          Transcript transcript = BootstrapCodec.deriveRelation(now, offer, request, true);
          CerchiaLedger ledger = new CerchiaLedger(4);
          ledger.add(reducer.describeRelation(transcript));
          BootstrapRecord current = reducer.state;
          byte[] offerDigest = BootstrapCodec.encodeOffer(offer);
          byte[] storedRequestDigest = BootstrapCodec.encodeRequest(request);
          byte[] capsuleBytes = BootstrapCodec.encodeCapsule(capsule);
          long sequence = reducer.nextGeneration();
          // Keeps the earlier retirement record unless this accept just retired a previous epoch.
          RetiredEpoch keptRetirement = newRetirement == null ? state.lastRetiredEpoch : newRetirement;
          OutboundArtifact[] artifacts = new OutboundArtifact[2];
          // The record enters REQUEST_COMMITTED with the encoded offer, request and capsule, and
          // the offer digest as the current epoch key.
          BootstrapRecord record = BootstrapRecord.copyWith(current, requestCommitted, offerDigest, storedRequestDigest, capsuleBytes,
              null, null, null, null, sequence, offerKey, keptRetirement, 15);
          DurableReliabilityState reliability = ledger.build();
          byte[] wireBytes = BootstrapCodec.encodeCapsule(capsule);
          artifacts[0] = new OutboundArtifact(controlWire, wireBytes, null);
          String link = BootstrapCodec.capsuleUrl(capsule);
          Charset charset = StandardCharsets.UTF_8;
          byte[] linkBytes = Texts.encode(charset, link, charset);
          artifacts[1] = new OutboundArtifact(externalLink, linkBytes, null);
          // Emits two artifacts: the capsule bytes on the control wire and the capsule link as an
          // external link.
          return reducer.transition(record, reliability, "APPLIED", ByteArrays.asList(artifacts));
        } else if (action instanceof ReceiveRequestAction) {
          byte[] received = ((ReceiveRequestAction) action).capsule;
          // Copies the incoming bytes so that later changes to the action's array cannot affect
          // the checks below.
          byte[] capsuleBytes = Arrays.copyOf(received, received.length);
          reducer.requireRole(inviter);
          byte[] committedOffer = state.offerBytes;
          byte[] reservedRequest = state.requestBytes;
          if (committedOffer == null) {
            ThrowHelpers.reject("PRECONDITION_FAILED", "No committed offer", null);
            return null;
          }
          BootstrapCapsule capsule = BootstrapCodec.parseCapsule(capsuleBytes);
          // Opens the capsule against the committed offer and the local identity and device,
          // yielding the request and its relation.
          OpenedBootstrapRequest opened = BootstrapCodec.openCapsule(capsule, reducer.getOffer(), reducer.localIdentity, reducer.localDeviceId, now);
          BootstrapRequest request = opened.request;
          // The capsule must re-encode to exactly the received bytes. If a request is already
          // reserved, only a byte-identical capsule with the same request is replayed. Any other
          // request is rejected, so the first valid request wins.
          if (Arrays.equals(BootstrapCodec.encodeCapsule(capsule), capsuleBytes)) {
            if (reservedRequest != null) {
              // Replay only when both the capsule bytes and the re-encoded request equal the
              // stored ones; any other request is refused.
              if (Arrays.equals(capsuleBytes, state.capsuleBytes) && Arrays.equals(BootstrapCodec.encodeRequest(request), reservedRequest)) {
                return reducer.replay(noArtifacts);
              }
              ThrowHelpers.reject("FIRST_VALID_RESERVED", "A different request is already reserved", null);
              return null;
            }
            CerchiaLedger ledger = new CerchiaLedger(4);
            ledger.add(reducer.describeRelation(opened.relation));
            // The first valid request moves the state to REQUEST_AUTHENTICATED and stores the
            // request and capsule in their re-encoded form.
            return reducer.transition(BootstrapRecord.copyWith(reducer.state, SessionPhase.REQUEST_AUTHENTICATED, null,
                BootstrapCodec.encodeRequest(request), BootstrapCodec.encodeCapsule(capsule), null, null, null, null, 0L, null, null, 32559),
                ledger.build(), "APPLIED", noArtifacts);
          }
          ThrowHelpers.reject("NON_CANONICAL", "Control capsule changed on decode", null);
        } else if (action instanceof ConfirmReturnAction) {
          String returnLink = ((ConfirmReturnAction) action).returnLink;
          reducer.requireRole(inviter);
          byte[] reservedRequest = state.requestBytes;
          byte[] storedCapsule = state.capsuleBytes;
          if (reservedRequest == null || storedCapsule == null) {
            ThrowHelpers.reject("PRECONDITION_FAILED", "No authenticated control request", null);
            return null;
          }
          reducer.refreshOffer(now);
          // The return link's capsule is parsed and re-encoded, and it must equal the stored
          // capsule byte for byte, otherwise RETURN_MISMATCH.
          if (Arrays.equals(BootstrapCodec.encodeCapsule(BootstrapCodec.parseCapsule(BootstrapCodec.parseLink("r", returnLink,
              "https://bootstrap.app.example/i", 2560, "return"))), storedCapsule)) {
            // The transcript digest becomes the review handle; if one is already stored, an equal
            // handle replays and a different one is INVALID_DURABLE_STATE.
            String handle = reducer.computeTranscriptDigest();
            String reviewed = state.reviewHandle;
            if (reviewed != null) {
              if (reviewed.equals(handle)) {
                return reducer.replay(noArtifacts);
              }
              ThrowHelpers.reject("INVALID_DURABLE_STATE", "Review changed", null);
              return null;
            }
            BootstrapRecord record = BootstrapRecord.copyWith(state, SessionPhase.RETURN_OBSERVED, null, null, null, handle, null, null,
                null, 0L, null, null, 32495);
            // Moves to RETURN_OBSERVED with the review handle and reuses the reducer's existing
            // control reliability state, which must not be null.
            DurableReliabilityState reliability = reducer.control;
            if (reliability != null) {
              return reducer.transition(record, reliability, "APPLIED", noArtifacts);
            }
            ThrowHelpers.illegalState("Required value was null.");
            return null;
          }
          ThrowHelpers.reject("RETURN_MISMATCH", "External return differs from authenticated control", null);
        } else if (action instanceof ConfirmAndReplyAction) {
          String reviewHandle = ((ConfirmAndReplyAction) action).reviewHandle;
          long budget = reducer.clockMillis;
          reducer.requireRole(inviter);
          String reviewed = state.reviewHandle;
          // The confirmation must name exactly the handle stored at RETURN_OBSERVED; a null stored
          // handle always fails here.
          if (reviewed == null || !reviewed.equals(reviewHandle)) {
            ThrowHelpers.reject("REVIEW_HANDLE_MISMATCH", "Confirmation does not select the reviewed return", null);
            return null;
          }
          // Accepted budgets run from 90000 to 2592000000 inclusive; lower values give
          // INSUFFICIENT_COMPLETION_BUDGET and higher ones INVALID_CONTROL_BUDGET.
          if (budget >= 90000L) {
            if (budget <= 2592000000L) {
              byte[] acceptEvent = state.acceptBytes;
              // An accept event already stored is decoded and re-sent instead of creating a second
              // one.
              if (acceptEvent != null) {
                return reducer.replay(ListFactory.single(reducer.buildRelationEvent(Decoder.decodeEvent(acceptEvent), now)));
              }
              reducer.refreshOffer(now);
              Transcript transcript = reducer.getRelation();
              if (transcript != null) {
                BootstrapEndpoint endpoint = reducer.requirePeerEndpoint();
                BootstrapIdentity endpointIdentity = endpoint.identity;
                BootstrapRequest request = reducer.getRequest();
                // The guard rules out overflow in now + budget: with now = Long.MAX_VALUE - 10 and
                // budget 90000 it fails and the deadline is rejected.
                if (now >= 0L && budget > 0L && now <= Long.MAX_VALUE - budget) {
                  String contextId = reducer.newNonce();
                  EventType eventType = EventType.FRIEND_ACCEPT;
                  String eventId = reducer.newNonce();
                  HexDigest inviterKey = transcript.relation;
                  HexDigest requesterKey = transcript.transcript.transcriptDigest;
                  IdentityKeyPair keyPair = reducer.localIdentity;
                  String ownDeviceId = reducer.localDeviceId;
                  IdentityRecord endpointKeys = endpointIdentity.keys;
                  String endpointLabel = endpoint.deviceId;
                  List requestIds = ListFactory.single(request.requestDigest);
                  // The FRIEND_ACCEPT event carries a fresh context id and the request digest,
                  // signed by the local key pair and addressed to the peer endpoint, valid from
                  // now to now + budget.
                  RelationEvent event = Decoder.newRelationEvent(eventType, eventId, inviterKey, requesterKey, keyPair, ownDeviceId,
                      endpointKeys, endpointLabel, new AcceptPayload(contextId, requestIds), now, now + budget);
                  CerchiaLedger ledger = reducer.openControl();
                  // Queues the event in the control ledger for reliable delivery before moving to
                  // ACCEPT_COMMITTED with the encoded event stored.
                  ledger.append(Decoder.reliableOutbound(event, reducer.localIdentity.identity, deviceId, endpointIdentity.keys, endpoint.deviceId));
                  return reducer.transition(BootstrapRecord.copyWith(reducer.state, SessionPhase.ACCEPT_COMMITTED, null, null, null, null,
                      event.encoded(), null, null, 0L, null, null, 32239), ledger.build(),
                      "APPLIED", ListFactory.single(reducer.buildRelationEvent(event, now)));
                }
                ThrowHelpers.reject("INVALID_CONTROL_BUDGET", "FRIEND_ACCEPT deadline overflows", null);
              } else {
                ThrowHelpers.reject("PRECONDITION_FAILED", "Bootstrap transcript is absent", null);
              }
            } else {
              ThrowHelpers.reject("INVALID_CONTROL_BUDGET", "FRIEND_ACCEPT completion budget is too large", null);
            }
          } else {
            ThrowHelpers.reject("INSUFFICIENT_COMPLETION_BUDGET",
                "FRIEND_ACCEPT completion budget cannot cover one attempt and ACK creation", null);
          }
        } else if (action instanceof ImportMessagesAction) {
          byte[] wire = ((ImportMessagesAction) action).wire;
          // Hands the reducer a copy of the wire bytes, along with the time.
          return reducer.receiveRelationWire(now, Arrays.copyOf(wire, wire.length));
        } else if (action instanceof RequestRedeliveryAction) {
          // Redelivery depends on the (role, phase) pair: the inviter re-sends its offer link, the
          // invitee re-sends its capsule, and an ACCEPT_COMMITTED inviter re-sends the stored
          // accept event. ACK_COMMITTED and ACTIVE need a fresh peer wire; any other pair has
          // nothing pending.
          Tuple2 position = new Tuple2(reducer.role, state.phase);
          if (Transitions.matches(inviter, offerIssued, position)
              || Transitions.matches(inviter, SessionPhase.REQUEST_AUTHENTICATED, position)
              || Transitions.matches(inviter, SessionPhase.RETURN_OBSERVED, position)) {
            BootstrapOffer offer = reducer.getOffer();
            BootstrapCodec.verifyOfferSignature(offer, now, true);
            String link = BootstrapCodec.offerUrl(offer);
            Charset charset = StandardCharsets.UTF_8;
            byte[] linkBytes = Texts.encode(charset, link, charset);
            return reducer.replay(ListFactory.single(new OutboundArtifact(externalLink, linkBytes, null)));
          }
          if (Transitions.matches(invitee, requestCommitted, position)) {
            reducer.refreshOffer(now);
            BootstrapCapsule capsule = (BootstrapCapsule) capsuleValue.getValue();
            byte[] capsuleBytes = BootstrapCodec.encodeCapsule(capsule);
            return reducer.replay(ListFactory.single(new OutboundArtifact(controlWire, capsuleBytes, null)));
          }
          if (Transitions.matches(inviter, SessionPhase.ACCEPT_COMMITTED, position)) {
            byte[] acceptEvent = state.acceptBytes;
            if (acceptEvent != null) {
              return reducer.replay(ListFactory.single(reducer.buildRelationEvent(Decoder.decodeEvent(acceptEvent), now)));
            }
            ThrowHelpers.illegalState("Required value was null.");
            return null;
          }
          if (!Transitions.matches(invitee, SessionPhase.ACK_COMMITTED, position)
              && !Transitions.matches(inviter, SessionPhase.ACTIVE, position)) {
            ThrowHelpers.reject("NO_PENDING_ARTIFACT", "No locally re-emittable artifact is pending", null);
          } else {
            ThrowHelpers.reject("PEER_REDELIVERY_REQUIRED",
                "ACKs and receipts can be regenerated only by redelivering a fresh peer wire", null);
          }
        } else if (action instanceof ForceProcessAction) {
          // STATUS actions are not handled in this dispatch; reaching it raises an
          // illegal-argument failure.
          Checks.illegalArgument("STATUS is handled before transition");
        } else {
          Checks.noWhenBranchMatched();
        }
        // Falls through here only after a rejection helper has been called in one of the branches
        // above.
        return null;
      } else if (i == 1) {
        DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.subject;
        Challenge2 challenge = (Challenge2) this.payload;
        long now = this.stamp;
        PersonaConnection connection = activity.connection();
        Object outcome;
        try {
          // A failed handshake is caught and stored as a Failure, treated as no result, so nothing
          // is launched.
          outcome = connection.handshake.get();
        } catch (Throwable ex) {
          outcome = new Failure(ex);
        }
        ExpiringEntry result = (ExpiringEntry) (outcome instanceof Failure ? null : outcome);
        if (result != null) {
          SessionAction download = SessionAction.INVITATION_DOWNLOAD;
          // With a handshake result, starts the invitation-download task with the challenge, the
          // time and that result.
          PersonaConnection.launch(connection, new MeetingActionFailureContext(download, 2),
              new SwitchTask(connection, now, challenge, result, 4), 3);
        }
        return Unit.INSTANCE;
      } else if (i == 2) {
        SyncSession2 session = (SyncSession2) this.subject;
        Tuple2 sent = (Tuple2) this.payload;
        long sentAt = this.stamp;
        Integer field = 0;
        // Stores a CBOR map {0: sentAt} under "sent-" followed by the first element of the tuple.
        Tuple2[] entries = new Tuple2[] {new Tuple2(field, CborBuilders.unsigned(sentAt))};
        session.store.put("sent-" + sent.first, CborCodec.encodeValue(CborBuilders.mapOf(entries)));
        return Unit.INSTANCE;
      } else if (i == 3) {
        SyncSession2 session = (SyncSession2) this.subject;
        String id = (String) this.payload;
        long sentAt = this.stamp;
        Integer field = 0;
        // Same record as kind 2, keyed by a plain id string: id "m7" gives key "sent-m7".
        Tuple2[] entries = new Tuple2[] {new Tuple2(field, CborBuilders.unsigned(sentAt))};
        session.store.put("sent-".concat(id), CborCodec.encodeValue(CborBuilders.mapOf(entries)));
        return Unit.INSTANCE;
      } else if (i == 4) {
        NotificationController controller = (NotificationController) this.subject;
        long generation = this.stamp;
        ExpiringKey key = (ExpiringKey) this.payload;
        // True only while the controller's generation still equals the captured one and the key is
        // valid at the current time in whole seconds, for example 5250 ms becoming 5.
        return controller.generation.get() == generation && key.isValidAt(System.currentTimeMillis() / 1000L);
      } else if (i == 5) {
        AppSession appSession = (AppSession) this.subject;
        long generation = this.stamp;
        String key = (String) this.payload;
        // All four conditions must hold: session active, started, same generation, and the key
        // still pending.
        return appSession.isActive() && appSession.started.get() && appSession.generation.get() == generation
            && appSession.pending.containsKey(key);
      } else if (i == 6) {
        DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.subject;
        long token = this.stamp;
        MediaImportTarget target = (MediaImportTarget) this.payload;
        // Compares the target by reference and requires a pending "mediaImport" request with the
        // captured import generation.
        return activity.mediaPending && token == activity.importGeneration && activity.mediaImportTarget == target
            && Util.areEqual(activity.pendingRequest, "mediaImport");
      } else if (i == 7) {
        RelayOpeningLease lease = (RelayOpeningLease) this.subject;
        long deadline = this.stamp;
        ActionTask task = (ActionTask) this.payload;
        // The stamp is a System.nanoTime deadline, compared by subtraction so the test keeps
        // working when nanoTime wraps; a released lease or a passed deadline gives false without
        // running the task.
        if (!lease.released.get() && System.nanoTime() - deadline < 0L) {
          Object outcome;
          try {
            outcome = task.invoke();
          } catch (Throwable ex) {
            outcome = new Failure(ex);
          }
          // A task that throws counts as false, like an expired deadline.
          return ((Boolean) (outcome instanceof Failure ? Boolean.FALSE : outcome)).booleanValue();
        }
        return false;
      } else if (i == 8) {
        return openAuthenticatedInvitation();
      } else if (i == 9) {
        InvitationJournal journal = (InvitationJournal) this.subject;
        long now = this.stamp;
        byte[] sealed = (byte[]) this.payload;
        // Kind 9 expects the first byte to be 1, bytes 1 to 12 to be the nonce and the rest the
        // ciphertext, 30 to 32768 bytes in all.
        journal.touch(now);
        int length = sealed.length;
        Preconditions.require(30 <= length && length < 32769 && sealed[0] == 1);
        byte[] key;
        // The open check and the key copy run under the journal's lock, so no other code
        // synchronized on the journal runs between them.
        synchronized (journal) {
          journal.ensureOpen();
          byte[] stored = (byte[]) journal.secret;
          key = Arrays.copyOf(stored, stored.length);
        }
        // The journal's own encoding is passed to decrypt together with the nonce and ciphertext.
        byte[] header = CborCodec.encode(journal.toCbor(false), Encoding.JOURNAL_LIMITS);
        byte[] nonce = ByteArrays.copyOfRange(sealed, 1, 13);
        byte[] ciphertext = ByteArrays.copyOfRange(sealed, 13, sealed.length);
        byte[] plain;
        try {
          plain = Encoding.decrypt(2, key, nonce, header, ciphertext);
        } finally {
          Arrays.fill(key, 0, key.length, (byte) 0);
          Arrays.fill(header, 0, header.length, (byte) 0);
          Arrays.fill(nonce, 0, nonce.length, (byte) 0);
          Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
        }
        RelayGuestInvitation invitation;
        try {
          // The decrypted bytes must parse, be valid at now, and be remembered in the journal; the
          // plaintext is wiped whether or not these steps succeed.
          invitation = InvitationCodec.fromBytes(plain);
          invitation.checkValidAt(now);
          Encoding.remember(journal, invitation);
        } finally {
          Arrays.fill(plain, 0, plain.length, (byte) 0);
        }
        return invitation;
      } else {
        GuardedOperation operation = (GuardedOperation) this.subject;
        long now = this.stamp;
        Timeout deadline = (Timeout) this.payload;
        // True only when the operation is enabled and still current for this time and deadline;
        // enabled is invoked first, and a false result skips the second check.
        return ((Boolean) operation.enabled.invoke()).booleanValue() && operation.isCurrent(now, deadline);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    throw (E) thrown;
  }
}
