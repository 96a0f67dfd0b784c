/*
 * Implements one Action2 whose invoke runs one of many unrelated callbacks, chosen by the integer
 * label fixed at construction, and casts the five captured slots to the types that branch expects.
 * The branches publish stored relay certificates and prepared invitations, build signed CBOR
 * invite links, seal introductions and accept bootstrap offers, process notify control frames
 * under the journal's lock, and drive meeting and table screen actions and one-shot dismiss
 * handlers. Case 12 builds a second instance with label 2 and hands its own slots on, so their
 * contents must fit case 2. Many branches zero key or payload arrays in finally blocks, and
 * anything thrown out of a branch is rethrown unchecked.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * The label and slot contents must agree: a slot holding another type than the running case casts
 * it to fails with ClassCastException, which invoke rethrows.
 */
public final class InviteActionLambda implements Action2 {

	public final int label;
	public final Object first;
	public final Object second;
	public final Object third;
	public final Object fourth;
	public final Object fifth;

	/**
	 * Fixes label 8, so the slots hold exactly what case 8 reads: store, step, custody, holder and
	 * secret, in that order.
	 */
	public InviteActionLambda(LivePacketHandler host, StateStore store, NegotiationStep step, RecoveryCustody custody, RegexPattern holder, byte[] secret) {
		this.label = 8;
		this.first = store;
		this.second = step;
		this.third = custody;
		this.fourth = holder;
		this.fifth = secret;
	}

	/**
	 * The label comes last; case 12 uses this form to build a label-2 instance that reuses four of
	 * its own slots.
	 */
	public InviteActionLambda(Object first, Object second, Object third, Object fourth, Object fifth, int label) {
		this.label = label;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}

