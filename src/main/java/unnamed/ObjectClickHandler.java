/*
 * Runs one of eight branches chosen by caseId, each reading six untyped slots (arg0 to arg5) and
 * casting them back to the types that branch expects. The branches are: a contact renewal check, a
 * connection readiness test, an offer completion that falls back to enqueuing or tunnel shutdown,
 * a recipient pick, a timed media retain, two chained scheduled tasks, a guarded single run of an
 * action, and a relay owner claim proof. The constructors only fill the slots, and call() does all
 * the work. Every Throwable raised by a branch leaves call() through sneakyThrow, so checked
 * exceptions reach the caller unwrapped.
 */
package unnamed;

import android.widget.LinearLayout;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.draranex.app.DraraNexTavoloActivity;

public final class ObjectClickHandler implements Task {
   /**
    * Selects the branch of call(). The typed constructors fix it to 5 or 7, and any value outside
    * 0 to 6 falls to the relay owner claim branch.
    */
   public final int caseId;
   /**
    * Each branch gives these slots its own meaning, so a slot holding the wrong type fails as a
    * ClassCastException only when call() runs.
    */
   public final Object arg0;
   public final Object arg1;
   public final Object arg2;
   public final Object arg3;
   public final Object arg4;
   public final Object arg5;

   /**
    * Stores the slots in parameter order, so callers must place each value in the position the
    * chosen branch reads.
    */
   public ObjectClickHandler(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, int caseId) {
      this.caseId = caseId;
      this.arg0 = arg0;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;
      this.arg4 = arg4;
      this.arg5 = arg5;
   }

   /**
    * Fixes caseId 7, which reaches the default branch. The parameters are stored out of slot order
    * so that the challenge lands in arg2, the request in arg0 and the key pair in arg5.
    */
   public ObjectClickHandler(byte[] challenge, RelayOwnerInstallationRequest request, RelayOwnerBinding binding, RelayPrincipalCertificate certificate, Task task, IdentityKeyPair keyPair) {
      this.caseId = 7;
      this.arg2 = challenge;
      this.arg0 = request;
      this.arg1 = binding;
      this.arg3 = certificate;
      this.arg4 = task;
      this.arg5 = keyPair;
   }

   /**
    * Fixes caseId 5, and puts the table id in arg1 and the controller in arg3 to match that
    * branch's reads.
    */
   public ObjectClickHandler(EpochMatchCheck check, TableController controller, byte[] secret, String tableId, LiveTableHandle handle, Participant participant) {
      this.caseId = 5;
      this.arg0 = check;
      this.arg3 = controller;
      this.arg2 = secret;
      this.arg1 = tableId;
      this.arg4 = handle;
      this.arg5 = participant;
   }

   /**
    * Parameter order differs from slot order: the String goes to arg1 and the byte array to arg2,
    * matching the typed reads in cases 1, 4 and 5.
    */
   public ObjectClickHandler(Object arg0, Object arg3, Object arg4, String arg1, Object arg5, byte[] arg2, int caseId) {
      this.caseId = caseId;
      this.arg0 = arg0;
      this.arg3 = arg3;
      this.arg4 = arg4;
      this.arg1 = arg1;
      this.arg5 = arg5;
      this.arg2 = arg2;
   }

