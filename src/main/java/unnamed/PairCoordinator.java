package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PairCoordinator {
   public final LeaseManager slotRegistry;
   public final Task clock;
   public final CacheTaskHandler commandSender;
   public final CacheTaskHandler releaser;
   public final Transform offerTable;
   public final ChoiceClick scheduler;
   public final Task releaseHook;
   public final MultiActionFunction keyFilter;
   public final ReservationManager leaseStore;
   public final OperationTracker fenceCache;
   public final LinkedHashMap<String, PendingRelay> pendingGrants;
   public final ConcurrentHashMap<Key5, StreamState> activeSessions;
   public final ConcurrentHashMap<OwnerRef, StopFlag> pendingOffers;
   public final BoundedDeque commandQueue;
   public final LinkedHashMap<String, Long> sequenceNumbers;
   public final LinkedHashMap<String, Long> retryDeadlines;
   public final LinkedHashSet<String> staleKeys;
   public String pendingKey = "";
   public String committedKey = "";
   public RelayNotifyClient currentSession;
   public long generation;
   public long lastUpdate;
   public volatile boolean running;
   public volatile SwitchingTask jitterFunction;
   public static final Map STATE_CODES = MapUtil.mapOf(
      new ValuePair("LOCAL_READY", "lr"),
      new ValuePair("PREPARED_SENT", "ps"),
      new ValuePair("OFFER_OBSERVED", "of"),
      new ValuePair("RESERVE_SENT", "rs"),
      new ValuePair("GRANTED", "gr"),
      new ValuePair("TRANSFERRED", "tr"),
      new ValuePair("ROUTING_ENQUEUED", "re"),
      new ValuePair("TRANSPORT_SLOT_READY", "ts"),
      new ValuePair("ROUTING_STARTED", "rt"),
      new ValuePair("ROUTING_FINISHED", "rf")
   );

   public PairCoordinator(
      LeaseManager slotRegistry,
      Task clock,
      CacheTaskHandler commandSender,
      CacheTaskHandler releaser,
      Transform offerTable,
      ChoiceClick scheduler,
      Task releaseHook,
      CertificateBase jitterSource,
      MultiActionFunction keyFilter
   ) {
      super();
      this.slotRegistry = slotRegistry;
      this.clock = clock;
      this.commandSender = commandSender;
      this.releaser = releaser;
      this.offerTable = offerTable;
      this.scheduler = scheduler;
      this.releaseHook = releaseHook;
      this.keyFilter = keyFilter;
      this.leaseStore = new ReservationManager(clock, jitterSource);
      this.fenceCache = new OperationTracker(clock);
      this.pendingGrants = new LinkedHashMap<>();
      this.activeSessions = new ConcurrentHashMap<>();
      this.pendingOffers = new ConcurrentHashMap<>();
      this.commandQueue = new BoundedDeque();
      this.sequenceNumbers = new LinkedHashMap<>();
      this.retryDeadlines = new LinkedHashMap<>();
      this.staleKeys = new LinkedHashSet<>();
      this.pendingKey = "";
      this.committedKey = "";
      this.jitterFunction = new SwitchingTask(1, RandomUtils.INSTANCE, RandomUtils.class, "equal", "equal(J)J", 1);
   }

   public static void logPairTiming(StreamState state, String reason) {
      try {
         OfferLease window = state.window;
         if (window != null) {
            LinkedHashMap events;
            // Event times are merged from a copy taken under the window lock.
            synchronized (window) {
               Map recorded = MapUtil.copy(window.eventTimes);
               events = MapUtil.plus(recorded, Empty2.INSTANCE);
            }

            // Nothing is logged without a LOCAL_PREPARE_STARTED time. That event is left out of
            // the listed entries.
            Long t0 = (Long)events.get("LOCAL_PREPARE_STARTED");
            if (t0 != null) {
               long t0Value = t0;
               DebugLog log = DebugLog.INSTANCE;
               // bu is the session deadline minus its last activity. For example, a deadline of
               // 5000 and last activity of 3200 give bu1800.
               long close = state.session.deadline - state.lastActivity;
               ArrayList others = new ArrayList<>();
               for (Object event : events.entrySet()) {
                  if (!Equality.areEqual(((Map.Entry)event).getKey(), "LOCAL_PREPARE_STARTED")) {
                     others.add(event);
                  }
               }

               log.log(
                  "pair:" + reason + ":bu" + close + ","
                     + ListUtil.joinToString(ListUtil.sortedWith(others, new EntryComparator(11)), ",", new TaggedCallback(null, null, t0Value, 12), 30)
               );
            }
         }
      } catch (Throwable ignored) {
         // timing output is best effort only
      }
   }

   public final boolean acquireLease() {
      if (this.running && this.pendingKey.length() != 0) {
         ReservationSnapshot snap = this.leaseStore.snapshot();
         // Once the store is open (committed to a listener), this answers only whether the
         // committed key is still the pending key. No new attempt is made.
         if (snap.open) {
            return this.committedKey.equals(this.pendingKey);
         }

         // A takeover is tried only when the store holds no entries.
         if (snap.count == 0) {
            ReservationManager store = this.leaseStore;
            String pending = this.pendingKey;
            long gen = this.generation;
            boolean acquired;
            synchronized (store) {
               Objects2.checkLength(128, pending);
               // The generation must be positive.
               if (gen <= 0L) {
                  throw new IllegalArgumentException("Failed requirement.");
               }

               store.readClock();
               ListenerAuthority candidate = new ListenerAuthority(gen, pending);
               ListenerAuthority last = store.lastKey;
               // While the store is open, only the identical (generation, listener) pair counts as
               // acquired. A takeover needs no entries, a different pair and a generation no lower
               // than the last authority.
               if (store.open) {
                  acquired = Equality.areEqual(last, candidate);
               } else if (store.entries.isEmpty()
                  && !Equality.areEqual(last, candidate)
                  && (last == null || gen >= last.authority)) {
                  // a different listener takes over: drop what the previous one held
                  if (!Equality.areEqual(last != null ? last.listener : null, pending)) {
                     store.reservedByKey.clear();
                     store.registry.onReset(store);
                  }

                  store.lastKey = candidate;
                  store.open = true;
                  acquired = true;
               } else {
                  acquired = false;
               }
            }

            if (acquired) {
               // Sequences and retry deadlines belong to the committed lease, so they restart with
               // each successful acquire.
               this.committedKey = this.pendingKey;
               this.sequenceNumbers.clear();
               this.retryDeadlines.clear();
               return true;
            }
         }
      }

      return false;
   }

   public final void reconcile(
      Map<String, PeerInfo> peers,
      Set<String> usable,
      boolean enforceExpectations,
      Task accept
   ) {
      // The loop works on a copy because tryFinish may remove entries from activeSessions.
      for (Object o : ListUtil.toList(this.activeSessions.values())) {
         this.tryFinish((StreamState)o);
      }

      if (this.running) {
         this.pruneStaleKeys();
         this.acquireLease();

         for (Object o : ListUtil.toList(this.activeSessions.values())) {
            StreamState state = (StreamState)o;
            if (!state.flushPending && !state.closed.get()) {
               Window2 fence = this.fenceCache.open(state.key.identifier, true);
               // A session survives only while expectations are enforced and the fence still
               // matches its request. The id must be equal and the deadline at least maxBytes. Any
               // other session is closed.
               if (enforceExpectations && fence != null) {
                  ControlPairOpeningIntent request = state.session.request;
                  if (fence.id == request.createdAtMs && fence.deadlineMillis >= request.expiresAtMs) {
                     OfferLease current = state.window;
                     // Control reaches the block below only when the window is null or not
                     // available. A window that reports available falls through to closeSession.
                     if (current == null || !current.isAvailable()) {
                        OfferLease held = state.window;
                        if (held != null) {
                           boolean queued = false;
                           synchronized (held) {
                              // Each state change happens under the window lock, so a window moves
                              // out of HELD (or OFFER_OBSERVED) once and gets only one queued
                              // PairTask per step.
                              if (held.offerTime == null && held.state == TransferState.HELD && !held.isAvailable()) {
                                 held.state = TransferState.PREPARED_QUEUED;
                                 queued = true;
                              }
                           }

                           if (queued) {
                              this.enqueue(new QueuedCommand(state.connection.client, new PairTask(this, state, 0)));
                              continue;
                           }
                        }

                        OfferLease offered = state.window;
                        if (offered != null) {
                           boolean reserveQueued = false;
                           synchronized (offered) {
                              if (offered.offerTime != null
                                 && ByteArrays.setOf(new TransferState[]{TransferState.HELD, TransferState.OFFER_OBSERVED}).contains(offered.state)
                                 && !offered.isAvailable()) {
                                 offered.state = TransferState.RESERVE_QUEUED;
                                 reserveQueued = true;
                              }
                           }

                           if (reserveQueued) {
                              this.enqueue(new QueuedCommand(state.connection.client, new PairTask(this, state, 1)));
                           }
                        }
                        continue;
                     }
                  }
               }

               this.closeSession(state);
            }
         }

         ArrayList openOffers = new ArrayList<>();
         for (Object o : this.pendingOffers.entrySet()) {
            if (!((StopFlag)((Map.Entry)o).getValue()).closed) {
               openOffers.add(o);
            }
         }

         for (Object o : openOffers) {
            Map.Entry entry = (Map.Entry)o;
            OwnerRef version = (OwnerRef)entry.getKey();
            Window2 expiresAt = this.fenceCache.open(version.request.sessionId, true);
            if (enforceExpectations && expiresAt != null) {
               if (expiresAt.id == version.request.createdAtMs && expiresAt.deadlineMillis >= version.request.expiresAtMs) {
                  continue;
               }
            }

            this.leaseStore.fence(version);
         }

         // Fencing owners are collected under the store lock but acted on after it is released.
         // closeSession and offerTable then run without holding the store.
         ReservationManager store = this.leaseStore;
         ArrayList fencingOwners;
         synchronized (store) {
            store.readClock();
            ArrayList fencing = new ArrayList<>();
            for (Object o : store.entries.values()) {
               if (((ReservationEntry)o).state == RelationState.FENCING) {
                  fencing.add(o);
               }
            }

            fencingOwners = new ArrayList<>(CollectionUtil.sizeOrDefault(fencing));
            for (Object o : fencing) {
               fencingOwners.add(((ReservationEntry)o).lease);
            }
         }

         for (Object o : fencingOwners) {
            OwnerRef owner = (OwnerRef)o;
            StreamState session = null;
            for (Object candidate : this.activeSessions.values()) {
               if (((StreamState)candidate).session == owner) {
                  session = (StreamState)candidate;
                  break;
               }
            }

            if (session != null) {
               this.closeSession(session);
               continue;
            }

            if (this.pendingOffers.containsKey(owner)) {
               this.offerTable.apply(owner);
            }
         }

         RelayNotifyClient client = this.currentSession;
         ArrayList enabled = new ArrayList<>();
         for (Object o : this.slotRegistry.getActiveLeases()) {
            LeaseSnapshot lease = (LeaseSnapshot)o;
            if ((Boolean)this.keyFilter.invoke(lease.key)) {
               enabled.add(o);
            }
         }

         int capacity = CapacityUtil.mapCapacity(CollectionUtil.sizeOrDefault(enabled));
         LinkedHashMap byKey = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
         Map desired = byKey;
         for (Object o : enabled) {
            desired.put(((LeaseSnapshot)o).key, o);
         }

         keys:
         for (Object o : byKey.keySet()) {
            String key = (String)o;
            for (OwnerRef owner : this.pendingOffers.keySet()) {
               if (owner.request.sessionId.equals(key)) {
                  continue keys;
               }
            }

            this.fenceCache.open(key, false);
         }

         // Without expectations nothing is desired. Every unattached pending grant is then
         // dropped, and no new offer is sent.
         if (!enforceExpectations) {
            desired = Empty2.INSTANCE;
         }

         grants:
         for (Object o : ListUtil.toList(this.pendingGrants.values())) {
            PendingRelay relay = (PendingRelay)o;
            for (StreamState session : this.activeSessions.values()) {
               if (session.connection == relay) {
                  continue grants;
               }
            }

            Window2 pruneExpired;
            if (desired.containsKey(relay.key) && this.fenceCache.open(relay.key, false) != null) {
               pruneExpired = this.fenceCache.getActive(relay.key);
            } else {
               pruneExpired = null;
            }

            if (desired.containsKey(relay.key) && pruneExpired != null) {
               // A grant survives only if the fence is unchanged. Both id and deadline must be
               // exactly equal here, unlike the at-least check for sessions.
               if (pruneExpired.id == relay.window.id && pruneExpired.deadlineMillis == relay.window.deadlineMillis) {
                  continue;
               }
            }

            this.pendingGrants.remove(relay.key, relay);
            this.enqueue(new QueuedCommand(relay.client, new DispatchTask6(5, relay)));
         }

         BoundedDeque queue = this.commandQueue;
         while (!queue.isEmpty()) {
            // The head is only peeked before accept is asked, so a refused command stays queued
            // for the next pass. Commands for a stale or closed connection are released without
            // running.
            QueuedCommand con = (QueuedCommand)queue.first();
            RelayNotifyClient connection = con.connection;
            Task release = con.release;
            if (connection != this.currentSession || connection.isClosed()) {
               ((QueuedCommand)queue.removeFirst()).release.invoke();
               continue;
            }

            if (!(Boolean)accept.invoke()) {
               break;
            }

            queue.removeFirst();
            try {
               CompletableFuture future = (CompletableFuture)con.task.invoke();
               HandshakeStep2 handler = new HandshakeStep2(con.connection, 4);
               future.whenComplete(new TypedDispatchConsumer(handler, 5));
            } finally {
               release.invoke();
            }
         }

         // New offers go out only with a current client, an acquired lease and fewer than 2 store
         // entries.
         if (client != null && this.acquireLease() && this.leaseStore.snapshot().count < 2) {
            offers:
            for (Object o : desired.entrySet()) {
               Map.Entry entry = (Map.Entry)o;
               String key = (String)entry.getKey();
               LeaseSnapshot snapshot = (LeaseSnapshot)entry.getValue();
               if (!this.pendingGrants.containsKey(key) && usable.contains(key)) {
                  long now = ((Number)this.clock.invoke()).longValue();
                  Long retryAt = this.retryDeadlines.get(key);
                  // A key with no retry deadline is treated as deadline 0, so it is eligible at
                  // once.
                  if (now >= (retryAt != null ? retryAt : 0L)) {
                     for (OwnerRef owner : this.pendingOffers.keySet()) {
                        if (owner.request.sessionId.equals(key)) {
                           continue offers;
                        }
                     }

                     PeerInfo attachment = peers.get(key);
                     if (attachment == null || this.fenceCache.open(key, false) == null) {
                        continue;
                     }

                     Window2 active = this.fenceCache.getActive(key);
                     if (active != null) {
                        long delay = active.deadlineMillis - ((Number)this.clock.invoke()).longValue();
                        if (delay > 0L) {
                           // A refusal from accept ends the whole reconcile pass, not just this
                           // key.
                           if (!(Boolean)accept.invoke()) {
                              return;
                           }

                           // This can fail once 128 keys hold sequences or a key runs past the
                           // sequence limit.
                           long sequence = this.nextSequence(key);
                           long gen = this.generation;
                           PendingRelay item = new PendingRelay(key, snapshot, active, sequence, gen, attachment, client);
                           // The grant is recorded before the request is sent so that a reply can
                           // find it in handleMessage.
                           this.pendingGrants.put(key, item);
                           byte[] materialBytes = RelayProtocol2.hexToBytes(attachment.peerFingerprint);
                           try {
                              RelayNotifyReceive peerKey = attachment.key;
                              // The remaining time is capped at 30000 ms. For example, a delay of
                              // 45000 sends 30000, and a delay of 1200 sends 1200.
                              long remaining = delay > 30000L ? 30000L : delay;
                              CompletableFuture future = client.submitRequest(
                                 null, null, new KeyWrapStep(client, peerKey, gen, sequence, remaining, materialBytes)
                              );
                              HandshakeStep2 handler = new HandshakeStep2(client, 4);
                              future.whenComplete(new TypedDispatchConsumer(handler, 5));
                           } finally {
                              // key material must not outlive the request
                              Arrays.fill(materialBytes, 0, materialBytes.length, (byte)0);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public final boolean isActive(Key5 flowKey) {
      StreamState session = this.activeSessions.get(flowKey);
      if (session == null) {
         return false;
      }

      boolean active = false;
      synchronized (session) {
         // The map is checked again under the session lock because another thread may have
         // replaced or removed the session. A flushing session counts as active without the offer,
         // state and deadline checks, since && binds tighter than ||.
         if (this.activeSessions.get(flowKey) == session
            && this.running
            && session.session.request.intentVersion == this.generation
            && !session.closed.get()
            && (session.flushPending
               || this.isOfferValid(session.session)
                  && this.leaseStore.stateOf(session.session) == RelationState.OPENING
                  && ((Number)this.clock.invoke()).longValue() < session.session.deadline)) {
            active = true;
         }
      }

      return active;
   }

   public final void closeSession(StreamState state) {
      synchronized (state) {
         // This runs once per session. The writing flag stops a second close, and a flushing or
         // replaced session is left alone. Fencing happens under the lock; teardown and release
         // happen outside it.
         if (this.activeSessions.get(state.key) != state || state.flushPending || state.writing) {
            return;
         }

         state.writing = true;
         state.closed.set(true);
         this.leaseStore.fence(state.session);
      }

      this.tearDown(state);
      this.releaser.apply(state.key);
   }

   public final void pruneStaleKeys() {
      // The loop works on a copy because keys are removed from staleKeys inside it. A key stays
      // while any active session or pending offer still uses it.
      stale:
      for (String key : (List<String>)ListUtil.toList(this.staleKeys)) {
         for (Key5 active : this.activeSessions.keySet()) {
            if (Equality.areEqual(active.identifier, key)) {
               continue stale;
            }
         }

         for (OwnerRef owner : this.pendingOffers.keySet()) {
            if (owner.request.sessionId.equals(key)) {
               continue stale;
            }
         }

         OperationTracker tracker = this.fenceCache;
         synchronized (tracker) {
            ((LinkedHashMap)tracker.peers).remove(key);
         }

         this.sequenceNumbers.remove(key);
         this.retryDeadlines.remove(key);
         this.staleKeys.remove(key);
      }
   }

   public final void reset() {
      RelayNotifyClient session = this.currentSession;
      // currentSession is cleared before closing, so any enqueue from close handling releases its
      // command at once instead of queuing it.
      this.currentSession = null;
      if (session != null) {
         session.close();
      }

      Iterator commands = this.commandQueue.iterator();
      // Queued commands are released before the queue is cleared, keeping the one-release rule.
      while (commands.hasNext()) {
         ((QueuedCommand)commands.next()).release.invoke();
      }

      this.commandQueue.clear();
      this.pendingGrants.clear();
      if (this.committedKey.length() > 0) {
         ReservationManager store = this.leaseStore;
         String committed = this.committedKey;
         synchronized (store) {
            ListenerAuthority last = store.lastKey;
            // Keys are drained only when the store's last listener is the committed key.
            if (Equality.areEqual(last != null ? last.listener : null, committed)) {
               store.drainKeys();
            }
         }
      }

      for (Object o : ListUtil.toList(this.activeSessions.values())) {
         StreamState state = (StreamState)o;
         ((AtomicBoolean)state.buffer.counterSource).set(true);
         OfferLease window = state.window;
         if (window != null) {
            window.close();
         }

         // Flushing sessions are not closed here. tryFinish still runs for each session.
         if (!state.flushPending) {
            this.closeSession(state);
         }

         this.tryFinish(state);
      }

      ArrayList openOffers = new ArrayList<>();
      for (Object o : this.pendingOffers.entrySet()) {
         if (!((StopFlag)((Map.Entry)o).getValue()).closed) {
            openOffers.add(o);
         }
      }

      for (Object o : openOffers) {
         Map.Entry entry = (Map.Entry)o;
         this.offerTable.apply(entry.getKey());
      }
   }

   public final void enqueue(QueuedCommand command) {
      RelayNotifyClient connection = command.connection;
      Task release = command.release;
      // Every command's release is invoked exactly once. It runs later when queued, or here at
      // once for a stale or closed connection or when the queue is full.
      if (connection == this.currentSession && !connection.isClosed()) {
         BoundedDeque queue = this.commandQueue;
         // The queue is bounded at 256 commands. On overflow, release runs before
         // ThrowHelpers.illegalState is called.
         if (queue.count < 256) {
            queue.addLast(command);
            return;
         }

         release.invoke();
         ThrowHelpers.illegalState("Pair command capacity");
         return;
      }

      release.invoke();
   }

   public final void handleMessage(RelayNotifyClient client, RelayNotifyPairEvent child, boolean canAllow) {
      if (this.running && client == this.currentSession) {
         byte[] keyBytes;
         // Each material is copied under the exchange lock after a closed check, so encoding works
         // on a stable copy.
         synchronized (child) {
            if (child.closed) {
               RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
               throw null;
            }

            byte[] remote = child.keyMaterial;
            keyBytes = Arrays.copyOf(remote, remote.length);
         }

         String keyHint = ExceptionUtil.toText(keyBytes);
         byte[] nonceBytes;
         synchronized (child) {
            if (child.closed) {
               RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
               throw null;
            }

            byte[] remote = child.nonceMaterial;
            nonceBytes = Arrays.copyOf(remote, remote.length);
         }

         String remoteHint = ExceptionUtil.toText(nonceBytes);
         Iterator grants = this.pendingGrants.values().iterator();
         PendingRelay pending = null;
         while (grants.hasNext()) {
            PendingRelay it = (PendingRelay)grants.next();
            // A reply matches a grant only on both fingerprints, the same client, generation equal
            // to firstId, and sequence equal to secondId.
            if (it.peer.keyFingerprint.equals(keyHint)
               && it.client == client
               && it.generation == child.firstId
               && it.sequence == child.secondId
               && it.peer.peerFingerprint.equals(remoteHint)) {
               pending = it;
               break;
            }
         }

         StreamState activeSession = null;
         for (StreamState candidate : this.activeSessions.values()) {
            if (candidate.connection == pending) {
               activeSession = candidate;
               break;
            }
         }

         byte[] tokenBytes;
         synchronized (child) {
            if (child.closed) {
               RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
               throw null;
            }

            byte[] remote = child.tokenMaterial;
            tokenBytes = Arrays.copyOf(remote, remote.length);
         }

         String ownerHint = ExceptionUtil.toText(tokenBytes);
         ActionPhase phase = child.type;
         if (phase == ActionPhase.CANCEL) {
            if (activeSession != null && activeSession.session.handle.equals(ownerHint)) {
               RelayNotifyPairEvent request = activeSession.clock;
               if (request.sequence == child.sequence && request.expiry == child.expiry) {
                  // On a matching cancel, a non-flushing session is closed and finished. A
                  // flushing one is answered FENCED and its exchange stays open.
                  if (!activeSession.flushPending) {
                     ((AtomicBoolean)activeSession.buffer.counterSource).set(true);
                     this.closeSession(activeSession);
                     this.tryFinish(activeSession);
                  } else {
                     this.sendReply(client, ReservationStatus.FENCED, child, true);
                  }

                  if (!activeSession.flushPending) {
                     child.close();
                  }
                  return;
               }
            }

            // A cancel that does not match the live session is closed without a reply.
            if (activeSession != null) {
               child.close();
               return;
            }

            // A cancel with no session drops the grant and delays the next offer for that key.
            if (pending != null) {
               this.pendingGrants.remove(pending.key, pending);
               this.retryDeadlines.put(pending.key, this.computeRetryDeadline());
            }

            this.sendReply(client, ReservationStatus.FENCED, child, true);
            return;
         }

         // Every phase below needs a matching grant. Otherwise the exchange gets DECLINE.
         if (pending == null) {
            this.sendReply(client, ReservationStatus.DECLINE, child, true);
            return;
         }

         if (!canAllow) {
            if (activeSession != null) {
               this.closeSession(activeSession);
               child.close();
               return;
            }

            this.sendReply(client, ReservationStatus.DECLINE, child, true);
            return;
         }

         if (phase == ActionPhase.GRANT) {
            grant:
            {
               if (activeSession != null && activeSession.session.handle.equals(ownerHint)) {
                  RelayNotifyPairEvent request = activeSession.clock;
                  if (request.sequence == child.sequence && request.expiry == child.expiry && !activeSession.closed.get()) {
                     promote:
                     {
                        if (!activeSession.closing && this.isOfferValid(activeSession.session)) {
                           OfferLease window = activeSession.window;
                           if (window != null) {
                              synchronized (window) {
                                 if (window.state != TransferState.RESERVE_SENT || window.isAvailable()) {
                                    break promote;
                                 }

                                 window.state = TransferState.GRANTED;
                                 window.recordEvent("GRANTED");
                              }

                              ReservationManager store = this.leaseStore;
                              OwnerRef owner = activeSession.session;
                              synchronized (store) {
                                 store.readClock();
                                 ReservationEntry entry = (ReservationEntry)store.entries.get(owner);
                                 if (entry == null) {
                                    break promote;
                                 }

                                 if (!store.isCurrent(owner.request) || entry.state != RelationState.RESERVED || owner.mode != ReservationMode.COORDINATED) {
                                    // The entry moves from RESERVED to OPENING only while its
                                    // request is still current and the owner is COORDINATED.
                                    // Otherwise promotion stops, and the session is closed below
                                    // unless it is already closing.
                                    break promote;
                                 }

                                 entry.state = RelationState.OPENING;
                              }

                              Object grantEvent = null;
                              LeaseManager registry = this.slotRegistry;
                              Key5 key = activeSession.key;
                              synchronized (registry) {
                                 if (registry.isController) {
                                    FlowState flow = registry.lookup(key);
                                    if (flow != null) {
                                       if (flow.phase != RelationState.RESERVED) {
                                          flow = null;
                                       }

                                       if (flow != null) {
                                          // A reserved flow whose ackPos has already passed is
                                          // counted as a revocation rather than opened. It is
                                          // opened only when it still has work, and then it stays
                                          // paused until the grant event is sent.
                                          if (registry.currentTime() >= flow.ackPos) {
                                             registry.countRevocation(flow);
                                          } else if (flow.hasWork()) {
                                             flow.phase = RelationState.OPENING;
                                             flow.paused = true;
                                             grantEvent = new GrantEvent(key);
                                          }
                                       }
                                    }
                                 }
                              }

                              if (grantEvent != null) {
                                 // closing stays set while the grant event is in flight, so a
                                 // repeated GRANT skips promotion and does not close this session.
                                 // A REVOKED result clears the flag and closes the session. A
                                 // thrown exception closes it and rethrows.
                                 activeSession.closing = true;
                                 try {
                                    if (this.commandSender.apply(grantEvent) == DispatchState.REVOKED) {
                                       activeSession.closing = false;
                                       this.closeSession(activeSession);
                                    }
                                    break grant;
                                 } catch (Exception e) {
                                    this.closeSession(activeSession);
                                    throw e;
                                 }
                              }

                              this.closeSession(activeSession);
                              break grant;
                           }
                        }
                     }

                     if (!activeSession.closing) {
                        this.closeSession(activeSession);
                     }
                  }
               }
            }

            child.close();
            return;
         }

         if (phase == ActionPhase.OFFER) {
            if (activeSession != null && activeSession.session.handle.equals(ownerHint)) {
               RelayNotifyPairEvent request = activeSession.clock;
               if (request.sequence == child.sequence && request.expiry == child.expiry) {
                  OfferLease window = activeSession.window;
                  // The session is closed unless its window saw the offer earlier or observes it
                  // now. The exchange is closed either way.
                  if (!activeSession.closed.get() && (window == null || !window.isOfferObserved() && !window.observeOffer())) {
                     this.closeSession(activeSession);
                  }

                  child.close();
                  return;
               }
            }

            this.sendReply(client, ReservationStatus.DECLINE, child, true);
            return;
         }

         if (phase != ActionPhase.PREPARE) {
            child.close();
            return;
         }

         // A repeated PREPARE for the live session is closed quietly. Any other PREPARE while a
         // session exists is declined.
         if (activeSession != null) {
            if (activeSession.session.handle.equals(ownerHint)) {
               RelayNotifyPairEvent request = activeSession.clock;
               if (request.sequence == child.sequence && request.expiry == child.expiry) {
                  child.close();
                  return;
               }
            }

            this.sendReply(client, ReservationStatus.DECLINE, child, true);
            return;
         }

         Window2 fence = this.fenceCache.open(pending.key, false);
         // The entry count is taken before reserve() adds an entry, and that earlier count is what
         // slotRegistry.reserve receives.
         int count = this.leaseStore.snapshot().count;
         OwnerRef reserved = null;
         // Reserving needs the lease plus a fence identical to the one the grant was sent with.
         if (this.acquireLease() && fence != null && fence.id == pending.window.id && fence.deadlineMillis == pending.window.deadlineMillis) {
            reserved = this.leaseStore
               .reserve(
                  new ControlPairOpeningIntent(pending.key, this.committedKey, this.generation, pending.sequence, fence.id, fence.deadlineMillis), ownerHint
               );
         }

         LeaseSnapshot lease = null;
         Iterator leases = this.slotRegistry.getActiveLeases().iterator();
         while (leases.hasNext()) {
            LeaseSnapshot candidate = (LeaseSnapshot)leases.next();
            // The slot lease must still have the version seen when the grant was made.
            if (Equality.areEqual(candidate.key, pending.key) && candidate.version == pending.snapshot.version) {
               lease = candidate;
               break;
            }
         }

         Key5 reservedKey = null;
         if (reserved != null && lease != null) {
            reservedKey = this.slotRegistry.reserve(lease, reserved.deadline, count);
         }

         if (reserved != null && reservedKey != null) {
            StreamState state = new StreamState(pending, reserved, reservedKey, child, this.releaseHook);
            state.lastActivity = ((Number)this.clock.invoke()).longValue();
            // The session is registered before the window starts, so callbacks started by the
            // window can find it by reservedKey.
            this.activeSessions.put(reservedKey, state);
            OfferLease window = new OfferLease(
               this.clock, reserved.deadline, new DispatchTask7(this, state, reservedKey, client, reserved, 0), this.releaseHook
            );
            state.window = window;
            window.start(new LeaseStartTask(this, reservedKey, reserved, 3));
            return;
         }

         // If a reservation exists but no slot could be reserved, it is fenced and discarded so no
         // entry is left behind.
         if (reserved != null) {
            this.leaseStore.fence(reserved);
            this.leaseStore.discard(reserved);
         }

         this.sendReply(client, ReservationStatus.DECLINE, child, true);
         return;
      }

      child.close();
   }

   public final void stop() {
      // running goes false first, so isActive and handleMessage reject new work while windows are
      // cancelled and closed.
      this.running = false;

      for (StreamState session : this.activeSessions.values()) {
         OfferLease window = session.window;
         if (window != null) {
            synchronized (window) {
               window.cancelled = true;
            }
         }

         OfferLease lease = session.window;
         if (lease != null) {
            lease.close();
         }
      }
   }

   public final void tryFinish(StreamState state) {
      if (this.activeSessions.get(state.key) == state && state.closed.get()) {
         RelayNotifyClient client = state.connection.client;
         // A session whose connection is no longer current, is closed, or has passed its deadline
         // without flushing is forced to finish here.
         if (client != this.currentSession
            || client.isClosed()
            || !state.flushPending && ((Number)this.clock.invoke()).longValue() >= state.session.deadline) {
            client.close();
            ((AtomicBoolean)state.buffer.counterSource).set(true);
         }

         if (((AtomicBoolean)state.buffer.counterSource).get()) {
            OfferLease window = state.window;
            if (window != null) {
               window.close();
            }

            RecoveryStore2 buffer = state.buffer;
            boolean reading = state.reading;
            // Removal needs both the buffer flag and reading. reading is set only by
            // revokeSession.
            if (((AtomicBoolean)buffer.counterSource).get() && reading) {
               synchronized (state) {
                  // remove(key, state) under the lock lets only one caller fence and discard the
                  // reservation. Later callers see it gone and return.
                  if (!this.activeSessions.remove(state.key, state)) {
                     return;
                  }

                  this.leaseStore.fence(state.session);
                  this.leaseStore.discard(state.session);
               }

               if (!state.flushPending) {
                  logPairTiming(state, ((Number)this.clock.invoke()).longValue() >= state.session.deadline ? "late" : "cancel");
               }

               this.pendingGrants.remove(state.key.identifier, state.connection);
               this.retryDeadlines.put(state.key.identifier, this.computeRetryDeadline());
               this.sendReply(state.connection.client, ReservationStatus.FENCED, state.clock, true);
            }
         }
      }
   }

   public final void markClosing(Key5 flowKey) {
      StreamState session = this.activeSessions.get(flowKey);
      if (session != null) {
         synchronized (session) {
            // A flushing session is never marked closed here.
            if (this.activeSessions.get(flowKey) == session && !session.flushPending) {
               session.closed.set(true);
            }
         }
      }
   }

   public final long nextSequence(String key) {
      LinkedHashMap<String, Long> sequences = this.sequenceNumbers;
      // At most 128 distinct keys may hold sequences.
      if (!sequences.containsKey(key) && sequences.size() >= 128) {
         ThrowHelpers.illegalState("Check failed.");
         return 0L;
      }

      Long current = sequences.get(key);
      // Sequences start at 1 and must fit an unsigned 32-bit value. After 4294967295, the next
      // call for that key fails instead of wrapping. addExact guards the long addition itself.
      long next = Math.addExact(current != null ? current : 0L, 1L);
      if (next <= 4294967295L) {
         sequences.put(key, next);
         return next;
      }

      ThrowHelpers.illegalState("Check failed.");
      return 0L;
   }

   public final void sendReply(RelayNotifyClient client, ReservationStatus echoedStatus, RelayNotifyPairEvent request, boolean log) {
      this.enqueue(new QueuedCommand(client, new DispatchTask4(client, echoedStatus, request, 18), new ViewAction(log, request)));
   }

   public final void tearDown(StreamState state) {
      OfferLease window = state.window;
      if (window != null) {
         synchronized (window) {
            window.cancelled = true;
         }
      }

      OfferLease lease = state.window;
      if (lease != null) {
         lease.close();
      }

      // A flushing session only raises the buffer flag. Its connection is not closed here.
      if (state.flushPending) {
         ((AtomicBoolean)state.buffer.counterSource).set(true);
      } else {
         RelayNotifyClient client = state.connection.client;
         if (client != this.currentSession
            || client.isClosed()
            || ((Number)this.clock.invoke()).longValue() >= state.session.deadline) {
            state.connection.client.close();
            ((AtomicBoolean)state.buffer.counterSource).set(true);
         }

         // The compareAndSet on stateV queues DispatchTask 6 at most once per session.
         if (!((AtomicBoolean)state.buffer.counterSource).get()
            && !((AtomicBoolean)state.buffer.counterSource).get()
            && ((AtomicBoolean)state.buffer.stateV).compareAndSet(false, true)) {
            this.enqueue(new QueuedCommand(state.connection.client, new DispatchTask6(6, state)));
         }

         if (((AtomicBoolean)state.buffer.counterSource).get()) {
            OfferLease current = state.window;
            if (current != null) {
               current.close();
            }
         }
      }
   }

   public final long computeRetryDeadline() {
      // The retry time is now plus jitter clamped to 0..500 ms. For example, with now at 10000 and
      // jitter at 620, it returns 10500.
      return Math.addExact(
         ((Number)this.clock.invoke()).longValue(),
         FieldElement.clamp(((Number)this.jitterFunction.invoke(Long.valueOf(500L))).longValue(), 0L, 500L)
      );
   }

   public final void revokeSession(Key5 flowKey) {
      StreamState session = this.activeSessions.get(flowKey);
      if (session == null) {
         return;
      }

      synchronized (session) {
         if (this.activeSessions.get(flowKey) != session) {
            return;
         }

         // reading is set so that tryFinish can remove the session. Fencing happens under the
         // session lock.
         session.reading = true;
         session.closed.set(true);
         this.leaseStore.fence(session.session);
      }

      this.tearDown(session);
      this.tryFinish(session);
   }

   public final boolean isOfferValid(OwnerRef lease) {
      Window2 window = this.fenceCache.open(lease.request.sessionId, true);
      // The fence must have the request's interval as its id, and a deadline at least the
      // request's maxBytes.
      return window != null && window.id == lease.request.createdAtMs && window.deadlineMillis >= lease.request.expiresAtMs;
   }
}
