/*
 * Packs many small operations into one Task whose behaviour is picked by an integer mode. Each
 * instance holds four untyped operands, and invoke() casts them to the types the chosen mode
 * expects. The operations cover recovery-kit account changes, sealing pairing invitations,
 * building and opening live-call envelopes, meeting cleanup, resume, requeue and leave flows, and
 * short liveness predicates. Some modes build a nested DispatchedTask of another mode and run it
 * under a store's monitor: mode 13 wraps mode 0, and mode 16 wraps mode 1. Every checked exception
 * leaves invoke() unchanged through sneakyThrow, so callers see the original throwable.
 */
package unnamed;

import android.system.ErrnoException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantLock;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;

/**
 * Callers must put each operand in the slot its mode reads, or the casts fail with
 * ClassCastException. Modes 0 to 28 each have a case, and any other value runs the default branch.
 */
public final class DispatchedTask implements Task {
   /**
    * Chooses the branch in invoke(). It is fixed at construction and never changes.
    */
   public final int mode;
   /**
    * The four operand slots are positional only. Their meaning and type differ per mode, so read
    * the matching case or helper before reusing a slot.
    */
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;

   /**
    * Stores the operands in the order given: first, second, third, fourth.
    */
   public DispatchedTask(Object first, Object second, Object third, Object fourth, int mode) {
      this.mode = mode;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   /**
    * The third argument lands in field third and the String argument in field second. Only the
    * parameter order differs from the other constructor, so overload resolution picks this one
    * when a String is passed third.
    */
   public DispatchedTask(Object first, Object third, String second, Object fourth, int mode) {
      this.mode = mode;
      this.first = first;
      this.third = third;
      this.second = second;
      this.fourth = fourth;
   }

   /**
    * Mode 12: retires a ticket and closes its gate. The open counters drop only on the first close
    * of a gate that was not already released.
    */
   private final Object releaseTicket() {
      GatePool pool = (GatePool) first;
      Slot ticketRef = (Slot) second;
      GateService service = (GateService) third;
      Gate gate = (Gate) fourth;
      ConcurrentHashMap tickets = pool.tickets;
      // The slot must already hold the ticket. An empty slot raises the uninitialized-value error
      // rather than silently skipping the removal.
      Object ticket = ticketRef.value;
      if (ticket == null) {
         Objects2.throwUninitialized("ticket");
         throw null;
      }
      tickets.remove((Ticket) ticket);
      GatePool owner;
      boolean released;
      // The gate's owner pool is the monitor, so clearing owner.current and setting closed happen
      // atomically with respect to other code that locks the same pool.
      synchronized ((GatePool) gate.owner) {
         owner = (GatePool) gate.owner;
         if (owner.current == gate) {
            owner.current = null;
         }
         // The counter is decided inside the lock. If two callers close the same gate, only the
         // first sees closed == false, so the counters drop by one, not two.
         released = !gate.released && !gate.closed;
         gate.closed = true;
      }
      // The decrements run outside the monitor on atomic counters. Both the pool's active count
      // and the service's open count go down together.
      if (released) {
         owner.active.decrementAndGet();
         service.openCount.decrementAndGet();
      }
      return Unit.INSTANCE;
   }

   /**
    * Mode 14: restores a recovery kit from kit bytes and a secret, reporting progress through the
    * wrapped listener.
    */
   private final Object restoreKit() {
      SecureVault vault = (SecureVault) first;
      byte[] kit = (byte[]) second;
      byte[] secret = (byte[]) third;
      ProgressListener listener = (ProgressListener) fourth;
      if (!vault.busy) {
         // Guards against re-entering the store while a restore is running.
         vault.busy = true;
         try {
            vault.store.restore(kit, secret, vault.wrap(listener));
         } finally {
            // Cleared in finally, so a throwing restore does not leave the vault stuck in the busy
            // state.
            vault.busy = false;
         }
         return Unit.INSTANCE;
      }
      // The busy path reports STALE and returns null instead of Unit. Callers can tell a skipped
      // restore from a finished one by the result.
      Log.reportError(ProtocolErrorCode.STALE);
      return null;
   }

   /**
    * Mode 15: forwards a call request to the sink. It takes the call id from the setup and both
    * endpoint ids from the offer, and returns whatever submit returns.
    */
   private final Object submitCall() {
      CallSink sink = (CallSink) first;
      RemoteKey key = (RemoteKey) second;
      CallSetup setup = (CallSetup) third;
      CallOffer offer = (CallOffer) fourth;
      return sink.submit(new CallRequest(key, setup.callId, offer.localId, offer.remoteId));
   }

   /**
    * Mode 16: creates a recovery kit by running mode 1 under the store's monitor. The operands are
    * reordered for that task: here third is the passphrase and fourth the kit, while mode 1 reads
    * third as the kit and fourth as the passphrase.
    */
   private final Object createKit() {
      SecureVault vault = (SecureVault) first;
      String name = (String) second;
      char[] passphrase = (char[]) third;
      byte[] kit = (byte[]) fourth;
      // The vault is checked as open before the store is touched, so a closed vault fails before
      // any lock is taken.
      vault.ensureOpen();
      RecoveryKitStore store = vault.store;
      AccountSnapshot status;
      synchronized (store) {
         DispatchedTask task = new DispatchedTask(store, name, kit, passphrase, 1);
         status = (AccountSnapshot) store.runLocked(null, task);
      }
      return status;
   }

   /**
    * Mode 17: resumes a meeting from the activity. It first clears the activity's pending UI
    * state, then starts a resume only if a current result token can be read.
    */
   private final Object resumeMeeting() {
      DraraNexMeetingActivity activity = (DraraNexMeetingActivity) first;
      RelayCatalog snapshot = (RelayCatalog) second;
      RelayOption entry = (RelayOption) third;
      ResumeOptions options = (ResumeOptions) fourth;
      // These resets run unconditionally. Even when no token is available, the overlay and pending
      // action are already cleared when the method returns Unit.
      activity.awaitingResult = false;
      activity.awaitingRestart = false;
      activity.dismissOverlay();
      activity.pendingAction = null;
      PersonaConnection controller = activity.controller();
      Challenge2 key = snapshot.key;
      Object current;
      try {
         // Any throwable from reading the token is captured as a Failure. It is turned into a null
         // token below, so no resume starts and nothing is thrown.
         current = controller.resultHolder.current();
      } catch (Throwable e) {
         current = new Failure(e);
      }
      ExpiringEntry token = (ExpiringEntry) (!(current instanceof Failure) ? current : null);
      if (token != null) {
         // The resume runs as ResumeTask mode 2, carrying the token, the options, the relay option
         // and the snapshot's key. The failure context labels errors as a RESUME of entry.title.
         PersonaConnection.connectWithDefaults(controller, new MeetingActionFailureContext(SessionAction.RESUME, entry.title),
               new ResumeTask(controller, token, options, entry, key, 2), 3);
      }
      return Unit.INSTANCE;
   }

   /**
    * Mode 18: builds a sealed pairing invitation for the remote peer. It returns the introduction
    * header, then the encapsulated key, then the ciphertext of a fixed 3328-byte padded plaintext.
    */
   private final Object sealInvite() {
      RelayExchange session = (RelayExchange) first;
      byte[] nonce = (byte[]) second;
      byte[] payload = (byte[]) third;
      PeerIdentity remote = (PeerIdentity) fourth;
      RelayConfig identity = session.config;
      RelayAccount clock = session.account;
      int role = session.role;
      PeerIdentity local = session.localIdentity;
      LocalKeyPair keys = session.localKeys;
      long issuedAt = session.runtime.now();
      boolean valid;
      // The input rules are: role 0 or 1, payload of 1 to 3072 bytes, a 16-byte nonce, and a local
      // identity whose encryption key equals the local key pair's public key.
      // MessageDigest.isEqual compares the keys in time independent of where they differ.
      if (role >= 0 && role < 2) {
         int length = payload.length;
         if (1 <= length && length < 3073 && nonce.length == 16
               && MessageDigest.isEqual(local.encryptionKey, keys.publicKey())) {
            valid = true;
         } else {
            valid = false;
         }
      } else {
         valid = false;
      }
      ProtocolSupport.require(valid);
      // The expiry is 30000 units of the runtime clock after issuedAt. Math.addExact throws
      // ArithmeticException on long overflow instead of wrapping. The result must not pass the
      // account's time limit, or the invite fails as EXPIRED.
      long expiresAt = Math.addExact(issuedAt, 30000L);
      ProtocolSupport.ensure(expiresAt <= clock.timeLimit(), PairingError.EXPIRED);
      // Integer-keyed map fields: 0 is the format version 1, 1 the role, 2 the nonce, 3 the issue
      // time, 4 the expiry and 5 the payload.
      ValuePair[] fields = new ValuePair[6];
      fields[0] = new ValuePair(0, ProtocolSupport.uint(1L));
      fields[1] = new ValuePair(1, ProtocolSupport.uint(role));
      fields[2] = new ValuePair(2, new CborByteString(nonce));
      fields[3] = new ValuePair(3, ProtocolSupport.uint(issuedAt));
      fields[4] = new ValuePair(4, ProtocolSupport.uint(expiresAt));
      fields[5] = new ValuePair(5, new CborByteString(payload));
      byte[] encoded = CborFields.encodeMap(ProtocolSupport.mapOf(fields));
      // The cap of 3324 keeps the 4-byte length prefix plus the encoding within the 3328-byte
      // buffer: 4 + 3324 = 3328. A larger encoding would overflow the ByteBuffer.
      ProtocolSupport.require(encoded.length <= 3324);
      // Fixed-size plaintext: 4-byte length prefix, encoded fields, zero padding.
      byte[] padded = ProtocolSupport.allocate(3328);
      ByteBuffer.wrap(padded).putInt(encoded.length).put(encoded);
      // The binding key ties the invitation to the config, account, nonce, role and both
      // identities. It is passed both when building the sender and when sealing.
      byte[] binding = Curve25519Field.deriveIntroductionKey(identity, clock, nonce, role, local, remote);
      try {
         HpkeSender sealer = new Sealing().sender(new HpkeKey(remote.encryptionKey, 0), keys.privateKey(), binding);
         byte[] header = Curve25519Field.introductionHeader;
         byte[] encapsulated = KotlinSupport.toByteArray(sealer.encapsulatedKey);
         // The output layout is the header, then the encapsulated key bytes, then the sealed
         // padded plaintext, which the receiving side must split in that order.
         return Bytes.concat(Bytes.concat(header, encapsulated), sealer.seal(binding, padded));
      } finally {
         // The encoding, the padded plaintext and the binding are zeroed whether sealing succeeds
         // or throws.
         Arrays.fill(encoded, 0, encoded.length, (byte) 0);
         Arrays.fill(padded, 0, padded.length, (byte) 0);
         Arrays.fill(binding, 0, binding.length, (byte) 0);
      }
   }

   /**
    * Mode 19: runs RoutePayloadTask mode 3 on the runtime's crypto dispatcher lane through the
    * session executor, and returns its result as a byte array.
    */
   private final Object runSessionTask() {
      RelayExchange session = (RelayExchange) first;
      Invitation invitation = (Invitation) second;
      PeerIdentity local = (PeerIdentity) third;
      PeerIdentity remote = (PeerIdentity) fourth;
      return (byte[]) session.executor.call(session.runtime.dispatchers.cryptoLane,
            new RoutePayloadTask(session, invitation, local, remote, 3));
   }

   /**
    * Mode 20: removes the selected pairing attempts from local storage under the global storage
    * lock, counts how many were retired, then refreshes the meeting page with a notice chosen by
    * that count.
    */
   private final Object retireAttempts() throws ErrnoException, IOException, KeyStoreException,
         NoSuchAlgorithmException, CertificateException {
      try {
         ReviewOutcome review = ReviewOutcome.STORAGE_REVIEW;
         PersonaConnection controller = (PersonaConnection) first;
         ExpiringEntry token = (ExpiringEntry) second;
         Challenge2 meeting = (Challenge2) third;
         List attempts = (List) fourth;
         // The result token is checked before and after loading the service and verifying the
         // invite. If the UI moved on during that work, the method warns and returns null without
         // touching storage.
         if (!controller.resultHolder.isCurrent(token)) {
            Log.warn("MEETING_UI_CHANGED");
            return null;
         }
         controller.loadService();
         controller.verifyInvite(meeting);
         if (!controller.resultHolder.isCurrent(token)) {
            Log.warn("MEETING_UI_CHANGED");
            return null;
         }
         // Keep the open session only if it belongs to one of the selected attempts.
         SyncSession2 session = controller.currentSession;
         // An empty selection or no open session both leave session null, so no disconnect check
         // runs at the end.
         if (session != null && !attempts.isEmpty()) {
            boolean selected = false;
            for (Object element : attempts) {
               if (((MeetingCleanupSelection) element).tenantId.equals(session.id)) {
                  selected = true;
                  break;
               }
            }
            if (!selected) {
               session = null;
            }
         } else {
            session = null;
         }
         DraraNexApplication app = controller.app;
         SecureVault vault = controller.requireAccount();
         ReentrantLock lock = StorageLock.LOCK;
         lock.lock();
         int retired = 0;
         try {
            int size = attempts.size();
            boolean valid;
            // The selection must hold 1 to 256 attempts with distinct tenant ids. For example, ids
            // a, b, a give a set of size 2 against a list of size 3, so the call fails with
            // INVALID_STATE before anything is reserved.
            if (1 <= size && size < 257) {
               ArrayList ids = new ArrayList<>(CollectionUtil.sizeHint(attempts));
               for (Object element : attempts) {
                  ids.add(((MeetingCleanupSelection) element).tenantId);
               }
               if (ListUtil.toSet(ids).size() == attempts.size()) {
                  valid = true;
               } else {
                  valid = false;
               }
            } else {
               valid = false;
            }
            ProtocolSupport.ensure(valid, PairingError.INVALID_STATE);
            ArrayList ids = new ArrayList<>(CollectionUtil.sizeHint(attempts));
            for (Object element : attempts) {
               ids.add(((MeetingCleanupSelection) element).tenantId);
            }
            // The tenant ids are reserved while the lock is held and before the store is opened,
            // so the per-attempt work below runs on reserved ids only.
            StorageLock.reserve(ListUtil.toSet(ids));
            IndexHost store = new IndexHost(app, vault, null);
            Store records = store.db;
            Throwable storeFailure = null;
            try {
               ProtocolSupport.verifyStore(app, vault, store);
               for (Object element : attempts) {
                  MeetingCleanupSelection attempt = (MeetingCleanupSelection) element;
                  // An attempt is skipped when its label record is missing or a connection record
                  // already exists for its tenant. Skipped attempts are not counted.
                  if (!records.contains(attempt.label) || records.contains("connection-".concat(attempt.tenantId))) {
                     continue;
                  }
                  // Attempts under the RECOVERY policy count as retired without opening a handle
                  // or finalizing anything in the store.
                  if (attempt.policy == RecoveryPhase.RECOVERY) {
                     retired++;
                     continue;
                  }
                  SealedRecord handle = store.prepareEntry(attempt);
                  Throwable handleFailure = null;
                  try {
                     ReviewOutcome outcome;
                     // The outcome is chosen in order. A binding mismatch gives RETIRED_AUTHORITY.
                     // A missing or unreadable backup gives the storage-review outcome. A
                     // POST_COMMIT backup gives PARTIAL_COMMIT. A role conflict with the start
                     // record gives the review outcome. Otherwise the outcome is null.
                     if (!store.matchesBinding(handle)) {
                        outcome = ReviewOutcome.RETIRED_AUTHORITY;
                     } else {
                        Object backup;
                        try {
                           String backupName = "dpb1_" + attempt.tenantId;
                           ExistingAccount keyset = vault.keyset();
                           // Any failure while reading the backup state becomes a Failure and then
                           // null, so a damaged backup leads to storage review rather than
                           // aborting the whole batch.
                           backup = WireFormat.readBackupState(app, backupName, keyset, null, 0L);
                        } catch (Throwable e) {
                           backup = new Failure(e);
                        }
                        if (backup instanceof Failure) {
                           backup = null;
                        }
                        BackupState state = (BackupState) backup;
                        if (state == null) {
                           outcome = review;
                        } else if (state.phase == TicketState.POST_COMMIT) {
                           outcome = ReviewOutcome.PARTIAL_COMMIT;
                        } else {
                           byte[] payload = handle.primary;
                           // An empty primary payload, or a backup with no recorded role, skips
                           // the role comparison and leaves the outcome null.
                           if (payload.length != 0) {
                              Role role = state.role;
                              // Field 1 of the start record decides the expected role: 0 means
                              // inviter, otherwise invitee.
                              if (role != null && role != (ProtocolCodecs.readLong(ProtocolCodecs.parseMap(12288, payload), 1)
                                    == 0L ? Role.INVITER : Role.INVITEE)) {
                                 outcome = review;
                              } else {
                                 outcome = null;
                              }
                           } else {
                              outcome = null;
                           }
                        }
                     }
                     // Finalize runs for null outcomes too. A non-null outcome counts at once. A
                     // null outcome counts only if, after the store is verified again, an archive
                     // record exists for the tenant.
                     store.finalizeEntry(attempt, handle, outcome);
                     if (outcome != null) {
                        retired++;
                     } else {
                        ProtocolSupport.verifyStore(app, vault, store);
                        if (records.contains("archive-".concat(attempt.tenantId))) {
                           retired++;
                        }
                     }
                  } catch (Throwable e) {
                     // The failure is kept so closeFinally can attach any close error to it. The
                     // handle, and then the store, are closed on both paths, and the storage lock
                     // is released last.
                     handleFailure = e;
                     throw e;
                  } finally {
                     Objects2.closeFinally(handle, handleFailure);
                  }
               }
            } catch (Throwable e) {
               storeFailure = e;
               throw e;
            } finally {
               Objects2.closeFinally(store, storeFailure);
            }
         } finally {
            lock.unlock();
         }
         // After storage work, the retained session is disconnected if its state is not CONNECTED
         // or if taking its snapshot throws.
         if (session != null) {
            Object disconnected;
            try {
               disconnected = session.snapshot().state != PeerState.CONNECTED;
            } catch (Throwable e) {
               disconnected = new Failure(e);
            }
            if ((Boolean) (disconnected instanceof Failure ? Boolean.TRUE : disconnected)) {
               controller.disconnect();
            }
         }
         controller.reload();
         // The notice text depends only on whether retired is above zero. The last argument is a
         // bitmask that copy$default uses to choose which fields to keep from the current state.
         controller.updateState(MeetingPage.copy$default(controller.state, null, false, null, null, null, null, false, null,
               null, null, null, null, null, null, false, null, false, false, 0L, null, null,
               retired > 0
               ? "Tentativi rimossi dall\u2019elenco. I contatti confermati restano invariati."
               : "Tentativi eliminati dal telefono. Gli inviti gi\u00e0 condivisi possono restare validi fino alla scadenza.",
               2097151));
         return Unit.INSTANCE;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Mode 21: opens a session for a relay option that is still valid. It rebuilds the set of
    * allowed connection ids from stored entries, reloads the relay catalog restricted to them, and
    * only then replaces the current connection.
    */
   private final Object openSession() throws ErrnoException, IOException, InterruptedException, KeyStoreException,
         NoSuchAlgorithmException, CertificateException, ExecutionException {
      PersonaConnection controller = (PersonaConnection) first;
      ExpiringEntry token = (ExpiringEntry) second;
      Challenge2 meeting = (Challenge2) third;
      RelayOption entry = (RelayOption) fourth;
      if (!controller.resultHolder.isCurrent(token)) {
         Log.warn("MEETING_UI_CHANGED");
         return null;
      }
      controller.loadService();
      controller.verifyInvite(meeting);
      DraraNexApplication app = controller.app;
      SecureVault vault = controller.requireAccount();
      Basis directory = controller.serviceStore;
      if (directory == null) {
         Requirements.fail("Required value was null.");
         return null;
      }
      // The store is opened only to list entries and is closed right after. The failure path
      // passes the exception to closeFinally before rethrowing.
      IndexHost store = new IndexHost(app, vault, controller.eventLog);
      List pending;
      try {
         pending = store.listEntries(directory);
      } catch (Throwable e) {
         Objects2.closeFinally(store, e);
         throw e;
      }
      Objects2.closeFinally(store, null);
      ArrayList connectionIds = new ArrayList<>();
      int size = pending.size();
      int index = 0;
      // Entries without a recording id are left out, so options tied only to them are filtered
      // from the catalog below.
      while (index < size) {
         Object element = pending.get(index);
         index++;
         String connectionId = ((MeetingCleanupSelection) element).recordingId;
         if (connectionId != null) {
            connectionIds.add(connectionId);
         }
      }
      Set ids = ListUtil.toSet(connectionIds);
      controller.verifyInvite(meeting);
      RelayCatalog snapshot;
      try {
         CatalogLoad query = new CatalogLoad(false);
         // Blocks on the app's background task, SwitchTask2 mode 12, for a fresh catalog load. If
         // the cause is AuthorityUnavailableException, the state is logged and null is returned;
         // any other ExecutionException propagates.
         snapshot = (RelayCatalog) app.submit(new SwitchTask2(app, query, 12)).get();
      } catch (ExecutionException e) {
         if (!(e.getCause() instanceof AuthorityUnavailableException)) {
            throw e;
         }
         Log.logUnexpectedState();
         return null;
      }
      if (snapshot == null) {
         Log.logUnexpectedState();
         return null;
      }
      RelayCatalog filtered = snapshot.restrictTo(ids);
      // The restricted catalog must belong to the same meeting, and it must still hold an option
      // equivalent to the requested entry. Otherwise the method logs and returns null with the
      // current connection untouched.
      if (!filtered.key.equals(meeting)) {
         Log.logUnexpectedState();
         return null;
      }
      RelayOption match = filtered.findEquivalent(entry);
      if (match == null) {
         Log.logUnexpectedState();
         return null;
      }
      // This is the last token check, and it sits before the disconnect. It is the point after
      // which the old connection is torn down.
      if (!controller.resultHolder.isCurrent(token)) {
         Log.warn("MEETING_UI_CHANGED");
         return null;
      }
      String meetingId = match.id;
      controller.disconnect();
      controller.openSession(meetingId, meeting, match, null);
      MeetingSession session;
      try {
         controller.verifyInvite(meeting);
         controller.select(meetingId);
         session = MeetingSessions.open(controller.app, controller.requireAccount(), controller.config(), 0, null,
               controller.notifier);
      } catch (Throwable e) {
         // If opening the new session fails after the disconnect, the controller is disconnected
         // again before rethrowing, and controller.session is not assigned.
         controller.disconnect();
         throw e;
      }
      controller.session = session;
      // The page takes the new session's status. The trailing mask tells copy$default which fields
      // to keep from the current state.
      controller.updateState(MeetingPage.copy$default(controller.state, null, false, session.status(), null, null, null, false,
            null, null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194251));
      return Unit.INSTANCE;
   }

   /**
    * Mode 22: puts one attempt back into the list of links to resume. It first checks that the
    * attempt's meeting id is an allowed key of the service store.
    */
   private final Object requeueAttempt() throws ErrnoException, IOException, KeyStoreException,
         NoSuchAlgorithmException, CertificateException {
      try {
         PersonaConnection controller = (PersonaConnection) first;
         ExpiringEntry token = (ExpiringEntry) second;
         Challenge2 meeting = (Challenge2) third;
         MeetingCleanupSelection attempt = (MeetingCleanupSelection) fourth;
         if (!controller.resultHolder.isCurrent(token)) {
            Log.warn("MEETING_UI_CHANGED");
            return null;
         }
         controller.loadService();
         controller.verifyInvite(meeting);
         Basis directory = controller.serviceStore;
         if (directory == null) {
            Requirements.fail("Required value was null.");
            return null;
         }
         // A meeting id that the service store does not allow is logged as an unexpected state and
         // returns null before any lock is taken.
         if (!directory.isAllowedKey(attempt.meetingId)) {
            Log.logUnexpectedState();
            return null;
         }
         if (!controller.resultHolder.isCurrent(token)) {
            Log.warn("MEETING_UI_CHANGED");
            return null;
         }
         DraraNexApplication app = controller.app;
         SecureVault vault = controller.requireAccount();
         ReentrantLock lock = StorageLock.LOCK;
         lock.lock();
         try {
            IndexHost store = new IndexHost(app, vault, null);
            Throwable failure = null;
            try {
               ProtocolSupport.verifyStore(app, vault, store);
               // The binding key is read after verifyStore, so requeue gets the binding of the
               // store just checked. IndexHostTask mode 4 is passed as its callback.
               byte[] key = store.getBinding();
               try {
                  RecoveryOps.requeue(store.db, attempt, key, new IndexHostTask(store, 4));
               } finally {
                  // The binding copy is wiped whether or not requeue succeeds.
                  Arrays.fill(key, 0, key.length, (byte) 0);
               }
            } catch (Throwable e) {
               failure = e;
               throw e;
            } finally {
               // The store is closed before the storage lock is released, and the page is reloaded
               // only after both.
               Objects2.closeFinally(store, failure);
            }
         } finally {
            lock.unlock();
         }
         controller.reload();
         controller.updateState(MeetingPage.copy$default(controller.state, null, false, null, null, null, null, false, null,
               null, null, null, null, null, null, false, null, false, false, 0L, null, null,
               "Collegamento riportato tra quelli da riprendere per tua richiesta.", 2097151));
         return Unit.INSTANCE;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Mode 23: leaves the current meeting and reopens it. This runs only when the token is current,
    * the state allows leaving, and the policy accepts the current relay, tables, lock flag and
    * whether a leave ticket exists.
    */
   private final Object leaveMeeting() throws InterruptedException, ExecutionException {
      PersonaConnection controller = (PersonaConnection) first;
      ExpiringEntry token = (ExpiringEntry) second;
      LeavePolicy policy = (LeavePolicy) third;
      Challenge2 meeting = (Challenge2) fourth;
      if (controller.resultHolder.isCurrent(token) && controller.state.leaveAllowed
            && policy.allows(controller.state.relay, controller.state.tables, controller.state.locked,
                  controller.leaveTicket != null)) {
         PendingLeave pending = controller.pendingLeave;
         if (pending == null) {
            Log.logUnexpectedState();
            return null;
         }
         String meetingId = controller.meetingId;
         if (meetingId == null) {
            Log.logUnexpectedState();
            return null;
         }
         DraraNexApplication app = controller.app;
         LeaveTask task = new LeaveTask(meeting, controller, token, pending, 1);
         // Blocks until LeaveTask mode 1 finishes on the app's background task. If get() throws,
         // pendingLeave is not cleared and the reconnect steps are skipped.
         app.submit(new SwitchTask2(app, task, 12)).get();
         controller.pendingLeave = null;
         controller.loadService();
         controller.verifyInvite(meeting);
         controller.disconnect();
         // The meeting id was captured before the leave ran, so the reopen targets the same
         // meeting even if the controller's field changes meanwhile.
         controller.reopen(meetingId);
         return Unit.INSTANCE;
      }
      Log.warn("Check failed.");
      return null;
   }

   /**
    * Mode 24: returns Boolean true only when the task in first yields true, a relay plan exists,
    * its second element allows key x, and the session lease is active.
    */
   private final Object isRosterMember() {
      Task task = (Task) this.first;
      RecoveryCoordinator registry = (RecoveryCoordinator) this.third;
      String x = (String) this.second;
      RelayAccountRuntimeLease session = (RelayAccountRuntimeLease) this.fourth;
      boolean allowed;
      if ((Boolean) task.invoke()) {
         DualHolder plan = registry.relayPlan;
         if (plan != null) {
            boolean known = ((Basis) plan.second).isAllowedKey(x);
            allowed = true;
            if (!known || !session.isActive()) {
               allowed = false;
            }
         } else {
            allowed = false;
         }
      } else {
         allowed = false;
      }
      return allowed;
   }

   /**
    * Mode 25: builds a screen binding scoped to the meeting screen from the host, model, task and
    * event sink.
    */
   private final Object bindScreen() {
      ScreenHost host = (ScreenHost) first;
      ScreenModel model = (ScreenModel) second;
      Task task = (Task) third;
      ScreenEvents events = (ScreenEvents) fourth;
      return new ScreenBinding(host, model, ScreenScope.MEETING, task, events);
   }

   /**
    * Mode 26: delegates to the shared-note client's encryptRequest with the custody record, the
    * custody reference and the lease. The constant arguments are passed through as they stand.
    */
   private final Object startCall() {
      DraraNexSharedNoteClient core = (DraraNexSharedNoteClient) this.first;
      CustodyRecord action = (CustodyRecord) this.second;
      NoteCustody ref = (NoteCustody) this.third;
      NoteLease reference = (NoteLease) this.fourth;
      return DraraNexSharedNoteClient.encryptRequest(core, 2, action, ref, reference, null, null, 48);
   }

   /**
    * Mode 27: checks that the live contact list still maps each contact path to the same key as
    * the expected map. The given key must also be either absent from that map or in the confirmed
    * set.
    */
   private final Object rosterMatches() {
      AppSession session = (AppSession) this.first;
      Map expected = (LinkedHashMap) this.third;
      String key = (String) this.second;
      Set confirmed = (Set) this.fourth;
      boolean matches = false;
      if (session.isRunning()) {
         ArrayList participants = session.knownContacts.snapshot();
         // The map starts with room for at least 16 entries, and more when mapCapacity suggests a
         // larger size for the contact list.
         int capacity = kotlin.collections.MapsKt.mapCapacity(CollectionUtil.sizeHint(participants));
         Map currentKeys = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
         int size = participants.size();
         int index = 0;
         while (index < size) {
            Object element = participants.get(index);
            index++;
            SocialKnownContact entry = (SocialKnownContact) element;
            currentKeys.put(ProtocolCodec.pathOf(entry), session.keyFor(entry));
         }
         // LinkedHashMap equality ignores order, so only the key and value pairs count. For
         // example, with expected {a: k1}, key "a" and an empty confirmed set, the result is false
         // even when the maps match.
         if (currentKeys.equals(expected) && (!expected.containsKey(key) || confirmed.contains(key))) {
            matches = true;
         }
      }
      return matches;
   }

   /**
    * Mode 28: true only if the peer has a connection, the session's live table belongs to the
    * contact's service id and is open, and the slot stored for keys.id holds that same table and
    * connection object.
    */
   private final Object isCurrentConnection() {
      PeerConnection peer = (PeerConnection) this.first;
      AppSession session = (AppSession) this.second;
      SocialKnownContact contact = (SocialKnownContact) this.third;
      Key5 keys = (Key5) this.fourth;
      ConnectionRef connection = peer.connection;
      boolean current = false;
      if (connection != null) {
         LiveTableHandle table = session.liveTable;
         if (table != null && Objects2.areEqual(table.backend.relayOwner, contact.serviceId) && table.isOpen()) {
            ConnectionSlot slot = (ConnectionSlot) session.slotsByKey.get(keys.id);
            // The slot is compared by identity, not equals, so a slot rebuilt with equal but
            // different objects does not count as current.
            if (slot != null && slot.table == table && slot.connection == connection) {
               current = true;
            }
         }
      }
      return current;
   }

   /**
    * Dispatches on mode. Each case or helper returns a value for its caller, Unit or null.
    */
   @Override
   public final Object invoke() {
      try {
         switch (mode) {
            // Mode 0: renames a contact alias inside the recovery-kit record. It must run while
            // the store is locked, as mode 13 does.
            case 0: {
               ProtocolErrorCode notFound = ProtocolErrorCode.NOT_FOUND;
               ProtocolErrorCode blocked = ProtocolErrorCode.BLOCKED;
               RecoveryKitStore store = (RecoveryKitStore) first;
               String from = (String) second;
               String to = (String) third;
               VaultCallback callback = (VaultCallback) fourth;
               AccountRecord current = store.record;
               // A record counts only when its status is COMPLETE and its kit id is not empty.
               // Otherwise the rename reports KIT_REQUIRED.
               if (current != null && (!Objects2.areEqual(current.status, "COMPLETE") || current.kitId.length() <= 0)) {
                  current = null;
               }
               if (current == null) {
                  Log.reportError(ProtocolErrorCode.KIT_REQUIRED);
                  return null;
               }
               if (Objects2.areEqual(from, to)) {
                  Log.reportError(ProtocolErrorCode.INVALID_INPUT);
                  return null;
               }
               // Both contacts must exist, and the target must not be pinned. Renaming a to a is
               // rejected earlier as INVALID_INPUT.
               AccountContactPin source = RecoveryKitStore.findContactLocked(store, from);
               if (source == null) {
                  Log.reportError(notFound);
                  return null;
               }
               AccountContactPin target = RecoveryKitStore.findContactLocked(store, to);
               if (target == null) {
                  Log.reportError(notFound);
                  return null;
               }
               if (target.pinned) {
                  Log.reportError(blocked);
                  return null;
               }
               Map aliases = PayloadCodec.decodeStringMap(current.aliases);
               if (source.pinned) {
                  // A pinned contact may only be "renamed" to the alias it already has.
                  if (Objects2.areEqual(aliases.get(from), to)) {
                     return store.getStatus(null);
                  }
                  Log.reportError(blocked);
                  return null;
               }
               // updateContact marks the source as REPLACED and returns the new pins bytes and
               // removed bytes, which are written into the committed record.
               ValuePair deleted = RecoveryKitStore.updateContact(current, source, OriginKind.REPLACED);
               byte[] pins = (byte[]) deleted.first;
               byte[] removed = (byte[]) deleted.second;
               Map renamed;
               // An empty alias map becomes an immutable singleton. Otherwise a LinkedHashMap copy
               // keeps the insertion order, and an existing entry for from keeps its place while
               // its value is replaced.
               if (aliases.isEmpty()) {
                  renamed = Collections.singletonMap(from, to);
               } else {
                  AbstractMap copy = new LinkedHashMap<>(aliases);
                  copy.put(from, to);
                  renamed = copy;
               }
               byte[] encodedAliases = PayloadCodec.encodeStringMap(renamed);
               // The callback runs after all checks pass and before the new state is committed.
               callback.run();
               // copyWith swaps in the new pins, removed bytes and aliases and sets one field to
               // an empty array. The trailing mask tells it which other fields to keep from
               // current.
               store.commitState(AccountRecord.copyWith(current, null, pins, null, null, null, null, removed, null, null,
                     null, encodedAliases, null, new byte[0], 14203), null);
               return store.getStatus(null);
            }
            case 1: {
               // Mode 1: creates the account from a kit and a passphrase. It runs only when there
               // is no record or the record is ABANDONED; otherwise it reports ALREADY_EXISTS and
               // returns null.
               RecoveryKitStore store = (RecoveryKitStore) first;
               String name = (String) second;
               byte[] kit = (byte[]) third;
               char[] passphrase = (char[]) fourth;
               Object result = null;
               AccountRecord current = store.record;
               if (current != null && !Objects2.areEqual(current.status, "ABANDONED")) {
                  Log.reportError(ProtocolErrorCode.ALREADY_EXISTS);
               } else {
                  PayloadCodec.validateName(name);
                  // Works on a copy of the kit secret, which is zeroed in finally. The caller's
                  // kit array is not wiped here.
                  byte[] seed = RecoveryKitStore.copySecret(kit);
                  try {
                     store.withPassphrase(passphrase, new CapturedAction((Object) store, (Object) seed, (Object) name, 0));
                     result = store.getStatus(null);
                  } finally {
                     Arrays.fill(seed, 0, seed.length, (byte) 0);
                  }
               }
               return result;
            }
            case 2: {
               // Mode 2: uploads data to the backup target under the config key's id and returns
               // the upload result.
               BackupClient client = (BackupClient) first;
               BackupTarget target = (BackupTarget) second;
               BackupConfig config = (BackupConfig) third;
               byte[] data = (byte[]) fourth;
               return client.upload(target, config.key.id, data);
            }
            case 3: {
               // Mode 3: creates a call id for a remote peer and builds the envelope channel for
               // it. The id goes into callIdRef and its 16 bytes into callBytesRef for later use.
               Dispatcher call = (Dispatcher) first;
               String peerId = (String) second;
               Slot callIdRef = (Slot) third;
               Slot callBytesRef = (Slot) fourth;
               call.ensureOpen();
               Map peers = call.membersById;
               // The peer must differ from the local id and be a current member. Otherwise the
               // requirement fails before any id is created.
               if (!Objects2.areEqual(peerId, call.localId) && peers.containsKey(peerId)) {
                  UUID uuid = UUID.randomUUID();
                  callIdRef.value = uuid;
                  // ByteBuffer defaults to big-endian, so the call bytes are the UUID's most
                  // significant 8 bytes followed by its least significant 8 bytes.
                  ByteBuffer buffer = ByteBuffer.allocate(16);
                  Object mostSignificant = callIdRef.value;
                  if (mostSignificant == null) {
                     Objects2.throwUninitialized("callId");
                     throw null;
                  }
                  ByteBuffer withHigh = buffer.putLong(((UUID) mostSignificant).getMostSignificantBits());
                  Object leastSignificant = callIdRef.value;
                  if (leastSignificant == null) {
                     Objects2.throwUninitialized("callId");
                     throw null;
                  }
                  ValuePair[] fields = new ValuePair[4];
                  byte[] callBytes = withHigh.putLong(((UUID) leastSignificant).getLeastSignificantBits()).array();
                  callBytesRef.value = callBytes;
                  // The context map holds a fixed domain label, the roster digest, the epoch bytes
                  // and the call id. Any session version other than LEGACY_V1 adds its name as
                  // timing, which changes the digest.
                  fields[0] = new ValuePair("domain", new TextValue("CERCHIA-LIVE-CALL-CONTEXT/1"));
                  fields[1] = new ValuePair("roster", new CborByteString(call.rosterDigest()));
                  fields[2] = new ValuePair("epoch", new CborByteString(call.epochBytes()));
                  fields[3] = new ValuePair("call", new CborByteString(callBytes));
                  ArrayList list = ListUtils.arrayListOf(fields);
                  SessionVersion timing = call.mode;
                  if (timing != SessionVersion.LEGACY_V1) {
                     list.add(new ValuePair("timing", new TextValue(timing.name())));
                  }
                  ValuePair[] entries = (ValuePair[]) list.toArray(new ValuePair[0]);
                  byte[] encoded = TableProtocol.encodeCbor(RelationProtocol.fromPairs(Arrays.copyOf(entries, entries.length)),
                        CborOptions.DEFAULT);
                  // The channel is keyed by the SHA-256 of the CBOR-encoded context. The encoding
                  // and the digest are zeroed once the channel is built.
                  byte[] digest = MessageDigest.getInstance("SHA-256").digest(encoded);
                  CerchiaLiveEnvelope channel;
                  try {
                     channel = new CerchiaLiveEnvelope(call.config, (IdentityRecord) kotlin.collections.MapsKt.getValue(peers, peerId), digest);
                  } finally {
                     Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                     Arrays.fill(digest, 0, digest.length, (byte) 0);
                  }
                  return channel;
               }
               Requirements.fail("Failed requirement.");
               return null;
            }
            case 4: {
               // Mode 4: opens one incoming envelope frame. The frame's first 16 bytes must equal
               // the expected nonce in nonceRef, and the rest is authenticated and decrypted under
               // the channel's monitor.
               Dispatcher call = (Dispatcher) first;
               byte[] frame = (byte[]) second;
               Slot nonceRef = (Slot) third;
               CerchiaLiveEnvelope channel = (CerchiaLiveEnvelope) fourth;
               if (call.running.get()) {
                  int length = frame.length;
                  // A frame of 186 to 307385 bytes is accepted. Frames outside that range, a
                  // stopped call or a nonce mismatch all reach the failed-requirement path.
                  if (186 <= length && length < 307386) {
                     byte[] prefix = Bytes.slice(frame, 0, 16);
                     Object expectedNonce = nonceRef.value;
                     if (expectedNonce == null) {
                        Objects2.throwUninitialized("nonce");
                        throw null;
                     }
                     if (Arrays.equals(prefix, (byte[]) expectedNonce)) {
                        byte[] body = Bytes.slice(frame, 16, frame.length);
                        synchronized (channel) {
                           ConnectionState2 closedError = ConnectionState2.CLOSED;
                           if (channel.closed) {
                              throw new EnvelopeRejectedException(closedError);
                           }
                           IdentityRecord remoteKey = channel.remoteKey;
                           if (remoteKey == null) {
                              throw new EnvelopeRejectedException(closedError);
                           }
                           int bodyLength = body.length;
                           // The body is the frame minus its 16-byte nonce prefix, so the outer
                           // range 186 to 307385 maps to 170 to 307369 here.
                           if (170 > bodyLength || bodyLength >= 307370) {
                              throw new EnvelopeRejectedException(ConnectionState2.LIMIT);
                           }
                           // recvCounter is checked against the largest 32-bit unsigned value
                           // because the sequence field in the header is 4 bytes.
                           if (channel.recvCounter > 4294967295L) {
                              throw new EnvelopeRejectedException(ConnectionState2.SEQUENCE);
                           }
                           byte[] copy = Arrays.copyOf(body, body.length);
                           byte[] header = null;
                           byte[] aad = null;
                           byte[] nonce = null;
                           byte[] ciphertext = null;
                           byte[] plaintext = null;
                           boolean opened = false;
                           try {
                              // Header: magic, call context, two peer keys, sender role,
                              // sequence number, plaintext length and the AEAD nonce.
                              header = Bytes.slice(copy, 0, 153);
                              if (!KotlinSupport.matchesAt(0, header, CerchiaLiveEnvelope.SUITE_PREFIX)) {
                                 throw new EnvelopeRejectedException(ConnectionState2.INVALID);
                              }
                              if (!KotlinSupport.matchesAt(16, header, channel.secret)) {
                                 throw new EnvelopeRejectedException(ConnectionState2.CONTEXT);
                              }
                              if (!KotlinSupport.matchesAt(48, header, channel.remoteKey.personId.toBytes())
                                    || !KotlinSupport.matchesAt(80, header, channel.remotePublic)) {
                                 throw new EnvelopeRejectedException(ConnectionState2.PEER);
                              }
                              // The sender role byte must be the opposite of the local role. A
                              // channel with role 0 accepts only 1, and role 1 accepts only 0.
                              if (header[112] != (byte) (1 - channel.role)) {
                                 throw new EnvelopeRejectedException(ConnectionState2.PEER);
                              }
                              ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
                              // The sequence field must equal recvCounter exactly. A replayed or
                              // reordered frame fails with SEQUENCE, because the counter moves
                              // only after a successful open.
                              if ((buffer.getInt(113) & 0xffffffffL) != channel.recvCounter) {
                                 throw new EnvelopeRejectedException(ConnectionState2.SEQUENCE);
                              }
                              // The declared plaintext length must be 1 to 307200, and the body
                              // must be 169 + length bytes, so the ciphertext after the 153-byte
                              // header is 16 bytes longer than the plaintext. For example, a
                              // length of 1 gives a 170-byte body, the smallest allowed.
                              long plaintextLength = buffer.getInt(117) & 0xffffffffL;
                              if (1L > plaintextLength || plaintextLength >= 307201L
                                    || copy.length != 169L + plaintextLength) {
                                 throw new EnvelopeRejectedException(ConnectionState2.LIMIT);
                              }
                              byte[] label = CerchiaLiveEnvelope.INFO_LABEL;
                              // The additional data is the info label followed by the first 121
                              // header bytes, everything before the nonce. The nonce is header
                              // bytes 121 to 152.
                              aad = new byte[label.length + 121];
                              Bytes.copyAll(0, 14, label, aad);
                              Bytes.copyInto(label.length, 0, 121, header, aad);
                              nonce = Bytes.slice(header, 121, 153);
                              ciphertext = Bytes.slice(copy, 153, copy.length);
                              Sealing sealing = new Sealing();
                              FixedKey32 peerKey = KotlinSupport.publicKeyOf(remoteKey);
                              FixedKey32 ownKey = KotlinSupport.keyBytesOf(channel.localKey);
                              plaintext = ((HpkeContext) sealing.receiver((byte) 2,
                                    sealing.kem.decapsulate(ownKey, peerKey, nonce), aad).aead)
                                    .open(ciphertext.length, false, header, ciphertext);
                              if (plaintext.length != plaintextLength) {
                                 throw new EnvelopeRejectedException(ConnectionState2.AUTHENTICATION);
                              }
                              // The counter advances only after the plaintext length matches the
                              // declared value, so a failed frame does not use up a sequence
                              // number.
                              channel.recvCounter += 1L;
                              opened = true;
                           } catch (ChannelException e) {
                              throw e;
                           } catch (Exception e) {
                              throw new EnvelopeRejectedException(ConnectionState2.AUTHENTICATION);
                           } finally {
                              // All working buffers are zeroed. The plaintext is kept only when
                              // the open succeeded, because it is the value returned.
                              Arrays.fill(copy, 0, copy.length, (byte) 0);
                              if (header != null) {
                                 Arrays.fill(header, 0, header.length, (byte) 0);
                              }
                              if (aad != null) {
                                 Arrays.fill(aad, 0, aad.length, (byte) 0);
                              }
                              if (nonce != null) {
                                 Arrays.fill(nonce, 0, nonce.length, (byte) 0);
                              }
                              if (ciphertext != null) {
                                 Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                              }
                              if (!opened && plaintext != null) {
                                 Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                              }
                           }
                           return plaintext;
                        }
                     }
                     Requirements.fail("Failed requirement.");
                     return null;
                  }
               }
               Requirements.fail("Failed requirement.");
               return null;
            }
            case 5: {
               // Mode 5: applies a roster update while the call is open and active, and returns
               // Boolean true only if applying it and checking the pending roster both succeed.
               LiveCall call = (LiveCall) first;
               RosterSync sync = (RosterSync) second;
               RosterView roster = (RosterView) third;
               Slot pendingRoster = (Slot) fourth;
               boolean applied = true;
               if (call.open.get() && ((CallStatus) call.status.get()).active) {
                  Object outcome;
                  try {
                     sync.apply(roster);
                     RosterView pending = (RosterView) pendingRoster.value;
                     // A pending roster that the call will not accept counts as failure. Any
                     // exception from apply or this check becomes false instead of propagating.
                     if (pending != null && !call.acceptsRoster(pending)) {
                        throw new IllegalArgumentException("Failed requirement.");
                     }
                     outcome = Boolean.TRUE;
                  } catch (Throwable e) {
                     outcome = new Failure(e);
                  }
                  if (!(Boolean) (outcome instanceof Failure ? Boolean.FALSE : outcome)) {
                     applied = false;
                  }
               } else {
                  applied = false;
               }
               return applied;
            }
            case 6: {
               // Mode 6: runs the action with guard installed as the thread's current guard, and
               // registers a reference to the guard's allowed() check on the call.
               LiveCall call = (LiveCall) first;
               CallGuard guard = (CallGuard) second;
               GuardedAction action = (GuardedAction) third;
               CallGuard previous = (CallGuard) fourth;
               ((List) call.guards.get()).add(new GuardReference(0, guard, CallGuard.class, "allowed", "allowed()Z", 4));
               ThreadLocal currentGuard = call.currentGuard;
               currentGuard.set(guard);
               Unit result;
               try {
                  action.run();
                  result = Unit.INSTANCE;
                  // finish() is skipped if the action throws. The thread-local is restored in
                  // every case: the previous guard is put back for nested use, or the value is
                  // removed when there was none.
                  guard.finish();
               } finally {
                  if (previous == null) {
                     currentGuard.remove();
                  } else {
                     currentGuard.set(previous);
                  }
               }
               return result;
            }
            case 7: {
               // Mode 7: true only if the call is running, the tracker is active, the tracker is
               // still the same object registered for key, and the condition holds. The && chain
               // stops at the first false.
               Dispatcher call = (Dispatcher) first;
               PeerEntry tracker = (PeerEntry) third;
               String key = (String) second;
               SharedSecret condition = (SharedSecret) fourth;
               return call.running.get() && tracker.active.get() && call.peerStates.get(key) == tracker
                     && ((Boolean) condition.identity.invoke()).booleanValue();
            }
            case 8: {
               // Mode 8: checks whether a member's state is current. A null member is current
               // whenever the session is not closed.
               ShareSession sync = (ShareSession) first;
               String member = (String) second;
               String rosterId = (String) third;
               Long version = (Long) fourth;
               boolean current = true;
               if (!sync.closed) {
                  if (member != null) {
                     // A non-null member needs a matching roster id, an active session, a counter
                     // entry, and a version equal to that counter. For example, a counter of 5
                     // with version 4 or null gives false.
                     if (Objects2.areEqual(sync.session, rosterId) && sync.isActive() && sync.counters.containsKey(member)) {
                        long memberVersion = sync.counterFor(member);
                        if (version == null || memberVersion != version.longValue()) {
                           current = false;
                        }
                     } else {
                        current = false;
                     }
                  }
               } else {
                  current = false;
               }
               return current;
            }
            case 9: {
               // Mode 9: conjunction of the check task, the condition, an active route and an
               // active media session, evaluated left to right with short-circuit.
               Task check = (Task) first;
               SharedSecret condition = (SharedSecret) second;
               PendingRoute link = (PendingRoute) third;
               ManagedSession media = (ManagedSession) fourth;
               return ((Boolean) check.invoke()).booleanValue() && ((Boolean) condition.identity.invoke()).booleanValue()
                     && link.isActive() && media.isActive();
            }
            case 10: {
               // Mode 10: conjunction of the check task, the condition, an open deadline window
               // and an active route, evaluated left to right with short-circuit.
               Task check = (Task) first;
               SharedSecret condition = (SharedSecret) second;
               LocalDeadlineWindow guard = (LocalDeadlineWindow) third;
               PendingRoute link = (PendingRoute) fourth;
               return ((Boolean) check.invoke()).booleanValue() && ((Boolean) condition.identity.invoke()).booleanValue()
                     && guard.isOpen() && link.isActive();
            }
            case 11: {
               // Mode 11: ready when the pool is open and both checks pass, unless the slot holds
               // a guard that currently disallows. An empty slot does not block.
               GatePool pool = (GatePool) first;
               SharedSecret condition = (SharedSecret) second;
               StateCheck check = (StateCheck) third;
               GuardSlot slot = (GuardSlot) fourth;
               boolean ready = true;
               if (pool.isOpen() && (Boolean) condition.identity.invoke() && (Boolean) check.invoke()) {
                  CallGuard guard = slot.guard;
                  if (guard != null && !guard.allowed()) {
                     ready = false;
                  }
               } else {
                  ready = false;
               }
               return ready;
            }
            case 12:
               return releaseTicket();
            case 13: {
               // Mode 13: renames an alias from one contact to another by running mode 0 under the
               // store's monitor, with a VaultCallback mode 1 as the hook run before commit.
               SecureVault vault = (SecureVault) first;
               String from = (String) second;
               String to = (String) third;
               AccountLiveLease listener = (AccountLiveLease) fourth;
               RecoveryKitStore store = vault.store;
               VaultCallback callback = new VaultCallback(vault, listener, 1);
               AccountSnapshot status;
               synchronized (store) {
                  DispatchedTask task = new DispatchedTask((Object) store, (Object) from, (Object) to, (Object) callback, 0);
                  status = (AccountSnapshot) store.runLocked(null, task);
               }
               return status;
            }
            case 14:
               return restoreKit();
            case 15:
               return submitCall();
            case 16:
               return createKit();
            case 17:
               return resumeMeeting();
            case 18:
               return sealInvite();
            case 19:
               return runSessionTask();
            case 20:
               return retireAttempts();
            case 21:
               return openSession();
            case 22:
               return requeueAttempt();
            case 23:
               return leaveMeeting();
            case 24:
               return isRosterMember();
            case 25:
               return bindScreen();
            case 26:
               return startCall();
            case 27:
               return rosterMatches();
            case 28:
               return isCurrentConnection();
            default: {
               // Default branch, for any mode outside 0 to 28: finishes setting up a newly
               // connected peer, through either a plain attach or a guarded handoff.
               PeerConnection peer = (PeerConnection) first;
               AppSession session = (AppSession) second;
               Key5 handoff = (Key5) third;
               SocialKnownContact contact = (SocialKnownContact) fourth;
               // An inactive peer is left untouched and still yields Unit.
               if (peer.isActive()) {
                  ConnectionRef connection = peer.connection;
                  if (connection == null) {
                     Log.warn("Required value was null.");
                     return null;
                  }
                  // The open time is copied from the connection before any notification or
                  // transport work.
                  peer.openedAt = connection.openedAt();
                  try {
                     ContactNotifier notifier = session.contactNotifier;
                     if (notifier != null) {
                        notifier.onConnected(contact.accountId, contact.displayName);
                     }
                  } catch (Throwable e) {
                     // A failing notification must not abort the connection setup.
                  }
                  // Without a handoff, pending work is flushed and the peer attached directly.
                  // With one, the handoff runs through the transport gate when both exist.
                  if (handoff == null) {
                     session.flushPending();
                     session.attach(peer);
                  } else {
                     session.refreshState();
                     TransportLink transport = session.transport;
                     if (transport != null) {
                        TransportGate gate = transport.gate;
                        if (gate != null) {
                           ConnectionRef current = peer.connection;
                           if (current == null) {
                              Log.warn("Required value was null.");
                              return null;
                           }
                           if ((Boolean) gate.runGuarded(new GateCall(current, gate, handoff, 5))) {
                              session.flushPending();
                              // The generation is sampled before refreshState and compared after.
                              // The peer keeps it only if the session stayed connected, is not
                              // closing, and the generation did not move; otherwise it gets -1.
                              long generation = session.generation.get();
                              session.refreshState();
                              peer.generation = !session.connected.get() || session.closing.get()
                                    || generation != session.generation.get() ? -1L : generation;
                           }
                        }
                     }
                  }
                  String lastError = session.lastError;
                  // Because && binds tighter than ||, the error is cleared when it starts with
                  // CONTROL_ or equals the transport-lost code. Other errors stay.
                  if (lastError != null && lastError.startsWith("CONTROL_")
                        || Objects2.areEqual(session.lastError, "CONTACT_OFFLINE_OR_TRANSPORT_LOST")) {
                     session.lastError = null;
                  }
                  LiveTableHandle table = session.liveTable;
                  if (table != null) {
                     TableTransport tableTransport = table.transport;
                     RelayTransport relay = null;
                     // The relay is resumed only when the live table's transport is a
                     // RelayTransport. Other transports are left alone.
                     if (tableTransport instanceof RelayTransport) {
                        relay = (RelayTransport) tableTransport;
                     }
                     if (relay != null) {
                        session.resumeRelay(table, relay);
                     }
                  }
                  // Publishes once the peer is set up, after the error cleanup and relay resume.
                  session.publish();
               }
               return Unit.INSTANCE;
            }
         }
      } catch (Throwable e) {
         // Rethrows the same throwable object. RuntimeExceptions and Errors keep their type, and
         // checked exceptions get past the lack of throws on invoke().
         throw sneakyThrow(e);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      // The cast is unchecked because of type erasure, so no cast happens at run time. The return
      // type lets callers write throw sneakyThrow(e), which the compiler treats as ending the
      // path.
      throw (E) thrown;
   }
}