   @Override
   public final Object call() {
      // One try wraps every branch, so any Throwable, checked or not, is rethrown unchanged
      // through sneakyThrow.
      try {
         switch (this.caseId) {
            case 0: {
               SecureVault vault = (SecureVault)this.arg0;
               String peerId = (String)this.arg1;
               byte[] descriptor = (byte[])this.arg2;
               byte[] certificate = (byte[])this.arg3;
               ContactRenewalBinding binding = (ContactRenewalBinding)this.arg4;
               Reporter reporter = (Reporter)this.arg5;
               // Case 0 returns a RenewalCheck of the stored contact, its commit state and an
               // acceptance flag. All reads of the contact, record and journal happen while
               // holding the store's lock.
               RecoveryKitStore store = vault.store;
               Key2 callbacks = vault.wrapCallbacks(reporter);
               synchronized (store) {
                  int descriptorLength = descriptor.length;
                  // The descriptor must be 1 to 512 bytes and the certificate 1 to 2048 bytes. For
                  // example, a 513-byte descriptor or an empty certificate skips to the
                  // INVALID_INPUT throw below.
                  if (1 <= descriptorLength && descriptorLength < 513) {
                     int certificateLength = certificate.length;
                     if (1 <= certificateLength && certificateLength < 2049) {
                        // The comparisons below use these working copies, which are zeroed in
                        // finally, while the caller's arrays are left as they are.
                        byte[] descriptorCopy = Arrays.copyOf(descriptor, descriptor.length);
                        byte[] certificateCopy = Arrays.copyOf(certificate, certificate.length);
                        try {
                           store.attachCallbacks(callbacks);
                           // A supplied binding must match the peer id, descriptor and certificate
                           // exactly, and a null binding skips this check. MessageDigest.isEqual
                           // takes the same time wherever the arrays first differ.
                           if (binding != null && (!Objects2.areEqual(binding.peerId, peerId)
                                 || !MessageDigest.isEqual(Arrays.copyOf(binding.descriptor, binding.descriptor.length), descriptorCopy)
                                 || !MessageDigest.isEqual(Arrays.copyOf(binding.certificate, binding.certificate.length), certificateCopy))) {
                              throw new AccountOperationException(ProtocolErrorCode.PIN_MISMATCH);
                           }

                           AccountContactPin contact = store.findContact(peerId);
                           AccountRecord record = store.state;
                           LinkedHashMap journal;
                           if (record != null) {
                              journal = RecoveryKitStore.parseJournalMap(record);
                           } else {
                              journal = null;
                           }

                           CommitState commitState;
                           // The commit state is checked only when the stored journal's binding
                           // field has the same bytes as this binding's encoding. Otherwise it is
                           // ABSENT.
                           if (binding != null && journal != null && MessageDigest.isEqual(PayloadCodec.bytesField(journal, "binding"), binding.encode())) {
                              commitState = RecoveryKitStore.checkCommitState(store, binding, contact, 2);
                           } else {
                              commitState = CommitState.ABSENT;
                           }

                           if (contact != null) {
                              boolean safe;
                              // Maps the commit state by ordinal: 0 accepts only a blocked contact
                              // that the store approves for these bytes, 1 and 2 accept, 3
                              // rejects, and any other ordinal throws.
                              switch (commitState.ordinal()) {
                                 case 0:
                                    safe = contact.blocked && store.isSafeToAcceptContact(contact, descriptorCopy, certificateCopy);
                                    break;
                                 case 1:
                                 case 2:
                                    safe = true;
                                    break;
                                 case 3:
                                    safe = false;
                                    break;
                                 default:
                                    throw new PagesException(0);
                              }

                              return new RenewalCheck(contact, commitState, safe);
                           }

                           // With no stored contact the flag is false whatever the commit state
                           // is.
                           return new RenewalCheck(null, commitState, false);
                        } finally {
                           // Runs after either a return or a throw, so the working copies are
                           // zeroed before call() leaves this branch.
                           Arrays.fill(descriptorCopy, 0, descriptorCopy.length, (byte)0);
                           Arrays.fill(certificateCopy, 0, certificateCopy.length, (byte)0);
                        }
                     }
                  }

                  throw new AccountOperationException(ProtocolErrorCode.INVALID_INPUT);
               }
            }
            case 1: {
               PeerConnection connection = (PeerConnection)this.arg0;
               ControlSession controlSession = (ControlSession)this.arg3;
               AppSession appSession = (AppSession)this.arg4;
               String key = (String)this.arg1;
               String expected = (String)this.arg5;
               byte[] payload = (byte[])this.arg2;
               // Case 1 is a predicate with no side effects. It is true only when the connection
               // is ready, still bound to this control session, the cached value for key equals
               // the expected string, and the payload is still in the outbox.
               return connection.isReady() && connection.session == controlSession && Objects2.areEqual(appSession.cachedValues.get(key), expected) && controlSession.containsOutbox(payload);
            }
            case 2: {
               PeerConnection connection = (PeerConnection)this.arg0;
               AppSession appSession = (AppSession)this.arg1;
               OwnerRef owner = (OwnerRef)this.arg2;
               TunnelSession tunnel = (TunnelSession)this.arg3;
               Key5 key = (Key5)this.arg4;
               SocialKnownContact contact = (SocialKnownContact)this.arg5;
               // Only the first call marks the connection closed, records the time and logs the
               // state. A repeat call keeps the original timestamp.
               if (!connection.closed) {
                  connection.closed = true;
                  connection.lastAckNanos = System.nanoTime();
                  AppSession.logState(connection, "ok");
               }

               // The labeled block exits to the enqueue below when the owner's pending offer
               // completes, and a null owner also goes straight to the enqueue. An owner whose
               // offer cannot be completed shuts the tunnel down and returns.
               offered: {
                  if (owner != null) {
                     if (connection.isReady()) {
                        NotifyRouter router = appSession.router;
                        if (router != null && !router.pendingKeys.contains(owner.intent.identifier)) {
                           Lane lane = (Lane)router.originSessions.get(owner.intent.identifier);
                           if (lane != null && router.isSessionReady(lane)) {
                              PairCoordinator coordinator = lane.pairing;
                              if (coordinator != null) {
                                 StopFlag flag = (StopFlag)coordinator.pendingOffers.get(owner);
                                 if (flag != null) {
                                    synchronized (flag) {
                                       // Rechecked under the flag's lock: the same flag must still
                                       // be mapped, the coordinator running, the intent's
                                       // windowStart equal to the current generation and the flag
                                       // still open. A concurrent replacement or close therefore
                                       // stops the completion.
                                       if (coordinator.pendingOffers.get(owner) == flag && coordinator.running && owner.intent.windowStart == coordinator.generation && !flag.closed) {
                                          OperationTracker tracker = coordinator.fenceCache;
                                          ControlPairOpeningIntent intent = owner.intent;
                                          if (tracker.tryComplete(intent.identifier, intent.intentVersion, intent.maxBytes, new MultiTask(coordinator, owner, 21))) {
                                             // Closing the flag after a successful tryComplete
                                             // stops a later call from completing the same offer
                                             // again.
                                             flag.closed = true;
                                             break offered;
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }

                     // Reached when any readiness, lookup or completion step fails for a non-null
                     // owner.
                     tunnel.shutdown(null);
                     return Unit.INSTANCE;
                  }
               }

               appSession.enqueue(new DispatchedTask(connection, appSession, key, contact, 29));
               return Unit.INSTANCE;
            }
            case 3: {
               TavoloPerson person = (TavoloPerson)this.arg0;
               Session3 session = (Session3)this.arg1;
               DraraNexTavoloActivity activity = (DraraNexTavoloActivity)this.arg2;
               RegexPattern pattern = (RegexPattern)this.arg3;
               LinearLayout layout = (LinearLayout)this.arg4;
               LinearLayout layout1 = (LinearLayout)this.arg5;
               int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
               // Case 3 passes the picked person's id, with the session, activity, pattern and
               // both layouts, to the activity's static handler.
               DraraNexTavoloActivity.onRecipientPicked(session, activity, pattern, layout, layout1, person.personId);
               return Unit.INSTANCE;
            }
            case 4: {
               IdentityKeyHolder pattern = (IdentityKeyHolder)this.arg0;
               TableController controller = (TableController)this.arg3;
               DispatchTask7 task = (DispatchTask7)this.arg4;
               String name = (String)this.arg1;
               DocumentType documentType = (DocumentType)this.arg5;
               byte[] data = (byte[])this.arg2;
               // Case 4 runs the media retain work on the controller's app executor and blocks on
               // the result, recording the elapsed time as TABLE_MEDIA_RETAIN.
               TimingRecorder tracer = controller.tracer;
               TableEvent step = TableEvent.TABLE_MEDIA_RETAIN;
               EventToken snapshot = tracer.captureSnapshot();
               // Starts as FAILED and becomes COMPLETE only if get() returns, so the sample
               // recorded in finally logs an exception or interruption as a failure.
               CompletionStatus status = CompletionStatus.FAILED;

               String result;
               try {
                  result = (String)controller.app.submit(new SwitchLambda(task, name, documentType, data)).get();
                  status = CompletionStatus.COMPLETE;
               } finally {
                  TimingRecorder.recordSample(tracer, step, snapshot, status, null, null, null, null, null, 248);
               }

               // The returned string is published through the holder's value field for the caller
               // to read.
               pattern.value = result;
               return Unit.INSTANCE;
            }
            case 5: {
               EpochMatchCheck check = (EpochMatchCheck)this.arg0;
               TableController controller = (TableController)this.arg3;
               byte[] secret = (byte[])this.arg2;
               String tableId = (String)this.arg1;
               LiveTableHandle handle = (LiveTableHandle)this.arg4;
               Participant participant = (Participant)this.arg5;

               // The secret is wiped whether scheduling succeeds or fails.
               try {
                  // Case 5 builds two chained tasks that both carry tableId and the secret, hands
                  // them to the Scheduler with the check, and then processes deliveries on the
                  // controller.
                  ChainedTask first = new ChainedTask(controller, check, tableId, secret, 4);
                  Scheduler.schedule(check, first, new ChainedTask(handle, tableId, secret, participant, 5));
                  controller.handleDeliveries();
               } finally {
                  Arrays.fill(secret, 0, secret.length, (byte)0);
               }

               return Unit.INSTANCE;
            }
            case 6: {
               BooleanHolder enabled = (BooleanHolder)this.arg0;
               BooleanHolder running = (BooleanHolder)this.arg1;
               BooleanHolder failed = (BooleanHolder)this.arg2;
               RecoverySupervisor supervisor = (RecoverySupervisor)this.arg3;
               Task action = (Task)this.arg4;
               MutableInt counter = (MutableInt)this.arg5;
               // Refuses a run when the guard is disabled or a run is already in progress. It
               // marks the failure, invalidates the supervisor and throws STORE_FAILED, so
               // overlapping runs are rejected rather than queued.
               if (!enabled.flag || running.flag) {
                  failed.flag = true;
                  supervisor.invalidate();
                  PairingError error = PairingError.STORE_FAILED;
                  CborOptions limits = RecoveryCodec.limits;
                  throw new RecoverySupervisorException(error);
               }

               // Set before the call and cleared in finally, so a re-entrant call made from inside
               // the action hits the refusal above.
               running.flag = true;

               try {
                  action.call();
                  // Counts only completed runs. An exception sets failed and is rethrown with the
                  // counter unchanged.
                  ++counter.value;
               } catch (Exception e) {
                  failed.flag = true;
                  throw e;
               } finally {
                  running.flag = false;
               }

               return Unit.INSTANCE;
            }
            default: {
               byte[] challenge = (byte[])this.arg2;
               RelayOwnerInstallationRequest request = (RelayOwnerInstallationRequest)this.arg0;
               RelayOwnerBinding binding = (RelayOwnerBinding)this.arg1;
               RelayPrincipalCertificate certificate = (RelayPrincipalCertificate)this.arg3;
               Task task = (Task)this.arg4;
               IdentityKeyPair keyPair = (IdentityKeyPair)this.arg5;
               // The default branch handles caseId 7 and any unmatched id, and builds an owner
               // claim proof. The challenge, request, certificate, binding and task first go
               // through callOrFormat, before any parsing.
               RelayInstallCodec.callOrFormat(new DispatchTask7(challenge, request, certificate, binding, task, 13));
               byte[] configuration = request.publicConfiguration;
               // A copy of the public configuration is parsed as the install-owner map. Key 1 must
               // be a descriptor of 1 to 512 bytes and key 2 a certificate block of 1 to 2048
               // bytes.
               LinkedHashMap installOwner = RelayInstallCodec.parseInstallOwner(
                  Arrays.copyOf(configuration, configuration.length), "DRARANEX-RELAY-INSTALL-OWNER/1", new IntInterval(0, 2, 1));
               CborOptions limits = IdentityRecoveryCodec.descriptorLimits;
               RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(
                  CborMaps.checkedMap(installOwner, 1, new IntInterval(1, 512, 1))
               );
               // The claim goes ahead only when the certificate's identity, parsed against that
               // descriptor, equals the local key pair's identity. Otherwise a TRUST error is
               // reported and null is returned.
               boolean ownerMatches = IdentityRecoveryCodec.parseDeviceEpochCertificate(
                     CborBlocks.decodeBlock(1, 2048, 1, installOwner, 2), descriptor
                  )
                  .content
                  .identity
                  .equals(keyPair.identity);
               ErrorKind2 trustError = ErrorKind2.TRUST;
               byte[] proof;
               if (ownerMatches) {
                  // The task is called once before signing and again before encoding the proof.
                  task.call();
                  byte[] privateKey = keyPair.privateKey.getBytes();
                  byte[] prefix = "DRARANEX-RELAY-OWNER-CLAIM-SIGNATURE/1\0".getBytes(CharsetConstants.UTF_8);
                  // The signed message is the claim label, which ends in a zero byte, followed by
                  // the raw challenge bytes.
                  byte[] message = ByteArrays.concatBytes(prefix, challenge);

                  // Ed25519 signature over the prefixed challenge; key and message are wiped afterwards.
                  byte[] signature;
                  try {
                     SizedOutputBuffer signer = new SizedOutputBuffer(4);
                     FlagOption keyParams = FieldElement.parseKey(privateKey);
                     SeedHolder signingKey = (SeedHolder)keyParams;
                     if ((Object)signingKey instanceof KeyUsage2) {
                        throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                     }

                     TlsProviders.ensureLoaded();
                     signer.reset();
                     signer.write(message, 0, message.length);
                     if (signingKey == null) {
                        throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                     }

                     signature = signer.computeMac(signingKey);
                  } finally {
                     Arrays.fill(privateKey, 0, privateKey.length, (byte)0);
                     Arrays.fill(message, 0, message.length, (byte)0);
                  }

                  try {
                     task.call();
                     // The proof is a CBOR tuple of three pairs: 0 holds the proof label, 1 the
                     // challenge and 2 the signature, encoded with the relay install cipher
                     // parameters.
                     proof = CborCodec.encode(CborMaps.tuple(new ValuePair(0, new StringValue("DRARANEX-RELAY-OWNER-CLAIM/1/PROOF")), new ValuePair(1, new CborByteString(challenge)), new ValuePair(2, new CborByteString(signature))), RelayInstallCodec.cipherParams);
                  } finally {
                     // Only 64 bytes are zeroed, the length of an Ed25519 signature.
                     Arrays.fill(signature, 0, 64, (byte)0);
                  }
               } else {
                  ErrorReporter.report(trustError);
                  proof = null;
               }

               return proof;
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Rethrows any Throwable without wrapping by casting it to a type parameter. The
    * RuntimeException return type lets callers write throw sneakyThrow(e), so the calling
    * statement ends the branch.
    */
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E)thrown;
   }
}
