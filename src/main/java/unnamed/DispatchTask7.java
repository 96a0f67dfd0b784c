/*
 * Runs one of thirteen numbered kinds of deferred work, or a default branch for any other kind,
 * each with up to five untyped arguments. The constructors fix the kind and the five slots once,
 * and invoke switches on the kind and casts each slot back to the type that branch expects. Some
 * branches are guards that return a Boolean telling whether a table, session or note lease is
 * still current. Others perform an action: importing a recovery document, resuming a meeting,
 * computing a closeable flag, publishing media, dismissing a dialog, or building a signed relay
 * membership proof. The default branch verifies a relay owner claim. Any Throwable raised in a
 * branch leaves invoke unchanged through rethrow.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * Instances are immutable: the five slots are written only by the constructors and read only by
 * invoke. A slot's meaning depends entirely on kind, so an instance built with arguments in the
 * wrong order for its kind fails with a ClassCastException at that branch's casts.
 */
public final class DispatchTask7 implements Task {
   /**
    * Selects the branch in invoke. Values 0 to 12 have their own case, and any other value,
    * including a negative one, runs the default owner-claim verification.
    */
   public final int kind;
   /**
    * The per-branch casts in invoke are the only place the types of first through fifth are fixed,
    * so a new kind must agree on slot order with whichever constructor builds it.
    */
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final Object fifth;

   /**
    * Builds a kind-10 media publish task. The stored order (condition, table, audience, payload,
    * content) is exactly what case 10 casts first through fifth back to.
    */
   public DispatchTask7(Task condition, TableController controller, LiveTableHandle table, TavoloObjectAudience audience, MediaPayload payload, byte[] content) {
      this.kind = 10;
      this.first = condition;
      this.second = table;
      this.third = audience;
      this.fourth = payload;
      this.fifth = content;
   }