	/**
	 * Runs for label 9: it checks that the lease belongs to the expected account, finds the single
	 * provisioning endpoint and checks it against the journal, asks the relay for its invitation
	 * capabilities, then sends the prepared payload through a ProvisionGuard and marks the
	 * invitation complete. It returns Unit only when every step succeeds, and it zeroes response
	 * bodies and the payload on every path.
	 */
	private Object publishInvitation(Object argument) {
		try {
			RelayAccountRuntimeLease lease = (RelayAccountRuntimeLease)this.first;
			String accountId = (String)this.second;
			InvitationJournal journal = (InvitationJournal)this.third;
			RelayMembershipClient client = (RelayMembershipClient)this.fourth;
			PreparedInvitation prepared = (PreparedInvitation)this.fifth;
			Invitation invitation = (Invitation)argument;
			invitation.track(lease.adoptCloseable(invitation));
			RelayOwnerBinding binding = lease.getTiming();
			// Both checks must hold: the lease's binding key must equal accountId, with a null
			// binding compared as null, and the connection's account must equal the journal's
			// source; for example a null binding with a non-null accountId fails and reports a
			// TRUST error.
			boolean sameOwner = Objects2.areEqual(binding != null ? binding.accountKey : null, accountId)
					&& lease.getConnection().accountId.equals((String)journal.source);
			if (!sameOwner) {
				ErrorReporter.throwRelayError(ErrorKind2.TRUST);
				return null;
			}

			// Exactly one provisioning endpoint must be published.
			Iterator iterator = lease.getConnection().endpoints.iterator();
			Object match = null;
			boolean found = false;
			// Works like a "single" search: a second PROVISION endpoint fails at once, even if
			// more entries follow, and the count is not finished; for [PROVISION, other,
			// PROVISION] it fails on the third element.
			while (iterator.hasNext()) {
				Object candidate = iterator.next();
				if (((RelayServiceEndpoint)candidate).kind == EventKind.PROVISION) {
					if (found) {
						ErrorReporter.throwIllegalArgument("Collection contains more than one matching element.");
						return null;
					}
					found = true;
					match = candidate;
				}
			}
			if (!found) {
				ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
				return null;
			}

			RelayServiceEndpoint endpoint = (RelayServiceEndpoint)match;
			String channel = (String)journal.sink;
			// The endpoint must use the journal owner as both host and SNI host, port 9446, list
			// the journal's channel, and carry no pinned keys; any difference is a TRUST error
			// before anything is sent.
			if (!(endpoint.host.equals(journal.owner)
					&& endpoint.sniHost.equals(journal.owner)
					&& endpoint.port == 9446
					&& endpoint.channels.contains(channel)
					&& endpoint.pinnedKeys().length == 0)) {
				ErrorReporter.throwRelayError(ErrorKind2.TRUST);
				return null;
			}

			// The journal is checked against the current wall-clock time before either request
			// goes out.
			journal.checkValidity(((Number)WallClock.INSTANCE.get()).longValue());
			byte[] request = {-96};
			AlgorithmSignature capabilities = client.sendMembershipRequest(journal, "/relay-membership/v1/invitation-capabilities", request, 256, null, invitation);
			int status = capabilities.status;
			try {
				// These four statuses raise ShortInvitationException with UNSUPPORTED, so a caller
				// can tell an unsupported relay from other failures; any other non-success status
				// fails in requireSuccess instead.
				if (ByteArrays.toSet(new Integer[]{403, 404, 405, 501}).contains(status)) {
					throw new ShortInvitationException(AvailabilityState.UNSUPPORTED);
				}
				StatusChecks.requireSuccess(status);
				Encoding.verifyCapabilities((String)journal.source, capabilities.body);
			} finally {
				// Runs on success and on every throw above, so the capabilities body is zeroed
				// either way.
				byte[] body = capabilities.body;
				Arrays.fill(body, 0, body.length, (byte)0);
			}

			// The payload is encoded once, before the guard exists; the outer finally zeroes it
			// whether publishing succeeds or fails.
			byte[] payload = prepared.toBytes();
			try {
				RelayMembershipContext context = lease.getQuota();
				// Without a membership context no guard can be built, so the flow stops with a
				// TRUST error before connecting.
				if (context == null) {
					throw new RelayServiceException(ErrorKind2.TRUST);
				}
				// The guard's connection is limited to the endpoint's host, port, SNI host and the
				// single checked channel, and the lease's allowed() check goes with it; tracking
				// it on the invitation adds it before the publish request is sent.
				ProvisionGuard guard = new ProvisionGuard(
						Handle.connect(endpoint.host, endpoint.port, endpoint.sniHost, ListFactory.listOf(channel)),
						context,
						GuardPurpose.PROVISION,
						new ReflectiveAction(0, lease, RelayAccountRuntimeLease.class, "allowed", "allowed()Z", 15),
						null
				);
				invitation.track(guard);
				try {
					// The authorization is computed over the same path and payload bytes that are
					// sent, and ties in the invitation's check().
					AlgorithmSignature published = client.sendMembershipRequest(journal, "/relay-membership/v1/invitation-publish", payload, 2048,
							guard.authorize("/relay-membership/v1/invitation-publish", payload, null,
									new ReflectiveAction(0, invitation, Invitation.class, "check", "check()V", 14)),
							invitation);
					try {
						StatusChecks.requireSuccess(published.status);
						RelayWire.checkAck(published.body);
						// Completion happens only after both the status and the acknowledgement
						// body pass.
						invitation.complete();
					} finally {
						byte[] body = published.body;
						Arrays.fill(body, 0, body.length, (byte)0);
					}
				} catch (Throwable e) {
					try {
						throw e;
					} finally {
						Objects2.closeFinally(guard, e);
					}
				}
				Objects2.closeFinally(guard, null);
			} finally {
				Arrays.fill(payload, 0, payload.length, (byte)0);
			}
			return Unit.INSTANCE;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final Object invoke(Object invocation) {
		try {
			switch (this.label) {
				// A meeting avatar tap: the dispatch task opening the connection is built first,
				// then either run at once or handed to the fly-out animation's end action.
				case 0: {
					MeetingConnection connection = (MeetingConnection)this.first;
					DraraNexMeetingActivity activity = (DraraNexMeetingActivity)this.second;
					Notifier notifier = (Notifier)this.third;
					View avatar = (InitialAvatarView)this.fourth;
					InitialAvatarView incoming = (InitialAvatarView)this.fifth;
					View clicked = (View)invocation;
					clicked.performHapticFeedback(6);
					DispatchTask3 dispatch = new DispatchTask3(activity, connection.id, connection.name, 2);
					// With animators disabled, the dispatch runs at once and no animation or
					// slide-in runnable is created.
					if (!ValueAnimator.areAnimatorsEnabled()) {
						dispatch.execute();
					} else {
						float density = activity.getResources().getDisplayMetrics().density;
						// Offsets are scaled to pixels; for density 2.0 and notifier scale 1.0 the
						// avatar moves 280 px right and 80 px down while it fades and turns 40
						// degrees over 700 ms.
						float scale = notifier.getScale() * density;
						avatar.animate()
								.translationX(140.0F * scale)
								.translationY(40.0F * scale)
								.rotation(40.0F)
								.alpha(0.0F)
								.setStartDelay(0L)
								.setDuration(700L)
								.setInterpolator(new PathInterpolator(0.5F, 0.0F, 0.8F, 0.5F))
								.withEndAction(new SlideInRunnable(incoming, scale, notifier.getHandler(), activity, dispatch))
								.start();
					}

					return Unit.INSTANCE;
				}
				// Publishes the relay's stored principal certificates for the handler's peer,
				// skipping those already recorded in the shared seen set.
				case 1: {
					DraraNexApplication application = (DraraNexApplication)this.first;
					SecureVault vault = (SecureVault)this.second;
					Challenge2 handler = (Challenge2)this.third;
					long maxMessageBytes = handler.expiresAt;
					Set seen = (LinkedHashSet)this.fourth;
					Task onPublish = (Task)this.fifth;
					RelayOption relay = (RelayOption)invocation;
					String relayId = relay.relayId;
					// A relay without an id is rejected with "Required value was null." before any
					// storage is opened.
					if (relayId != null) {
						Basis store = (Basis)ChannelRegistry.buildPair(application, true).second;
						// The index is closed right after the entries load, on both the failure
						// path and the normal path, before anything is decoded.
						IndexHost index = new IndexHost(application, vault, null);
						ArrayList entries;
						try {
							entries = index.loadEntries(store, relayId);
						} catch (Throwable e) {
							try {
								throw e;
							} finally {
								Objects2.closeFinally(index, e);
							}
						}
						Objects2.closeFinally(index, null);

						// The finally below wipes every loaded entry even when decoding, the relay
						// lease or a publish fails.
						try {
							ArrayList certificates = new ArrayList<>(CollectionUtil.capacityFor(entries));
							int entryCount = entries.size();
							for (int i = 0; i < entryCount; i++) {
								certificates.add(RelayCredentials.decode(relayId, (byte[])entries.get(i)));
							}

							// Only certificates not yet published for this peer.
							ArrayList pending = new ArrayList<>();
							int certificateCount = certificates.size();
							for (int i = 0; i < certificateCount; i++) {
								Object item = certificates.get(i);
								RelayPrincipalCertificate certificate = (RelayPrincipalCertificate)item;
								if (!seen.contains(handler.detail + ":" + maxMessageBytes + ":" + relayId + ":" + certificate.serial)) {
									pending.add(item);
								}
							}

							// When every certificate is already seen, no relay request is started
							// at all.
							if (!pending.isEmpty()) {
								String peerPublicKey = handler.detail;
								RelayLeaseScope scope = application.startRelayRequest(relayId, peerPublicKey, handler.expiresAt, SessionMode.FOREGROUND);
								try {
									RelayAccountRuntimeLease lease = scope.awaitLease();
									AccountRecord2 connection = lease.getConnection();
									RelayOwnerBinding binding = lease.getTiming();
									// The lease's connection, binding and credentials are checked
									// against the chosen relay before the first publish.
									ProtocolUtil.checkNoteBinding(relay, connection, binding, lease.getCredentials());
									RelayMembership membership = new RelayMembership(lease, peerPublicKey);
									try {
										int pendingCount = pending.size();
										for (int i = 0; i < pendingCount; i++) {
											RelayPrincipalCertificate certificate = (RelayPrincipalCertificate)pending.get(i);
											// Readiness is checked again before each certificate,
											// so a failure here stops the loop while keeping the
											// certificates already published in seen.
											TableProtocol.checkReady(onPublish, vault, application, handler);
											byte[] secretBytes = certificate.secretBytes();
											try {
												membership.publish(secretBytes);
											} catch (Throwable e) {
												Arrays.fill(secretBytes, 0, secretBytes.length, (byte)0);
												throw e;
											}
											Arrays.fill(secretBytes, 0, secretBytes.length, (byte)0);
											// A certificate enters seen only after its publish
											// succeeds, so one that failed is still pending on the
											// next run.
											seen.add(peerPublicKey + ":" + maxMessageBytes + ":" + relayId + ":" + certificate.serial);
										}
									} catch (Throwable e) {
										try {
											throw e;
										} finally {
											Objects2.closeFinally(membership, e);
										}
									}
									// The membership is closed before the scope it was built from,
									// on both the failure path and the success path.
									Objects2.closeFinally(membership, null);
								} catch (Throwable e) {
									try {
										throw e;
									} finally {
										Objects2.closeFinally(scope, e);
									}
								}
								Objects2.closeFinally(scope, null);
							}
						} finally {
							int entryCount = entries.size();
							for (int i = 0; i < entryCount; i++) {
								ByteArrays.wipe((byte[])entries.get(i));
							}
						}

						return Unit.INSTANCE;
					}

					ErrorReporter.throwIllegalArgument("Required value was null.");
					return null;
				}
				// Builds a signed v2 relay invite link from an inviter's offer URL, the meeting
				// service details and the session's mailbox keys, then reads the link back.
				case 2: {
					MeetingService service = (MeetingService)this.first;
					SessionState4 session = (SessionState4)this.second;
					String offerText = (String)this.third;
					RegexPattern secretHolder = (RegexPattern)this.fourth;
					SecureSession3 secureSession = (SecureSession3)this.fifth;
					ProfileSource profile = (ProfileSource)invocation;
					IdentityKeyPair identity = profile.identityKey;
					// The secret is copied out of its holder; the copy becomes field 15 below.
					byte[] secret = ((SecretBytes)secretHolder.pattern).copyBytes();
					long now = secureSession.currentTime();
					Map keys = session.mailboxKeys;
					BootstrapOffer offer = BootstrapCodec.parseOfferUrl(now, offerText);
					// The offer must name this profile's identity keys as inviter, and its
					// encoding must be 1 to 1531 bytes long.
					ProtocolCodec.require(offer.inviter.keys.equals(identity.identity));
					byte[] encodedOffer = BootstrapCodec.encodeOffer(offer);
					int length = encodedOffer.length;
					ProtocolCodec.require(1 <= length && length < 1532);
					// The secret travels as field 15, which readers take as exactly 32 bytes.
					ProtocolCodec.require(secret.length == 32);

					ValuePair[] fields = new ValuePair[16];
					fields[0] = new ValuePair(0, ProtocolCodec.uint(2L));
					fields[1] = new ValuePair(1, new StringValue("INPERSON-LSSP/0-EXP6-GATEB-AUTOMATED-RELAY-v2"));
					fields[2] = new ValuePair(2, ProtocolCodec.text(service.serviceName));
					fields[3] = new ValuePair(3, ProtocolCodec.text(service.instanceName));
					// The masking reads the int priority as unsigned 32-bit; for example a
					// priority of -1 is written as 4294967295.
					fields[4] = new ValuePair(4, ProtocolCodec.uint(service.priority & 0xffffffffL));
					fields[5] = new ValuePair(5, ProtocolCodec.bytes(service.sessionKey));
					fields[6] = new ValuePair(6, new CborByteString(session.nonce));
					fields[7] = new ValuePair(7, new CborByteString(session.mailboxId));
					// Fields 8 and 14 are 16 fresh random bytes on each call, so two calls with
					// the same inputs give different links.
					fields[8] = new ValuePair(8, new CborByteString(ProtocolCodec.randomBytes(16)));
					fields[9] = new ValuePair(9, new CborByteString(encodedOffer));
					// Field 10 is a digest of the encoded offer under a fixed domain label,
					// binding the link to the exact offer bytes of field 9.
					fields[10] = new ValuePair(10, new CborByteString(ProtocolCodec.digest(ProtocolCodec.utf8("org.lssp.inperson/gate-b-v2/offer-digest/1\0"), encodedOffer)));
					// Both directional mailbox keys must be present; a missing one fails instead
					// of leaving a gap in the field list.
					byte[] readKey = (byte[])keys.get(Direction.A2B_READ);
					if (readKey == null) {
						ProtocolCodec.failNullKey();
						throw null;
					}
					fields[11] = new ValuePair(11, new CborByteString(readKey));
					byte[] writeKey = (byte[])keys.get(Direction.B2A_WRITE);
					if (writeKey == null) {
						ProtocolCodec.failNullKey();
						throw null;
					}
					fields[12] = new ValuePair(12, new CborByteString(writeKey));
					fields[13] = new ValuePair(13, ProtocolCodec.uint(session.expiry));
					fields[14] = new ValuePair(14, new CborByteString(ProtocolCodec.randomBytes(16)));
					fields[15] = new ValuePair(15, new CborByteString(secret));

					LongKeyMap unsigned = ProtocolCodec.map(fields);
					Map entries = unsigned.entries;
					CborKey signatureKey = new CborKey(16L);
					// The signature covers the unsigned map and is then added under key 16; the
					// copy keeps insertion order, so the signature comes last and the unsigned
					// entries stay unchanged.
					CborByteString signature = new CborByteString(ProtocolCodec.sign(identity, "org.lssp.inperson/gate-b-v2/relay-invite/1\0", unsigned));
					Map signed;
					if (entries.isEmpty()) {
						signed = Collections.singletonMap(signatureKey, signature);
					} else {
						LinkedHashMap copy = new LinkedHashMap(entries);
						signed = copy;
						copy.put(signatureKey, signature);
					}

					byte[] encoded = CborCodec.encode(new LongKeyMap(signed));
					// The signed CBOR is limited to 2048 bytes; at that size, unpadded URL-safe
					// Base64 gives 2731 characters after the "v2." prefix.
					ProtocolCodec.require(encoded.length <= 2048);
					// The payload sits after '#', and browsers do not send a URL fragment to the
					// server. The link is read back with a receiver's checks before it is handed out.
					return ListFactory.parseInvitation("https://" + service.domain + "/i#v2."
							+ Base64.getUrlEncoder().withoutPadding().encodeToString(encoded), service, now, true);
				}
				case 12: {
					// A new meeting's invitation: the profile signs the inviter's bootstrap offer under
					// the account's shown name (third slot), which case 2 puts into the v2 link with
					// the meeting's keys. The result pairs the invitation with the reducer that holds
					// the committed offer.
					ProfileSource profile = (ProfileSource)invocation;
					BootstrapReducer reducer = TableProtocol.createBootstrapState(Role.INVITER, (String)this.third, profile.identityKey,
							profile.certificate.identity);
					PortTransition offered = (PortTransition)new ControlAuth(null, reducer, new PublishInviteAction(), ((Number)WallClock.INSTANCE.get()).longValue()).invoke();
					// The first outgoing artifact's content is read as UTF-8 and becomes the offer
					// text that case 2 parses.
					String offerLink = new String(((OutboundArtifact)offered.result.outgoing.get(0)).content, java.nio.charset.StandardCharsets.UTF_8);
					// The new instance keeps slots one, two, four and five, so they must hold the
					// service, session state, secret holder and secure session that case 2 casts
					// them to.
					return new ValuePair(new InviteActionLambda(this.first, this.second, offerLink, this.fourth, this.fifth, 2).invoke(profile), offered.next);
				}
				// Seals an introduction for a received invitation and wraps the invitation parts
				// with it in a signed "dp1." link; the result pairs the link with the
				// introduction.
				case 3: {
					MeetingInvitation invitation = (MeetingInvitation)this.first;
					RegexPattern keyHolder = (RegexPattern)this.second;
					byte[] introductionSecret = (byte[])this.third;
					MeetingService service = (MeetingService)this.fourth;
					SecureSession3 secureSession = (SecureSession3)this.fifth;
					ProfileSource profile = (ProfileSource)invocation;
					byte[] inviteKey = service.inviteKey;
					MeetingIntroduction introduction = ProtocolCodec.seal(
							invitation, 0, profile.device, profile.epochCertificate, profile.identityKey,
							((SealedPayload)keyHolder.pattern).sealKey, introductionSecret,
							inviteKey != null ? Arrays.copyOf(inviteKey, inviteKey.length) : null
					);
					IdentityKeyPair identity = profile.identityKey;
					long now = secureSession.currentTime();
					// Sealing must give version 0, and the profile's identity must be the room's
					// inviter keys, or no link is produced.
					ProtocolCodec.require(introduction.version == 0 && identity.identity.equals(invitation.room.inviter.keys));

					ValuePair[] fields = new ValuePair[6];
					fields[0] = new ValuePair(0, ProtocolCodec.uint(1L));
					fields[1] = new ValuePair(1, new StringValue("DiPersonaMeetingInvitation/1"));
					fields[2] = new ValuePair(2, ProtocolCodec.uint(0L));
					fields[3] = new ValuePair(3, new CborByteString(invitation.encodedHeader()));
					fields[4] = new ValuePair(4, new CborByteString(invitation.encodedBody()));
					fields[5] = new ValuePair(5, new CborByteString(introduction.toBytes()));

					LongKeyMap unsigned = ProtocolCodec.map(fields);
					Map entries = unsigned.entries;
					// The signature goes under key 6, after the six fields 0 to 5, using the same
					// append-last copy as case 2.
					CborKey signatureKey = new CborKey(6L);
					CborByteString signature = new CborByteString(ProtocolCodec.sign(identity, "org.draranex/meeting-invitation/signature/1\0", unsigned));
					Map signed;
					if (entries.isEmpty()) {
						signed = Collections.singletonMap(signatureKey, signature);
					} else {
						LinkedHashMap copy = new LinkedHashMap(entries);
						signed = copy;
						copy.put(signatureKey, signature);
					}

					byte[] encoded = CborCodec.encode(new LongKeyMap(signed));
					InviteLink link = ListFactory.toInviteLink("https://" + service.domain + "/i#dp1."
							+ Base64.getUrlEncoder().withoutPadding().encodeToString(encoded), service, now, true);
					return new ValuePair(link, introduction);
				}
				case 13: {
					// Accepting a meeting invitation that was given: the profile, as the invitee under
					// the account's shown name (second slot), accepts the inviter's bootstrap offer in
					// it; the result pairs the request capsule sealed to that offer, for the inviter,
					// with the reducer that holds the acceptance.
					MeetingInvitation invitation = (MeetingInvitation)this.first;
					ProfileSource profile = (ProfileSource)invocation;
					BootstrapReducer reducer = TableProtocol.createBootstrapState(Role.INVITEE, (String)this.second, profile.identityKey,
							profile.certificate.identity);
					PortTransition accepted = (PortTransition)new ControlAuth(null, reducer, new AcceptInviteAction(invitation.getRoomCode()),
							((Number)WallClock.INSTANCE.get()).longValue()).invoke();
					return new ValuePair(((OutboundArtifact)accepted.result.outgoing.get(0)).content, accepted.next);
				}
				case 14: {
					// The invitee's introduction to the inviter of the given invitation: this device's
					// account and certificate bound to it, with the seal key the first slot holds for
					// the peer and a fresh proof.
					MeetingInvitation invitation = (MeetingInvitation)this.first;
					RegexPattern keyHolder = (RegexPattern)this.second;
					ProfileSource profile = (ProfileSource)invocation;
					// Unlike case 3, no invite key is passed, and the sealed introduction is
					// returned on its own rather than in a link.
					return ProtocolCodec.seal(invitation, 0, profile.device, profile.epochCertificate, profile.identityKey,
							((SealedPayload)keyHolder.pattern).sealKey, (byte[])this.third, null);
				}
				case 4: {
					PersonaConnection connection = (PersonaConnection)this.first;
					Task task = (Task)invocation;
					// The cancel task is stored before connecting, so a cancel can reach a
					// connection still in progress; if connecting throws, the task runs before the
					// error is rethrown.
					connection.cancelCallback.set(task);
					try {
						PersonaConnection.connect(connection, (SyncSession2)this.second, (ExpiringEntry)this.third, (SyncSession2)this.fourth, (RecoveryGuard)this.fifth);
					} catch (Throwable e) {
						task.run();
						throw e;
					}
					return Unit.INSTANCE;
				}
				case 5: {
					AppSession appSession = (AppSession)this.first;
					String transferId = (String)this.second;
					PumpSession pump = (PumpSession)this.third;
					byte[] localKey = (byte[])this.fourth;
					byte[] remoteKey = (byte[])this.fifth;
					TunnelSession tunnel = (TunnelSession)invocation;
					// Cleanup happens only if this transfer id still maps to this very pump, so a
					// callback from a replaced transfer does nothing.
					if (appSession.pendingTransfers.remove(transferId, pump)) {
						if (localKey != null) {
							Arrays.fill(localKey, 0, localKey.length, (byte)0);
						}

						Arrays.fill(remoteKey, 0, remoteKey.length, (byte)0);
						// The cooldown ends 2,000,000,000 ns, that is two seconds, after now on
						// the nanoTime clock, under the key "data:" plus the transfer id.
						appSession.cooldowns.put("data:".concat(transferId), System.nanoTime() + 2000000000L);
						String closeReason = tunnel.closeReason;
						appSession.updateStatus(closeReason != null ? "DATA_".concat(closeReason) : appSession.defaultStatus);
						appSession.refresh();
					}

					return Unit.INSTANCE;
				}
				// Handles an incoming notify control frame for a peer: it checks and updates the
				// journal's offer under the journal lock, then sends any reply outside it.
				case 6: {
					InvitationJournal journal = (InvitationJournal)this.first;
					PeerConnection peer = (PeerConnection)this.second;
					byte[] frameBytes = (byte[])this.third;
					String channel = (String)this.fourth;
					AppSession appSession = (AppSession)this.fifth;
					ControlSession control = (ControlSession)invocation;
					Peer binding = peer.key;
					SwitchSupplier allowed = new SwitchSupplier(0, peer, PeerConnection.class, "notifyAllowed", "notifyAllowed()Z", 19);
					Iterable replies;
					// The open check, the allowed checks, frame parsing and every snapshot commit
					// happen while holding the journal's lock, so two frames cannot interleave
					// their updates.
					synchronized (journal) {
						journal.checkOpen();
						if (!(Boolean)allowed.call()) {
							throw new IllegalStateException("Check failed.");
						}
						ControlFrame frame = ControlCodec.parse(frameBytes);
						try {
							// The frame's binding must equal a Peer built from the same six fields
							// as the local binding, and its channel must match, before the stored
							// offer is looked up.
							Peer expected = new Peer(binding.createdAt, binding.updatedAt, binding.id, binding.name, binding.endpoint, binding.keyHex);
							if (!frame.binding.equals(expected) || !frame.channel.equals(channel)) {
								throw new IllegalStateException("Notify CONTROL binding mismatch");
							}
							SocialNotifyEntry offer = (SocialNotifyEntry)((Map)journal.entries).get(RelayProtocol2.fingerprintRecord(binding));
							if (offer == null) {
								throw new IllegalStateException("Notify local offer required");
							}
							int kind = frame.kind;
							// Kind 1 carries a delegation: the first one in an epoch is stored as
							// the offer's seed, a repeat must be byte-equal, and the reply is a
							// kind-2 frame with a receipt over it.
							if (kind == 1) {
								// The payload must decode, which is the validation; the decoded
								// value is closed unused.
								Decoder.decode(frame.payload).close();
								byte[] delegation = offer.seed;
								if (delegation == null) {
									Map offers = (Map)journal.entries;
									String key = RelayProtocol2.fingerprintRecord(binding);
									SocialNotifyEntry updated = new SocialNotifyEntry(offer.keyType, offer.secret, offer.publicKey, frame.payload, offer.compressed);
									Map replaced;
									if (offers.isEmpty()) {
										replaced = Collections.singletonMap(key, updated);
									} else {
										LinkedHashMap copy = new LinkedHashMap(offers);
										replaced = copy;
										copy.put(key, updated);
									}
									// The snapshot is a new map with only this peer's entry
									// replaced, and the journal's own map is left untouched.
									journal.commitSnapshot(replaced, allowed);
								} else if (!Arrays.equals(delegation, frame.payload)) {
									throw new IllegalStateException("Notify delegation changed within epoch");
								}
								// Permission is checked again after committing and before any
								// reply is built.
								if (!(Boolean)allowed.call()) {
									throw new IllegalStateException("Check failed.");
								}
								byte[] receipt = ControlCodec.receiptFor(frame.binding, frame.payload);
								try {
									replies = ListFactory.listOf(ControlCodec.frame(2, binding, channel, receipt));
								} finally {
									Arrays.fill(receipt, 0, receipt.length, (byte)0);
								}
							} else {
								// Kind 2 must carry the receipt of this binding and the offer's
								// public key; any other kind is rejected.
								if (kind != 2) {
									throw new IllegalStateException("Unknown notify frame");
								}
								byte[] receipt = ControlCodec.receiptFor(binding, offer.publicKey);
								try {
									// MessageDigest.isEqual compares the expected receipt with the
									// payload, and the expected copy is zeroed after the
									// comparison in either outcome.
									if (!MessageDigest.isEqual(receipt, frame.payload)) {
										throw new IllegalStateException("Unknown notify receipt");
									}
								} finally {
									Arrays.fill(receipt, 0, receipt.length, (byte)0);
								}
								// A matching receipt sets the offer's compressed flag once; an
								// offer already marked needs no new commit.
								if (!offer.compressed) {
									Map offers = (Map)journal.entries;
									String key = RelayProtocol2.fingerprintRecord(binding);
									SocialNotifyEntry updated = new SocialNotifyEntry(offer.keyType, offer.secret, offer.publicKey, offer.seed, true);
									Map replaced;
									if (offers.isEmpty()) {
										replaced = Collections.singletonMap(key, updated);
									} else {
										LinkedHashMap copy = new LinkedHashMap(offers);
										copy.put(key, updated);
										replaced = copy;
									}
									journal.commitSnapshot(replaced, allowed);
								}
								if (!(Boolean)allowed.call()) {
									throw new IllegalStateException("Check failed.");
								}
								replies = EmptyList.INSTANCE;
							}
						} finally {
							// The frame is closed whether the branch succeeds or throws.
							frame.close();
						}
					}

					// Replies go out after the lock is released, and each reply buffer is wiped
					// afterwards even if sending fails.
					try {
						for (byte[] reply : (Iterable<byte[]>)replies) {
							control.acceptNotify(reply);
						}
					} finally {
						for (byte[] reply : (Iterable<byte[]>)replies) {
							ByteArrays.wipe(reply);
						}
					}
					// The notify is confirmed only while the journal still holds this peer as
					// valid; the session is told of a change either way.
					if (journal.isValid(peer.key)) {
						control.confirmNotify(channel);
					}
					appSession.notifyChanged();
					return Unit.INSTANCE;
				}
				// Submits a new table from the form: it checks name and invitees, resolves
				// nicknames for everyone but self, and launches the submit once.
				case 7: {
					EditText nameField = (EditText)this.first;
					DraraNexTavoloActivity activity = (DraraNexTavoloActivity)this.second;
					LinkedHashSet invitees = (LinkedHashSet)this.third;
					LinkedHashMap nicknames = (LinkedHashMap)this.fourth;
					SocialTableSnapshot snapshot = (SocialTableSnapshot)this.fifth;
					Unit result = Unit.INSTANCE;
					Editable name = nameField.getText();
					// A blank name is reported before empty invitees, which is reported before a
					// bad nickname; each such case shows a message and returns Unit.
					if (StringUtils.isBlank(name)) {
						activity.showMessage("Scrivi un nome per il tavolo.");
					} else if (invitees.isEmpty()) {
						activity.showMessage("Scegli almeno una persona da invitare.");
					} else {
						AccountSnapshot account = activity.state.session;
						if (account != null) {
							String selfId = account.detail;
							// Without a session or a self id, the branch returns quietly without
							// showing a message.
							if (selfId != null) {
								Map chosenNicknames;
								try {
									chosenNicknames = ProtocolUtil.nicknamesFor(nicknames, SetOps.without(invitees, selfId));
								} catch (IllegalArgumentException e) {
									activity.showMessage("Ogni soprannome può avere fino a 40 caratteri, senza righe nuove o caratteri di controllo.");
									return result;
								}

								// cardsBuilt is set before launching, so a second tap after the
								// first submit has started does nothing.
								if (!activity.cardsBuilt) {
									RosterMessage roster = activity.state.style;
									if (roster != null) {
										RelayOption relay = activity.findPersonRecord();
										if (relay != null) {
											// An unavailable relay is treated like a missing one;
											// both reach the "choose an available relay" message.
											if (!relay.available) {
												relay = null;
											}

											if (relay != null) {
												// The edit counter is read before launching, so the
												// callback can compare it with the counter when the
												// submit returns.
												long editCounter = activity.editCounter;
												activity.cardsBuilt = true;
												activity.updateProposeControls();
												TableController controller = activity.getController();
												String tableName = nameField.getText().toString();
												Set selected = ListUtil.toSet(invitees);
												TaggedCallback callback = new TaggedCallback(activity, editCounter, snapshot, 9);
												long token = controller.foregroundToken.get();
												AppSession appSession = controller.session;
												Set invited = ListUtil.toSet(selected);
												Map nicknameMap = MapUtil.toMap(chosenNicknames);
												long startedAt = SystemClock.elapsedRealtime();
												TableController.launch(controller, new SwitchTask(controller, token, roster, callback, 9), null,
														new TableSubmitTask(appSession, controller, roster, relay, snapshot, token, invited, tableName, nicknameMap,
																startedAt, callback), 2);
												return result;
											}
										}
										activity.showMessage("Scegli un relay disponibile.");
									}
								}
							}
						}
					}

					return result;
				}
				case 8: {
					StateStore store = (StateStore)this.first;
					NegotiationStep step = (NegotiationStep)this.second;
					RecoveryCustody custody = (RecoveryCustody)this.third;
					RegexPattern holder = (RegexPattern)this.fourth;
					byte[] secret = (byte[])this.fifth;
					ProfileSource profile = (ProfileSource)invocation;
					Object outcome;
					try {
						LiveRuntime runtime = (LiveRuntime)store.runtime;
						ProtocolCodec.require(!custody.closed);
						// A closed custody or any failure while building the offer becomes a
						// ResultFailure inside the box instead of escaping invoke.
						outcome = ProtocolCodec.buildSessionOffer(runtime, step, ((SealedPayload)custody.resource).sealKey, profile.identityKey, (List)holder.pattern, secret);
					} catch (Throwable e) {
						outcome = new ResultFailure(e);
					}
					return new ResultBox(outcome);
				}
				case 9:
					return publishInvitation(invocation);
				case 10: {
					Transform next = (Transform)this.first;
					BooleanHolder handled = (BooleanHolder)this.second;
					View container = (LinearLayout)this.third;
					RegexPattern pending = (RegexPattern)this.fourth;
					Task dismiss = (Task)this.fifth;
					RelayOption relay = (RelayOption)invocation;
					// The relay is wrapped with the next transform in a task; it is built on every
					// call but stored only by the first accepted one.
					SwitchTask3 action = new SwitchTask3(next, relay, 11);
					// One-shot: only the first call while the container is attached stores the
					// action and runs dismiss; later or detached calls return Unit and do nothing.
					if (!handled.flag && container.isAttachedToWindow()) {
						handled.flag = true;
						pending.pattern = action;
						dismiss.run();
					}

					return Unit.INSTANCE;
				}
				// Labels not handled above, 11 and any other, read a ready task from the first
				// slot and use the same one-shot store-and-dismiss rule as case 10.
				default: {
					Task action = (Task)this.first;
					BooleanHolder handled = (BooleanHolder)this.second;
					View container = (LinearLayout)this.third;
					RegexPattern pending = (RegexPattern)this.fourth;
					Task dismiss = (Task)this.fifth;
					if (!handled.flag && container.isAttachedToWindow()) {
						handled.flag = true;
						pending.pattern = action;
						dismiss.run();
					}

					return Unit.INSTANCE;
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		// The cast to E is erased and checks nothing, so any throwable is thrown as it is; the
		// RuntimeException return type lets callers write "throw sneakyThrow(...)", though the
		// call never returns.
		throw (E)thrown;
	}
}