   /**
    * Returns a Boolean from the guard branches (0, 5, 8), UnitType.a from the side-effect
    * branches, and the branch's own result elsewhere, such as the snapshot in case 1 or the proof
    * bytes in case 12.
    */
   @Override
   public final Object invoke() {
      // Every Throwable is caught only so rethrow can pass it on as it is. Checked exceptions,
      // such as those from the Future.get calls in cases 1 and 2, therefore leave invoke without
      // being wrapped, even though invoke declares none.
      try {
         switch(this.kind) {
            case 0: {
               PairCoordinator coordinator = (PairCoordinator)this.first;
               StreamState streamState = (StreamState)this.second;
               Key5 key = (Key5)this.third;
               RelayNotifyClient notifyClient = (RelayNotifyClient)this.fourth;
               OwnerRef owner = (OwnerRef)this.fifth;
               // True only when all five conditions hold: the coordinator is running, the stream
               // is not closed, this exact stream is still registered under key, the notify client
               // is still the current session, and isOfferValid accepts owner. The == checks
               // compare identity, so a replacement stream or session counts as stale even if its
               // contents are equal.
               return coordinator.running
                  && !streamState.closed.get()
                  && coordinator.activeSessions.get(key) == streamState
                  && coordinator.currentSession == notifyClient
                  && coordinator.isOfferValid(owner);
            }
            case 1: {
               RecoveryDocumentManager manager = (RecoveryDocumentManager)this.first;
               ReceiptHeader header = (ReceiptHeader)this.second;
               Uri uri = (Uri)this.third;
               byte[] content = (byte[])this.fourth;
               BinaryOperation operation = (BinaryOperation)this.fifth;
               // The previous sender is captured before any update. After the new document is
               // stored, its persisted URI grant can then be released if the location changed.
               ReceiptHeader previousSender = manager.state.state.sender;
               RecoveryStateUpdater updater = manager.state;
               // getClass() serves only as a null check: it throws NullPointerException if updater
               // is null, before any state is touched. The same applies to uri and content at 83
               // and 84.
               updater.getClass();
               // The checkpoint is built once, run immediately, and run again before the state
               // update, after the snapshot task and after the name query. Its check is therefore
               // repeated between every stage of the import.
               ActionTask checkpoint = new ActionTask(manager, header, 14);
               checkpoint.run();
               RecoveryDocumentWrite write = new RecoveryDocumentWrite((String)updater.stateSupplier.invoke(), header);
               RecoveryDocumentReceipt current = updater.state;
               boolean matchesCurrent;
               // If the current receipt is not complete, the flag is true only when the new
               // header's location equals the current sender's location. A null sender compares
               // against null, which String.equals treats as false. A complete receipt always
               // yields true.
               if (!updater.state.complete) {
                  String documentUri = header.location;
                  ReceiptHeader currentSender = updater.state.sender;
                  matchesCurrent = documentUri.equals(currentSender != null ? currentSender.location : null);
               } else {
                  matchesCurrent = true;
               }

               // The updated receipt is published to the transport before it replaces
               // updater.state, and only then is a refresh scheduled. Listeners and local state
               // therefore see the same object.
               RecoveryDocumentReceipt updated = RecoveryDocumentReceipt.copy(current, matchesCurrent, write, 3);
               updater.transport.publish(updated);
               updater.state = updated;
               manager.scheduleRefresh();
               ThreadPoolExecutor executor = PoolHelper.executor;
               DraraNexApplication app = manager.app;
               uri.getClass();
               content.getClass();
               int length = content.length;
               AccountSnapshot snapshot;
               // Content is accepted only if it holds 1 to 4194304 bytes and the URI passes the
               // "content" scheme check. An empty array, or one of 4194305 bytes, fails the
               // requirement.
               if (1 <= length && length < 4194305 && KotlinIntrinsics.k(uri.getScheme(), "content")) {
                  // A private copy is handed to both the media store and the callback dispatcher,
                  // so the bytes they read are separate from the caller's array.
                  byte[] contentCopy = Arrays.copyOf(content, content.length);
                  byte[] documentBytes = PoolHelper.readDocument(new AuditingMediaStore(contentCopy, 5), new CallbackDispatcher(app, uri, contentCopy, 0));
                  // documentBytes is zero-filled in the finally block whether the snapshot, name
                  // query or final task succeeds or throws, so the decoded document does not stay
                  // in memory.
                  try {
                     checkpoint.run();
                     updater.applyUpdate(write);
                     // Future.get blocks this thread until the submitted task finishes. Its
                     // failure surfaces here as an ExecutionException, which escapes through
                     // rethrow.
                     snapshot = (AccountSnapshot)manager.app.submitTask(new CapturedAction(manager, header, operation, documentBytes)).get();
                     checkpoint.run();
                     Object displayName;
                     // A failing display-name query is wrapped rather than thrown. At 103 it
                     // becomes a null name, so a missing name does not abort an import that has
                     // already been written.
                     try {
                        ThreadPoolExecutor poolExecutor = PoolHelper.executor;
                        displayName = PoolHelper.queryDisplayName(manager.app, uri);
                     } catch (Throwable e) {
                        displayName = new ResultFailureValue(e);
                     }

                     String name = (String)(displayName instanceof ResultFailureValue ? null : displayName);
                     checkpoint.run();
                     manager.app.submitTask(new SwitchLambda(manager, header, write, name, 1)).get();
                  } finally {
                     Arrays.fill(documentBytes, 0, documentBytes.length, (byte)0);
                  }

                  // inFlightReceipt is cleared only after both submitted tasks complete. Any
                  // exception earlier in the block leaves it set.
                  manager.inFlightReceipt = null;
                  // The old grant is released only when there was a previous sender and its
                  // location differs from the new header's location. Mode 3 combines the read and
                  // write URI grant flags. Re-importing to the same location keeps the grant.
                  if (previousSender != null && !previousSender.location.equals(header.location)) {
                     try {
                        manager.app.getContentResolver().releasePersistableUriPermission(Uri.parse(previousSender.location), 3);
                     } catch (Throwable e) {
                        // the old grant may already be gone
                     }
                  }
               } else {
                  // The null assignment is reached only if requireFailed returns. The branch's
                  // result is then null.
                  ErrorReporter.requireFailed("Failed requirement.");
                  snapshot = null;
               }

               return snapshot;
            }
            case 2: {
               PersonaConnection connection = (PersonaConnection)this.first;
               ExpiringEntry entry = (ExpiringEntry)this.second;
               MeetingResumeSelection selection = (MeetingResumeSelection)this.third;
               RelayOption relay = (RelayOption)this.fourth;
               Challenge2 challenge = (Challenge2)this.fifth;
               UnitType done = UnitType.a;
               // The branch proceeds only while entry is still current in resultHolder and the
               // selection's meetingId passes the check against the relay id. Otherwise it ends in
               // throwDefaultError at 279.
               if (connection.resultHolder.isCurrent(entry) && KotlinIntrinsics.k(selection.meetingId, relay.relayId)) {
                  connection.loadService();
                  // Authorization and invite verification run before resultHolder.complete(entry).
                  // If complete returns false, the branch skips all session changes and throws the
                  // default error at 277.
                  RelayOption authorized = connection.resolveAuthorized(challenge, relay);
                  connection.verifyInvite(challenge);
                  if (connection.resultHolder.complete(entry)) {
                     // A blocked selection tears down any session and shows the blocked-link
                     // message with the flag set. No new session is opened, whatever invite or
                     // relay was supplied.
                     if (connection.dedupe.isBlocked(selection.selectionId)) {
                        connection.resetState();
                        connection.disconnect();
                        connection.updateState(
                           MeetingPage.copy$default(
                              connection.state,
                              null,
                              false,
                              null,
                              null,
                              null,
                              "Il collegamento con questa persona è bloccato su questo telefono. Un nuovo invito o un altro relay non lo riattivano.",
                              true,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              false,
                              null,
                              false,
                              false,
                              0L,
                              null,
                              null,
                              null,
                              4194207
                           )
                        );
                     } else {
                        // The resume key is copied so decoding and wiping touch only the copy. The
                        // copy is zeroed on failure at 197 and after success at 201, and a null
                        // key yields a null grant.
                        byte[] grantBytes = selection.resumeKey;
                        byte[] grantCopy;
                        if (grantBytes != null) {
                           grantCopy = Arrays.copyOf(grantBytes, grantBytes.length);
                        } else {
                           grantCopy = null;
                        }

                        RelayBootstrapGrant grant;
                        try {
                           if (grantCopy != null) {
                              CborLimits limits = BinaryReader.DEFAULT_LIMITS;
                              long now = System.currentTimeMillis();
                              // The grant is decoded at the current time. Any exception other than
                              // RelayServiceException is turned into
                              // RelayServiceException(FORMAT), so callers see one error type for a
                              // malformed grant.
                              DeferredTask2 decoder = new DeferredTask2(grantCopy, now, 2);
                              Object decoded;
                              try {
                                 decoded = decoder.invoke();
                              } catch (RelayServiceException e) {
                                 throw e;
                              } catch (Exception e) {
                                 throw new RelayServiceException(ErrorKind2.FORMAT);
                              }

                              grant = (RelayBootstrapGrant)decoded;
                           } else {
                              grant = null;
                           }
                        } catch (Throwable e) {
                           Arrays.fill(grantCopy, 0, grantCopy.length, (byte)0);
                           throw e;
                        }

                        if (grantCopy != null) {
                           Arrays.fill(grantCopy, 0, grantCopy.length, (byte)0);
                        }

                        // The old state is reset and the old connection dropped before
                        // openSession, so the new session does not inherit anything from a
                        // previous one.
                        connection.resetState();
                        connection.disconnect();
                        connection.openSession(selection.meetingId, challenge, authorized, grant);
                        SyncSession2 created;
                        try {
                           // If opening the sync session throws, the connection is disconnected
                           // before the error is rethrown, so no half-open session stays attached.
                           created = AuthorityOps.openSession(
                              connection.app,
                              connection.requireAccount(),
                              connection.requireService(),
                              selection,
                              connection.eventLog
                           );
                        } catch (Throwable e) {
                           connection.disconnect();
                           throw e;
                        }

                        connection.currentSession = created;
                        SyncSession2 session = connection.currentSession;
                        // The field is read back after assignment. If it is null, the connection
                        // is dropped and the default error is thrown.
                        if (session == null) {
                           connection.disconnect();
                           ThrowHelpers.throwDefaultError();
                           return null;
                        }

                        MeetingSnapshot snapshot = session.snapshot();
                        // The invite is refreshed only when the first snapshot already reports
                        // CONNECTED.
                        if (snapshot.state == PeerState.CONNECTED) {
                           connection.refreshInvite(selection.meetingId);
                        }

                        MeetingPage page = connection.state;
                        Iterable items = connection.state.items;
                        // Keeps every item whose selectionId differs from the resumed one, so the
                        // consumed selection drops from the list. For example, ids A, B, A with A
                        // resumed leave just B.
                        ArrayList remaining = new ArrayList<>();
                        for (Object item : items) {
                           if (!((MeetingResumeSelection)item).selectionId.equals(selection.selectionId)) {
                              remaining.add(item);
                           }
                        }

                        // The new page carries the fresh snapshot and the filtered list. The other
                        // arguments are left to copy$default.
                        connection.updateState(
                           MeetingPage.copy$default(
                              page,
                              null,
                              false,
                              snapshot,
                              null,
                              null,
                              null,
                              false,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              false,
                              null,
                              false,
                              false,
                              0L,
                              remaining,
                              null,
                              null,
                              3669979
                           )
                        );
                     }

                     // The same unit value is returned after both the blocked outcome and a
                     // successful resume.
                     return done;
                  }

                  ThrowHelpers.throwDefaultError();
               } else {
                  ThrowHelpers.throwDefaultError();
               }

               return null;
            }
            case 3: {
               DraraNexSharedNoteClient client = (DraraNexSharedNoteClient)this.first;
               CustodyRecord record = (CustodyRecord)this.second;
               SharedNoteRecipient recipient = (SharedNoteRecipient)this.third;
               NoteLease lease = (NoteLease)this.fourth;
               byte[] payload = (byte[])this.fifth;
               // Delegates entirely to the static encryptRequest, passing the recipient's key, the
               // lease and the payload together with the constants 1, null and 8 as they stand.
               return DraraNexSharedNoteClient.encryptRequest(client, 1, record, recipient.recipientKey, null, lease, payload, 8);
            }
            case 4: {
               AppSession appSession = (AppSession)this.first;
               PeerConnection peer = (PeerConnection)this.second;
               BooleanHolder result = (BooleanHolder)this.fourth;
               TunnelSession tunnel = (TunnelSession)this.fifth;
               Key5 key = (Key5)this.third;
               // The session's diagnostics are copied while its monitor is held. A missing
               // session, or a null copy, falls back to EmptyMaps.S at 309.
               ControlSession session = peer.session;
               Map diagnostics;
               if (session != null) {
                  synchronized (session) {
                     diagnostics = MapExtensions.h1(session.diagnostics);
                  }
               } else {
                  diagnostics = null;
               }

               if (diagnostics == null) {
                  diagnostics = EmptyMaps.S;
               }

               ControlSession currentSession = peer.session;
               Map driverState;
               NotifyRouter router;
               RelationCoordinator driver;
               // Coordinator details are gathered only when a session, a notify router and its
               // coordinator all exist. Otherwise driverState stays null and EmptyMaps.S is used
               // in its place at 363.
               if (currentSession != null && (router = appSession.notifyRouter) != null && (driver = router.coordinator) != null) {
                  LeaseManager controlState = driver.controlState;
                  key.getClass();
                  LinkedHashMap leases = driver.leases;
                  String keyId = key.id;
                  Lease lease = (Lease)leases.get(keyId);
                  // Each PairFields pairs a fixed label with a boolean. The lease looked up by the
                  // key's id feeds the ticket, session, expiry and quiet checks.
                  PairFields ticketCurrent = new PairFields("driverTicketCurrent", KotlinIntrinsics.k(lease != null ? lease.ticket : null, key));
                  PairFields sessionCurrent = new PairFields("driverSessionCurrent", (lease != null ? lease.session : null) == currentSession);
                  PairFields allowed = new PairFields("driverAllowed", driver.isActive(key));
                  ControlEntry journalEntry = driver.repository.getControl(keyId);
                  boolean journalEmpty;
                  Set pending;
                  // journalEmpty is true only when a control entry exists and its requirements set
                  // is non-null and empty. A missing entry counts as not empty.
                  if (journalEntry != null && (pending = journalEntry.requirements()) != null && pending.isEmpty()) {
                     journalEmpty = true;
                  } else {
                     journalEmpty = false;
                  }

                  PairFields journal = new PairFields("journalEmpty", journalEmpty);
                  PairFields generationCurrent = new PairFields("driverGenerationCurrent", KotlinIntrinsics.k(lease != null ? lease.expiry : null, controlState.getExpiry(key)));
                  PairFields plannerQuiet = new PairFields("plannerQuiet", controlState.canRenew(key));
                  boolean sessionQuiet;
                  if (lease != null) {
                     String streamId = lease.streamId;
                     // The quiet-peer check needs the lease's round and stream id, so without a
                     // lease it is false.
                     sessionQuiet = currentSession.isPendingPeer(lease.round, streamId);
                  } else {
                     sessionQuiet = false;
                  }

                  // Nine entries in a fixed order form the coordinator part of the diagnostics.
                  PairFields[] entries = new PairFields[9];
                  PairFields sessionQuietEntry = new PairFields("sessionQuiet", sessionQuiet);
                  PairFields localRetirement = new PairFields("localQuietRetirement", driver.canReuse(key, currentSession));
                  PairFields grantedRetirement = new PairFields("grantedPeerRetirement", driver.isCurrent(key, currentSession));
                  entries[0] = ticketCurrent;
                  entries[1] = sessionCurrent;
                  entries[2] = allowed;
                  entries[3] = journal;
                  entries[4] = generationCurrent;
                  entries[5] = plannerQuiet;
                  entries[6] = sessionQuietEntry;
                  entries[7] = localRetirement;
                  entries[8] = grantedRetirement;
                  driverState = MapExtensions.Y0(entries);
               } else {
                  driverState = null;
               }

               LinkedHashMap combined = MapExtensions.b1(diagnostics, driverState == null ? EmptyMaps.S : driverState);
               PairFields inventoryReady = new PairFields("recoveryInventoryReady", appSession.inventoryReady);
               PairFields inventoryClean = new PairFields("inventoryClean", !appSession.inventoryBusy.get());
               // repositoryCurrent compares the peer's stream key with the repository generation
               // by value, reading the atomic generation at this moment.
               PairFields repositoryCurrent = new PairFields("repositoryCurrent", peer.streamKey == appSession.repositoryGeneration.get());
               // peer.session is read afresh for each check instead of reusing an earlier local,
               // so each check sees the field as it is at that moment.
               ControlSession acceptSession = peer.session;
               boolean driverAccepts;
               if (acceptSession != null) {
                  NotifyRouter acceptRouter = appSession.notifyRouter;
                  Boolean accepted;
                  RelationCoordinator acceptDriver;
                  if (acceptRouter != null && (acceptDriver = acceptRouter.coordinator) != null) {
                     accepted = acceptDriver.isReusable(key, acceptSession);
                  } else {
                     accepted = null;
                  }

                  driverAccepts = KotlinIntrinsics.k(accepted, Boolean.TRUE);
               } else {
                  // With no session on the peer, driverAccepts is false without consulting the
                  // coordinator.
                  driverAccepts = false;
               }

               PairFields driverAcceptsEntry = new PairFields("driverAccepts", driverAccepts);
               ControlSession retirementSession = peer.session;
               boolean acceptsRetirement;
               if (retirementSession != null) {
                  NotifyRouter retirementRouter = appSession.notifyRouter;
                  Boolean accepted;
                  RelationCoordinator retirementDriver;
                  if (retirementRouter != null && (retirementDriver = retirementRouter.coordinator) != null) {
                     accepted = retirementDriver.isCurrent(key, retirementSession);
                  } else {
                     accepted = null;
                  }

                  acceptsRetirement = KotlinIntrinsics.k(accepted, Boolean.TRUE);
               } else {
                  acceptsRetirement = false;
               }

               PairFields[] flags = new PairFields[5];
               flags[0] = inventoryReady;
               flags[1] = inventoryClean;
               flags[2] = repositoryCurrent;
               flags[3] = driverAcceptsEntry;
               flags[4] = new PairFields("driverAcceptsGrantedRetirement", acceptsRetirement);
               MapExtensions.b1(combined, MapExtensions.Y0(flags));
               ControlSession grantedSession = peer.session;
               boolean grantedAccepted;
               if (grantedSession != null) {
                  NotifyRouter grantedRouter = appSession.notifyRouter;
                  Boolean accepted;
                  RelationCoordinator grantedDriver;
                  if (grantedRouter != null && (grantedDriver = grantedRouter.coordinator) != null) {
                     accepted = grantedDriver.isCurrent(key, grantedSession);
                  } else {
                     accepted = null;
                  }

                  grantedAccepted = KotlinIntrinsics.k(accepted, Boolean.TRUE);
               } else {
                  grantedAccepted = false;
               }

               boolean closeable;
               // closeable needs two things: the close reason passes the check against
               // "E2E_READ:RELAY_CLOSED", and there is no remote id. A granted retirement then
               // suffices on its own. Otherwise it needs the inventory to be ready and not busy,
               // the stream key to match the repository generation, and the coordinator to report
               // the key reusable for the latest session.
               if (KotlinIntrinsics.k(tunnel.closeReason, "E2E_READ:RELAY_CLOSED") && peer.remoteId == null) {
                  if (!grantedAccepted) {
                     if (!appSession.inventoryReady
                        || appSession.inventoryBusy.get()
                        || peer.streamKey != appSession.repositoryGeneration.get()) {
                        closeable = false;
                     } else {
                        ControlSession latestSession = peer.session;
                        boolean latestAccepts;
                        if (latestSession != null) {
                           NotifyRouter latestRouter = appSession.notifyRouter;
                           Boolean accepted;
                           RelationCoordinator latestDriver;
                           if (latestRouter != null && (latestDriver = latestRouter.coordinator) != null) {
                              accepted = latestDriver.isReusable(key, latestSession);
                           } else {
                              accepted = null;
                           }

                           latestAccepts = KotlinIntrinsics.k(accepted, Boolean.TRUE);
                        } else {
                           latestAccepts = false;
                        }

                        // For example, when the reason matches, remoteId is null, the retirement
                        // is not granted, the inventory is ready and idle, and the generations are
                        // equal, the result follows the isReusable answer alone.
                        if (!latestAccepts) {
                           closeable = false;
                        } else {
                           closeable = true;
                        }
                     }
                  } else {
                     closeable = true;
                  }
               } else {
                  closeable = false;
               }

               // The decision is handed back through the holder. The return value is only the unit
               // marker.
               result.flag = closeable;
               return UnitType.a;
            }
            case 5: {
               ConditionHost host = (ConditionHost)this.first;
               EncryptedBlob blob = (EncryptedBlob)this.second;
               PairHolder pair = (PairHolder)this.third;
               NoteClient client = (NoteClient)this.fourth;
               ReceivedNote note = (ReceivedNote)this.fifth;
               // The record is opened first, so it exists on both the success and the failure path
               // below.
               CustodyRecord record = host.openRecord(blob, pair);
               boolean matches;
               try {
                  // matches is true only when availability exists, is marked available, and its
                  // lease encodes to the same bytes as the note's lease. Arrays.equals compares
                  // contents, not identity.
                  NoteAvailability availability = client.getAvailability(record);
                  if (availability != null
                     && availability.available
                     && Arrays.equals(availability.lease.encoded(), ((NoteLease)note.stream.payload).encoded())) {
                     matches = true;
                  } else {
                     matches = false;
                  }
               } catch (Throwable e) {
                  // The record is passed to KotlinIntrinsics.A on both paths, together with the error when one
                  // was thrown.
                  KotlinIntrinsics.A(record, e);
                  throw e;
               }

               KotlinIntrinsics.A(record, null);
               return matches;
            }
            case 6: {
               DraraNexTavoloActivity activity = (DraraNexTavoloActivity)this.first;
               ArrayList list = (ArrayList)this.second;
               // The chooser confirmation runs with a SwitchTask2 of code 21 built around the
               // activity and list, passed as its last argument.
               DraraNexTavoloActivity.onChooserConfirm((Session3)this.third, activity, (RegexPattern)this.fourth, (RegexPattern)this.fifth, new SwitchTask2(activity, list, 21));
               return UnitType.a;
            }
            case 7:
               // Forwards the picked recipient with null as the final argument.
               DraraNexTavoloActivity.onRecipientPicked(
                  (Session3)this.first, (DraraNexTavoloActivity)this.second, (RegexPattern)this.third, (LinearLayout)this.fourth, (LinearLayout)this.fifth, null
               );
               return UnitType.a;
            case 8: {
               SessionValidator validator = (SessionValidator)this.first;
               TableController controller = (TableController)this.second;
               LiveTableHandle table = (LiveTableHandle)this.third;
               AppSession appSession = (AppSession)this.fourth;
               MediaImportTarget target = (MediaImportTarget)this.fifth;
               // The checks short-circuit in order, so the validator runs first and the table
               // checks run only if it passes. The controller's connection and the app's active
               // table must both be this exact table, which must be open and allowed for the
               // target's media kind.
               return (Boolean)validator.invoke()
                  && controller.connection == table
                  && appSession.activeTable() == table
                  && table.isOpen()
                  && TableController.isAllowedRecipient(table, target.mediaKind);
            }
            case 9: {
               TableController controller = (TableController)this.first;
               LiveTableHandle table = (LiveTableHandle)this.second;
               IdentityKeyHolder pathRef = (IdentityKeyHolder)this.third;
               MediaImportTarget target = (MediaImportTarget)this.fourth;
               DispatchTask7 onReady = (DispatchTask7)this.fifth;
               // A null path in the holder throws IllegalStateException("Required value was
               // null.") and nothing is prepared.
               Object path = pathRef.value;
               UnitType outcome;
               if (path != null) {
                  // The next task is passed along to prepareMedia as onReady.
                  controller.prepareMedia(table, (String)path, target.mediaKind, onReady);
                  outcome = UnitType.a;
               } else {
                  ThrowHelpers.throwIllegalState("Required value was null.");
                  outcome = null;
               }

               return outcome;
            }
            case 10: {
               Task condition = (Task)this.first;
               LiveTableHandle table = (LiveTableHandle)this.second;
               TavoloObjectAudience audience = (TavoloObjectAudience)this.third;
               MediaPayload payload = (MediaPayload)this.fourth;
               byte[] content = (byte[])this.fifth;
               // The condition result is unboxed, so a null result throws NullPointerException.
               // Publishing happens only when the condition is true, the audience is allowed for
               // the table, and the media is not a PDF. Every other path, for example a PDF with a
               // true condition, reaches "Check failed."
               if ((Boolean)condition.invoke() && TableController.isAllowedRecipient(table, audience)) {
                  ImageSource2 media = payload.media;
                  DocumentType type = media.kind;
                  type.getClass();
                  if (type != DocumentType.PDF) {
                     Dispatcher channel = table.resources.getSource();
                     String encoded = media.title;
                     encoded.getClass();
                     // The object kind is found by the name of the document type. Enum valueOf
                     // throws IllegalArgumentException if ObjectKind has no constant of that name.
                     return channel.publishObject(BinaryReader.decode(encoded), ObjectKind.valueOf(media.kind.name()), content, audience.objectId);
                  }
               }

               ThrowHelpers.throwIllegalState("Check failed.");
               return null;
            }
            case 11: {
               BooleanHolder dismissed = (BooleanHolder)this.first;
               ScrollableDialog dialog = (ScrollableDialog)this.second;
               ScrollView view = (ScrollView)this.third;
               RefOrRegex handleRef = (RefOrRegex)this.fourth;
               Activity activity = (Activity)this.fifth;
               // The flag is set before any work, so repeated calls while the dismissal animation
               // runs do nothing.
               if (!dismissed.flag) {
                  dismissed.flag = true;
                  CborCodec.clearPending(handleRef, view);
                  // The animation runs only when system animators are enabled, the dialog is
                  // showing and the view has been laid out (height not 0). In every other case the
                  // dialog is dismissed at once.
                  if (ValueAnimator.areAnimatorsEnabled()
                     && dialog.isShowing()
                     && view.getHeight() != 0) {
                     Window window = dialog.getWindow();
                     float dimAmount;
                     WindowManager.LayoutParams attributes;
                     if (window != null && (attributes = window.getAttributes()) != null) {
                        // The dim fade starts from the window's current dim amount, or from 0.45
                        // when there is no window or no attributes.
                        dimAmount = attributes.dimAmount;
                     } else {
                        dimAmount = 0.45F;
                     }

                     // The dim fades to 0 over 260 ms while the view slides down by its own height
                     // over 360 ms. The end action runs once the slide finishes.
                     CborCodec.animateDim(handleRef, dialog, view, activity, dimAmount, 0.0F, 260L);
                     view.animate()
                        .translationY((float)view.getHeight())
                        .setDuration(360L)
                        .setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR)
                        .withEndAction(new ActionRunnable(16, dialog))
                        .start();
                  } else {
                     dialog.dismiss();
                  }
               }

               return UnitType.a;
            }
            case 12: {
               ErrorKind2 trustCheck = ErrorKind2.TRUST;
               byte[] envelope = (byte[])this.first;
               byte[] expectedKey = (byte[])this.second;
               EventKind eventKind = (EventKind)this.third;
               RelaySigner signer = (RelaySigner)this.fourth;
               SwitchTask3 callback = (SwitchTask3)this.fifth;
               CborLimits limits = RelayEnvelopeCodec.limits;
               // The envelope is parsed against an allowed range of 0 to 3. Field 3 is the key,
               // which must be 1 to 768 bytes.
               LinkedHashMap fields = RelayEnvelopeCodec.parse(envelope, new AllowedRange(0, 3, 1));
               byte[] envelopeKey = RelayWire.requireBytes(1, 768, 1, fields, 3);
               // A null expectedKey skips the comparison. A non-null one must equal the envelope
               // key byte for byte, or the request is rejected as TRUST.
               if (expectedKey != null && !Arrays.equals(envelopeKey, expectedKey)) {
                  ErrorReporter.reject(trustCheck);
               } else {
                  MembershipCodec codec = MembershipCodec.INSTANCE;
                  // Field 2 is the nonce, which must be 1 to 512 bytes.
                  byte[] nonce = RelayWire.requireBytes(1, 512, 1, fields, 2);
                  eventKind.getClass();
                  signer.getClass();
                  RelayPrincipalCertificate certificate = signer.certificate;
                  String subject = certificate.subject;
                  // Only INGRESS and NOTIFY events go on to build a proof. Any other kind is
                  // rejected as TRUST at 631.
                  if (eventKind == EventKind.INGRESS || eventKind == EventKind.NOTIFY) {
                     try {
                        // The membership lookup for subject and key must yield 0, or the check
                        // fails as TRUST. Any exception other than RelayServiceException is
                        // reported as FORMAT and the branch returns null.
                        Preconditions.check(((Number)MembershipCodec.lookup(subject, envelopeKey).S).intValue() == 0, trustCheck);
                        Arrays.copyOf(envelopeKey, envelopeKey.length);
                     } catch (RelayServiceException e) {
                        throw e;
                     } catch (Exception e) {
                        ErrorReporter.reject(ErrorKind2.FORMAT);
                        return null;
                     }

                     String principalId = signer.principalId;
                     String issuer = certificate.issuer;
                     String keyId = signer.keyId;
                     byte[] encodedKey = signer.encodedKey();
                     // The signer's sign method is passed as a bound reference, so MembershipProof
                     // can request signatures.
                     BoundActionRef sign = new BoundActionRef(1, signer, RelaySigner.class, "sign", "sign([B)[B", 3);
                     // The returned bytes come from invokeSafely running the proof, which holds
                     // the principal, key, subject, nonce, callback, event kind, issuer, key id,
                     // signer reference and encoded key.
                     return (byte[])MembershipCodec.invokeSafely(
                        new MembershipProof(principalId, envelopeKey, subject, nonce, callback, eventKind, issuer, keyId, sign, encodedKey)
                     );
                  }

                  ErrorReporter.reject(trustCheck);
               }

               return null;
            }
            default: {
               ErrorKind2 formatCheck = ErrorKind2.FORMAT;
               byte[] claimBytes = (byte[])this.first;
               RelayOwnerInstallationRequest request = (RelayOwnerInstallationRequest)this.second;
               RelayPrincipalCertificate certificate = (RelayPrincipalCertificate)this.third;
               RelayOwnerBinding binding = (RelayOwnerBinding)this.fourth;
               Task onVerified = (Task)this.fifth;
               CborLimits limits = RelayInstallCodec.cipherParams;
               // The claim is parsed with its own tag and fields 0 to 7. A copy of the public
               // configuration is parsed with the install-owner tag and fields 0 to 2.
               LinkedHashMap claim = RelayInstallCodec.parseInstallOwner(
                  claimBytes, "DRARANEX-RELAY-OWNER-CLAIM/1", new AllowedRange(0, 7, 1)
               );
               byte[] configuration = request.publicConfiguration;
               LinkedHashMap installOwner = RelayInstallCodec.parseInstallOwner(
                  Arrays.copyOf(configuration, configuration.length), "DRARANEX-RELAY-INSTALL-OWNER/1", new AllowedRange(0, 2, 1)
               );
               // Field 4 of the claim is the credential, which must be 1 to 512 bytes. It is
               // parsed against the certificate's subject.
               byte[] credentialBytes = RelayWire.requireBytes(1, 512, 1, claim, 4);
               String subject = certificate.subject;
               RelayPrincipalCertificate claimedCertificate = RelayCredentials.parseCredential(subject, credentialBytes);
               // 9007199254740991 is the largest integer a double holds exactly
               long expiresLimit = 9007199254740991L;
               long issuedLimit;
               // Tracing the constants: 0 >= 9007199254740991 is false, and every value taken % 1L
               // is 0. The difference is therefore 0 and issuedLimit stays 9007199254740991. The
               // same arithmetic at 680 sets expiresLimit to that value.
               if (0L >= 9007199254740991L) {
                  issuedLimit = 9007199254740991L;
               } else {
                  long upperRemainder = 9007199254740991L % 1L;
                  long upperMod = upperRemainder < 0L ? upperRemainder + 1L : upperRemainder;
                  long lowerRemainder = 0L % 1L;
                  long difference = (upperMod - (lowerRemainder < 0L ? lowerRemainder + 1L : lowerRemainder)) % 1L;
                  issuedLimit = 9007199254740991L - (difference < 0L ? difference + 1L : difference);
               }

               // The issued time is field 6 and must be an unsigned CBOR value. A missing value or
               // any other type ends in the FORMAT rejection at 738.
               Object issuedValue = RelayWire.getByLongKey(6, claim);
               CborUnsigned issued;
               if (issuedValue instanceof CborUnsigned) {
                  issued = (CborUnsigned)issuedValue;
               } else {
                  issued = null;
               }

               if (issued != null) {
                  long issuedAt = issued.value;
                  Preconditions.checkFormat(
                     Long.compareUnsigned(issuedAt, Long.MAX_VALUE) <= 0 && 0L <= issuedAt && issuedAt <= issuedLimit
                  );
                  if (0L < 9007199254740991L) {
                     long upperRemainder = 9007199254740991L % 1L;
                     long upperMod = upperRemainder < 0L ? upperRemainder + 1L : upperRemainder;
                     long lowerRemainder = 0L % 1L;
                     long difference = (upperMod - (lowerRemainder < 0L ? lowerRemainder + 1L : lowerRemainder)) % 1L;
                     expiresLimit = 9007199254740991L - (difference < 0L ? difference + 1L : difference);
                  }

                  Object expiresValue = RelayWire.getByLongKey(7, claim);
                  CborUnsigned expires;
                  if (expiresValue instanceof CborUnsigned) {
                     expires = (CborUnsigned)expiresValue;
                  } else {
                     expires = null;
                  }

                  if (expires != null) {
                     long expiresAt = expires.value;
                     Preconditions.checkFormat(
                        Long.compareUnsigned(expiresAt, Long.MAX_VALUE) <= 0 && 0L <= expiresAt && expiresAt <= expiresLimit
                     );
                     // The expiry must be strictly after the issue time and at most 60000 later.
                     // For example, with issued at 1000, an expiry of 61000 passes, 61001 fails as
                     // VALIDITY, and 1000 fails because it is not later.
                     boolean withinWindow = expiresAt > issuedAt && expiresAt - issuedAt <= 60000L;
                     ErrorKind2 validityCheck = ErrorKind2.VALIDITY;
                     if (withinWindow) {
                        boolean bound;
                        // bound requires every check to hold. The owner ids must match, and the
                        // install context (field 1 of the configuration) must equal the binding's
                        // context id. Claim fields 1, 2 and 3, each exactly 32 bytes rendered by
                        // joinToString, must equal the subject, the binding fingerprint and the
                        // request fingerprint. The subject must also equal the binding's relay id,
                        // and both certificate fingerprints must agree.
                        if (request.ownerId.equals(binding.ownerId)) {
                           byte[] installContext = RelayWire.requireBytes(1, 512, 1, installOwner, 1);
                           byte[] contextId = binding.contextId;
                           if (Arrays.equals(installContext, Arrays.copyOf(contextId, contextId.length))
                              && ByteArrays.joinToString(RelayWire.requireBytes(32, 32, 1, claim, 1), new MultiFunction(24)).equals(subject)
                              && subject.equals(binding.relayId)
                              && ByteArrays.joinToString(RelayWire.requireBytes(32, 32, 1, claim, 2), new MultiFunction(24)).equals(binding.fingerprint)
                              && ByteArrays.joinToString(RelayWire.requireBytes(32, 32, 1, claim, 3), new MultiFunction(24)).equals(request.fingerprint)
                              && claimedCertificate.fingerprint.equals(certificate.fingerprint)) {
                              bound = true;
                           } else {
                              bound = false;
                           }
                        } else {
                           bound = false;
                        }

                        ErrorKind2 trustCheck = ErrorKind2.TRUST;
                        if (bound) {
                           // Field 5 must be exactly 32 bytes before onVerified runs. A mismatch
                           // in any binding check is rejected as TRUST instead.
                           Preconditions.checkBytes(claim, 5, new AllowedRange(32, 32, 1));
                           onVerified.invoke();
                           return UnitType.a;
                        }

                        ErrorReporter.reject(trustCheck);
                        return null;
                     }

                     ErrorReporter.reject(validityCheck);
                     return null;
                  }
               }

               ErrorReporter.reject(formatCheck);
               return null;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a kind-4 diagnostics task. The key goes to third, the result holder to fourth and the
    * tunnel to fifth, matching case 4's casts rather than the parameter order.
    */
   public DispatchTask7(AppSession appSession, PeerConnection peer, BooleanHolder result, TunnelSession tunnel, Key5 key) {
      this.kind = 4;
      this.first = appSession;
      this.second = peer;
      this.fourth = result;
      this.fifth = tunnel;
      this.third = key;
   }

   /**
    * The general form, with the kind passed last. Callers must supply the objects in the order
    * that kind's branch casts them.
    */
   public DispatchTask7(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
   }

   // Lets checked exceptions pass through unwrapped.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original Throwable is thrown unchanged. This
      // method never returns normally, and the RuntimeException return type only lets call sites
      // write "throw rethrow(...)".
      throw (T)thrown;
   }
}
