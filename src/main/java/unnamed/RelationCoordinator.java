/*
 * Coordinates leases on CONTROL relations by combining a shared LeaseManager, locked by
 * synchronizing on it, with local maps of leases, committed sequences, quiet retirements and
 * recovery grants. setEnabled changes the manager's activity and epoch and copies that epoch into
 * generation. dispatch then records a key's sequence for that generation. isActive accepts a key
 * only while the coordinator is active and healthy, the epoch matches, the committed sequence
 * matches and the predicate agrees, and most other methods gate on it. pushControlBodies streams
 * journal bodies over a lease's session until none remain, then releases the lease. runGuarded
 * turns an unexpected failure into a full teardown.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * close disables the coordinator and then closes the journal. The three LinkedHashMap fields are
 * read and written without any lock, while LeaseManager fields are only touched inside
 * synchronized(controlState) blocks.
 */
public final class RelationCoordinator implements AutoCloseable {
   public final LeaseManager controlState;
   public final InvitationJournal repository;
   public final SwitchingTask bodyLoader;
   public final SwitchingTask dispatchGateway;
   public final CacheTaskHandler validator;
   public final RelayTask notifier;
   public final MultiActionFunction reporter;
   public final Task clock;
   public final Transform predicate;
   public final Transform canceller;
   public final Transform closer;
   public final Task supplier;
   /**
    * abandon passes membership of its reason in this set as the second argument of the manager's
    * release.
    */
   public static final Set openFailureReasons = ByteArrays.setOf(new String[]{"OPEN:RELAY_CLOSED", "OPEN:RELAY_TIMEOUT", "OPEN:RELAY_IO", "OPEN:RELAY_CAPACITY"});
   /**
    * Relation id to its current Lease. release removes an entry only when the stored key equals
    * the key being released.
    */
   public final LinkedHashMap leases;
   /**
    * Relation id to a LocalQuietRetirement. Entries leave through expiry in evictExpired,
    * dispatch, addPermission on a current epoch, abandon with a matching ticket, or the clear
    * calls in setEnabled(false) and runGuarded.
    */
   public final LinkedHashMap pendingReleases;
   /**
    * Relation id to a grant digest. pushControlBodies requires that body to be present, and
    * addPermission refuses RECOVERY_WITNESS without an entry here.
    */
   public final LinkedHashMap recoveryGrants;
   public volatile boolean active;
   /**
    * Manager epoch as copied at the end of setEnabled. Keys carrying any other epoch fail isActive
    * and dispatch.
    */
   public volatile long generation;
   /**
    * Relation id to the sequence recorded by dispatch. isActive requires an exact match, and
    * release removes the entry only for that same sequence.
    */
   public final ConcurrentHashMap committedSequences;
   public final ArrayBlockingQueue eventQueue;
   /**
    * Cleared by runGuarded and by a full event queue. Nothing in this class sets it back to true
    * after construction.
    */
   public volatile boolean healthy;

   public RelationCoordinator(LeaseManager controlState, InvitationJournal repository, SwitchingTask bodyLoader, SwitchingTask dispatchGateway, CacheTaskHandler validator, RelayTask notifier, MultiActionFunction reporter, CacheTaskHandler predicate, CacheTaskHandler canceller, Transform closer, Task supplier) {
      super();
      this.controlState = controlState;
      this.repository = repository;
      this.bodyLoader = bodyLoader;
      this.dispatchGateway = dispatchGateway;
      this.validator = validator;
      this.notifier = notifier;
      this.reporter = reporter;
      // clock is fixed to the nano-time source. evictExpired compares its reading against
      // expiresAtNanos.
      this.clock = NanoTimeFunction.INSTANCE;
      this.predicate = predicate;
      this.canceller = canceller;
      this.closer = closer;
      this.supplier = supplier;
      this.leases = new LinkedHashMap<>();
      this.pendingReleases = new LinkedHashMap<>();
      this.recoveryGrants = new LinkedHashMap<>();
      this.committedSequences = new ConcurrentHashMap<>();
      // Holds 256 events. An offer beyond that without a drain fails, and enqueue then turns the
      // coordinator inactive and unhealthy.
      this.eventQueue = new ArrayBlockingQueue<>(256);
      this.healthy = true;
   }

   /**
    * Under the manager lock, and only on the controller, a RESERVED or OPENING entry moves to
    * FENCING. A revocation is counted first if the current time has reached ackPos. The key is
    * then released with emission whether or not any entry was changed.
    */
   public final void fence(Key5 local) {
      LeaseManager manager = this.controlState;
      synchronized (manager) {
         if (manager.isController) {
            FlowState entry = manager.lookup(local);
            if (entry != null) {
               // Entries in any other phase are left as they are, but the release below still
               // runs.
               if (!ByteArrays.setOf(new RelationState[]{RelationState.RESERVED, RelationState.OPENING}).contains(entry.phase)) {
                  entry = null;
               }
               if (entry != null) {
                  if (manager.currentTime() >= entry.ackPos) {
                     manager.countRevocation(entry);
                  }
                  entry.phase = RelationState.FENCING;
               }
            }
         }
      }
      // Runs outside the manager lock, so closer, notifier and reporter callbacks never execute
      // while holding it.
      this.release(local, true);
   }

   /**
    * Tears down local state for one key. A lease stored under the same id but with a different key
    * is neither closed nor removed. The committed sequence is dropped only when it equals this
    * key's sequence. For example, with committed 7 and local sequence 6, the entry stays.
    */
   public final void release(Key5 local, boolean emitted) {
      String id = local.id;
      LinkedHashMap leases = this.leases;
      Lease lease = (Lease) leases.get(id);
      if (lease == null || !KotlinIntrinsics.k(lease.key, local)) {
         lease = null;
      }
      // A throwing closer is ignored so that the map cleanup and session close below still happen.
      if (lease != null && emitted) {
         try {
            this.closer.apply(local);
         } catch (Throwable ignored) {
         }
      }
      ConcurrentHashMap committedSequences = this.committedSequences;
      Long committed = (Long) committedSequences.get(id);
      long sequence = local.sequence;
      if (committed != null && committed.longValue() == sequence) {
         committedSequences.remove(id);
      }
      // The notifier sees the id and instance before the lease leaves the map, and the session is
      // closed last.
      if (lease != null) {
         this.notifier.dispatch(id, lease.instance);
         leases.remove(id);
         lease.session.close();
      }
      // reporter runs whenever emission is requested, even when no matching lease existed.
      if (emitted) {
         this.reporter.invoke(local);
      }
   }

   /**
    * Returns REVOKED while inactive. For a key of the current generation it clears any quiet
    * retirement, commits the sequence and hands the key to the gateway. Unhealthy state or an
    * epoch mismatch goes to Errors.checkFailed.
    */
   public final DispatchState dispatch(GrantEvent ctx) {
      if (this.healthy) {
         if (!this.active) {
            return DispatchState.REVOKED;
         }
         if (ctx.key.epoch == this.generation) {
            this.pendingReleases.remove(ctx.key.id);
            ConcurrentHashMap committedSequences = this.committedSequences;
            Key5 key = ctx.key;
            // Committed before the gateway call, so isActive(key) can already hold while the
            // gateway runs.
            committedSequences.put(key.id, key.sequence);
            this.dispatchGateway.invoke(ctx.key);
            return DispatchState.DISPATCHED;
         }
         Errors.checkFailed("Check failed.");
         return null;
      }
      Errors.checkFailed("Check failed.");
      return null;
   }

   /** pushControlBodies under the names the control handlers call it by (schedule, reconcile). */
   public final void schedule(Lease lease) {
      // pushControlBodies declares NoSuchAlgorithmException, and it is rethrown unchecked so
      // callers need not declare it.
      try {
         pushControlBodies(lease);
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }

   public final void reconcile(Lease lease) {
      // Identical to schedule.
      schedule(lease);
   }

   /** release under the name the control handlers call it by. */
   public final void retire(Key5 local, boolean emitted) {
      release(local, emitted);
   }

   /** addPermission under the name the control handlers call it by. */
   public final void markEntry(String diffId, EntryFlag flag) {
      addPermission(diffId, flag);
   }

   // Sends the committed CONTROL bodies the peer has not received yet.
   public final void pushControlBodies(Lease lease) throws NoSuchAlgorithmException {
      // Does nothing unless the lease is still the registered one, its key is active and the
      // session is open to lease.instance. The required digests are the journal requirements plus
      // any recovery grant. Sent digests accumulate in lease.sentBodies across calls, so each body
      // is enqueued at most once per lease.
      Key5 key = lease.key;
      ControlSession session = lease.session;
      HashSet sent = lease.sentBodies;
      String leaseId = key.id;
      // Identity check, so a lease replaced under the same id is ignored.
      if (this.leases.get(leaseId) == lease) {
         boolean current = this.isActive(key);
         String id = key.id;
         if (current) {
            ControlDemandState status = session.status();
            if (status != null) {
               int inFlight = status.inFlight;
               if (status.open && KotlinIntrinsics.k(status.peerId, lease.instance)) {
                  String grantId = (String) this.recoveryGrants.get(id);
                  ControlEntry entry = this.repository.getControl(id);
                  Set requirements;
                  if (entry != null) {
                     requirements = entry.requirements();
                  } else {
                     requirements = null;
                  }
                  // A null grantId adds nothing. With requirements {a,b} and grant g, the required
                  // set is {a,b,g}.
                  LinkedHashSet required = SetOps.union(requirements == null ? EmptySet.INSTANCE : requirements, ListUtil.listOfNotNull(grantId));
                  boolean allSent = true;
                  for (Object digest : required) {
                     if (!sent.contains((String) digest)) {
                        allSent = false;
                        break;
                     }
                  }
                  // Skips loading bodies only when every required digest was sent and any grant
                  // has already been applied to this lease.
                  if (allSent && (grantId == null || grantId.equals(lease.appliedGrant))) {
                     return;
                  }
                  List bodies = (List) this.bodyLoader.invoke(id);
                  try {
                     // More than 1024 bodies is rejected. The finally block still wipes them.
                     if (bodies.size() > 1024) {
                        throw new IllegalStateException("Check failed.");
                     }
                     int capacity = Capacity.mapCapacity(CollectionUtil.sizeOf(bodies));
                     // Sized for the body count, with a floor of 16.
                     LinkedHashMap byDigest = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                     Iterator iterator = bodies.iterator();
                     while (iterator.hasNext()) {
                        Object body = iterator.next();
                        // Bodies are keyed by packet hash. A repeated hash keeps its first
                        // position and the later body.
                        byDigest.put(ProtocolCodecs.hashControlPacket((ControlPacket) body), body);
                     }
                     // Every required digest must come back from the loader, or the push fails.
                     if (!byDigest.keySet().containsAll(required)) {
                        throw new IllegalStateException("Committed CONTROL body missing from repository");
                     }
                     if (grantId != null) {
                        // The grant digest must name a RECOVERY_GRANT packet before appliedGrant
                        // records it.
                        if (!KotlinIntrinsics.k(((ControlPacket) MapOps.valueOf(byDigest, grantId)).id, "RECOVERY_GRANT")) {
                           throw new IllegalStateException("Check failed.");
                        }
                        lease.appliedGrant = grantId;
                     }
                     ArrayList pending = new ArrayList<>();
                     // Pending digests follow the loader's body order, not the order of the
                     // required set.
                     for (Object value : byDigest.keySet()) {
                        String digest = (String) value;
                        if (required.contains(digest) && !sent.contains(digest)) {
                           pending.add(value);
                        }
                     }
                     // Work remains while something is unsent or the session still reports pending
                     // or in-flight packets. Only when all three are empty is the lease released.
                     if (!pending.isEmpty() || status.pending != 0 || inFlight != 0) {
                        // The batch is limited to 128 minus in-flight. With 100 in flight and 40
                        // pending, 28 are offered.
                        for (String digest : (List<String>) ListUtil.take(pending, 128 - inFlight)) {
                           // A digest counts as sent only once the session accepts it. The first
                           // refusal stops the batch, and later digests wait for the next call.
                           if (session.enqueue((ControlPacket) MapOps.valueOf(byDigest, digest))) {
                              sent.add(digest);
                              continue;
                           }
                           break;
                        }
                        return;
                     }
                     // Releases locally with emission, then in the manager with a false flag.
                     this.release(key, true);
                     this.controlState.release(key, false);
                  } finally {
                     // Runs on every exit from the try, including the early return and thrown
                     // checks, so every loaded body's data is wiped.
                     Iterator iterator = bodies.iterator();
                     while (iterator.hasNext()) {
                        ByteArrays.wipe(((ControlPacket) iterator.next()).data);
                     }
                  }
               }
            } else {
               // An open check needs a status, so a null status is treated as a failed
               // requirement.
               Errors.checkFailed("Required value was null.");
            }
         }
      }
   }

   public final void setEnabled(boolean enabled) {
      // Clearing active first makes isActive reject every key before the manager is touched.
      if (!enabled) {
         this.active = false;
         this.pendingReleases.clear();
      }
      LeaseManager manager = this.controlState;
      List releases;
      synchronized (manager) {
         // With no change of state, no releases are made and the epoch stays the same, but
         // generation is still re-read below.
         if (manager.active == enabled) {
            releases = EmptyList.INSTANCE;
         } else {
            manager.active = enabled;
            // addExact throws on overflow rather than wrapping the epoch.
            manager.epoch = Math.addExact(manager.epoch, 1L);
            RetryBackoff retries = manager.backoffState;
            // Retry state restarts: failure count zero, no scheduled retry and the initial stage,
            // with lastFailureTime advanced by one.
            retries.lastFailureTime = Math.addExact(retries.lastFailureTime, 1L);
            retries.failureCount = 0;
            retries.nextRetryTime = 0L;
            retries.stage = retries.initialStage;
            manager.leaderId = null;
            manager.priorityKeys = manager.quarantine = Empty2.INSTANCE;
            ArrayList collected = new ArrayList<>();
            // Listener keys are collected before the next loop clears them, so their leases can be
            // released after the lock is dropped.
            for (FlowState entry : (Iterable<FlowState>) manager.entries.values()) {
               Key5 local = entry.listener;
               ReleaseAction action;
               if (local != null) {
                  action = new ReleaseAction(local, null);
               } else {
                  action = null;
               }
               if (action != null) {
                  collected.add(action);
               }
            }
            for (Object value : manager.entries.values()) {
               FlowState entry = (FlowState) value;
               entry.listener = null;
               entry.origin = null;
               entry.cause = null;
               entry.finished = false;
               entry.createdAt = 0L;
               entry.closing = false;
               entry.label = null;
               entry.pendingTasks.clear();
               entry.weight = 0;
               entry.readPos = manager.currentTime();
               entry.retryCount = 0;
               entry.windowMax = manager.currentTime();
               entry.writePos = 0L;
               RelationState state;
               // An entry becomes QUEUED only when enabling and it has work. Every other entry
               // becomes DORMANT.
               if (enabled && entry.hasWork()) {
                  state = RelationState.QUEUED;
               } else {
                  state = RelationState.DORMANT;
               }
               entry.phase = state;
               // Only the controller keeps deadlines. Queued entries without one get the current
               // time, and entries without work lose theirs.
               if (manager.isController) {
                  if (state == RelationState.QUEUED && entry.deadline == null) {
                     entry.deadline = manager.currentTime();
                  }
                  if (!entry.hasWork()) {
                     entry.deadline = null;
                  }
               }
            }
            releases = collected;
         }
      }
      LeaseManager current = this.controlState;
      long epoch;
      synchronized (current) {
         epoch = current.epoch;
      }
      // After this point, keys from the previous epoch fail isActive and dispatch.
      this.generation = epoch;
      if (enabled) {
         // Enabling while unhealthy goes to checkFailed even though the manager epoch has already
         // advanced.
         if (!this.healthy) {
            Errors.checkFailed("Check failed.");
            return;
         }
         this.active = true;
      }
      // The collected listeners are released with emission outside the manager lock.
      for (ReleaseAction action : (List<ReleaseAction>) releases) {
         this.release(action.key, true);
      }
      if (!enabled) {
         // Cleared only after the releases, so release can still match and remove committed
         // sequences.
         this.committedSequences.clear();
         this.eventQueue.clear();
         this.recoveryGrants.clear();
      }
   }

   /**
    * Runs an action. LocalHistoryCapacityException passes through with no side effects. Any other
    * Exception leaves the coordinator inactive and unhealthy, releases every lease, reports every
    * committed key and then rethrows. Throwables that are not Exceptions pass through untouched.
    */
   public final Object runGuarded(Task action) {
      try {
         return action.run();
      } catch (Exception e) {
         if (e instanceof LocalHistoryCapacityException) {
            throw e;
         }
         this.active = false;
         this.healthy = false;
         this.pendingReleases.clear();
         Collection leaseValues = this.leases.values();
         // Iterates over a snapshot because release removes entries from leases. If release
         // throws, the session is still closed.
         for (Object value : ListUtil.snapshot(leaseValues)) {
            Lease lease = (Lease) value;
            try {
               this.release(lease.key, true);
            } catch (Exception releaseError) {
               lease.session.close();
            }
         }
         // Each committed id is reported under the current generation as Key5(generation,
         // sequence, id). Reporter failures are ignored so every id is tried.
         for (Map.Entry entry : (Set<Map.Entry>) MapOps.copyOf(this.committedSequences).entrySet()) {
            String id = (String) entry.getKey();
            long sequence = ((Number) entry.getValue()).longValue();
            try {
               this.reporter.invoke(new Key5(this.generation, sequence, id));
            } catch (Exception ignored) {
            }
         }
         this.committedSequences.clear();
         this.eventQueue.clear();
         throw e;
      }
   }

   public final boolean isOwned(String diffId) {
      // True only for a lease whose key is active, whose session is ready and whose instance
      // matches both the manager entry's origin and the session's ready peer.
      Lease lease = (Lease) this.leases.get(diffId);
      if (lease != null) {
         String instance = lease.instance;
         ControlSession session = lease.session;
         Key5 key = lease.key;
         if (this.isActive(key) && session.isReady()) {
            LeaseManager manager = this.controlState;
            String owner;
            synchronized (manager) {
               FlowState entry = manager.lookup(key);
               owner = entry != null ? entry.origin : null;
            }
            if (KotlinIntrinsics.k(owner, instance) && KotlinIntrinsics.k(session.readyPeerId(), instance)) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public final void close() {
      // Disabling first releases listener leases and clears local state, and the journal is closed
      // afterwards.
      this.setEnabled(false);
      this.repository.close();
   }

   public final boolean isCurrent(Key5 local, ControlSession session) {
      // Needs the same key and the same session object in the lease and an active key. Then, under
      // the session's lock, the session must be closed with a peer round whose session id equals
      // the lease instance.
      Lease lease = (Lease) this.leases.get(local.id);
      boolean current = false;
      if (lease != null) {
         boolean sameKey = KotlinIntrinsics.k(lease.key, local);
         if (!sameKey || lease.session != session || !this.isActive(local)) {
            lease = null;
         }
         if (lease != null) {
            String expected = lease.instance;
            synchronized (session) {
               if (session.closed) {
                  PendingDemand round = session.peerRound;
                  if (KotlinIntrinsics.k(round != null ? round.input.sessionId : null, expected)) {
                     current = true;
                  }
               }
            }
            return current;
         }
      }
      return false;
   }

   /**
    * The leader must be non-blank and at most 128 characters, and it is checked even when the call
    * is stale. generation is read before the lock, so a call made across a setEnabled is ignored
    * once the epochs differ.
    */
   public final void updateRequirements(String leader, Set priorityKeys) {
      LeaseManager manager = this.controlState;
      long generation = this.generation;
      synchronized (manager) {
         if (TextUtil.isBlank(leader) || leader.length() > 128) {
            throw new IllegalArgumentException("Failed requirement.");
         }
         if (!manager.active || manager.epoch != generation) {
            return;
         }
         if (priorityKeys != null) {
            // All priority keys are validated before any entry changes: at most 128 of them, each
            // already registered. Any failure throws with no change made.
            boolean valid = priorityKeys.size() <= 128;
            if (valid) {
               for (String key : (Set<String>) priorityKeys) {
                  if (!manager.entries.containsKey(key)) {
                     valid = false;
                     break;
                  }
               }
            }
            if (!valid) {
               throw new IllegalArgumentException("Failed requirement.");
            }
            for (String key : (Set<String>) priorityKeys) {
               FlowState entry = (FlowState) MapOps.valueOf(manager.entries, key);
               // Relabelling resets createdAt, and an entry with backlog gets windowMax set to
               // now. Entries already labelled with this leader are left alone.
               if (!KotlinIntrinsics.k(entry.label, leader)) {
                  entry.label = leader;
                  entry.createdAt = 0L;
                  if (entry.hasBacklog()) {
                     entry.windowMax = manager.currentTime();
                  }
               }
            }
         } else if (!KotlinIntrinsics.k(manager.leaderId, leader)) {
            manager.leaderId = leader;
            for (FlowState entry : (Iterable<FlowState>) manager.entries.values()) {
               entry.label = null;
               entry.createdAt = 0L;
               if (entry.hasBacklog()) {
                  entry.windowMax = manager.currentTime();
               }
            }
         }
      }
   }

   public final void addPermission(String diffId, EntryFlag flag) {
      // RECOVERY_WITNESS is refused unless a recovery grant is held for the id.
      if (flag == EntryFlag.RECOVERY_WITNESS && !this.recoveryGrants.containsKey(diffId)) {
         Errors.checkFailed("Current recovery grant required");
         return;
      }
      LeaseManager manager = this.controlState;
      long generation = this.generation;
      boolean current;
      synchronized (manager) {
         current = manager.active && manager.epoch == generation;
         if (current) {
            FlowState entry = (FlowState) MapOps.valueOf(manager.entries, diffId);
            // Adding a flag that is already present changes nothing in the manager. A new flag
            // refreshes the window, resets retries and advances the entry, and TABLE also zeroes
            // lastTouch.
            if (entry.pendingTasks.add(flag)) {
               if (flag == EntryFlag.TABLE) {
                  entry.lastTouch = 0L;
               }
               entry.windowMax = manager.currentTime();
               entry.retryCount = 0;
               manager.advance(entry);
            }
         }
      }
      // The quiet retirement is dropped only when the epoch was current. The session's quiet state
      // is reset whenever a lease exists.
      if (current) {
         this.pendingReleases.remove(diffId);
      }
      Lease lease = (Lease) this.leases.get(diffId);
      if (lease != null) {
         ControlSession session = lease.session;
         if (session != null) {
            session.resetQuiet();
         }
      }
   }

   public final void enqueue(Event2 event) {
      Key5 key;
      // Only Ack and Quiet events carry a ticket. Any other type goes to noWhenBranchMatched.
      if (event instanceof Ack) {
         key = ((Ack) event).ticket;
      } else {
         if (!(event instanceof Quiet)) {
            Errors.noWhenBranchMatched();
            return;
         }
         key = ((Quiet) event).ticket;
      }
      // Events for inactive keys are dropped silently. When the queue is full, the event is lost
      // and the coordinator becomes inactive and unhealthy instead of throwing.
      if (this.isActive(key) && !this.eventQueue.offer(event)) {
         this.healthy = false;
         this.active = false;
      }
   }

   public final void evictExpired() {
      long now = ((Number) this.clock.run()).longValue();
      Iterator iterator = this.pendingReleases.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         // The difference is compared rather than the raw values, so nanoTime wraparound still
         // orders correctly. With expiry 1000 and now 1000, the entry is removed.
         if (now - ((LocalQuietRetirement) entry.getValue()).expiresAtNanos >= 0L) {
            iterator.remove();
         }
      }
   }

   public final void register(String diffId) {
      if (this.healthy) {
         LeaseManager manager = this.controlState;
         synchronized (manager) {
            // Ids must be non-blank and at most 256 characters. An existing entry is kept as is.
            if (TextUtil.isBlank(diffId) || diffId.length() > 256) {
               throw new IllegalArgumentException("Failed requirement.");
            }
            if ((FlowState) manager.entries.get(diffId) == null) {
               // New registrations stop at 128 entries, so a 129th distinct id throws.
               if (manager.entries.size() >= 128) {
                  throw new IllegalStateException("CONTROL relation capacity");
               }
               Map entries = manager.entries;
               FlowState entry = new FlowState();
               // A new entry is queued only if the manager is active and the entry has work. On
               // the controller it also gets a deadline of now.
               if (manager.active && entry.hasWork()) {
                  entry.phase = RelationState.QUEUED;
                  if (manager.isController) {
                     entry.deadline = manager.currentTime();
                  }
               }
               entries.put(diffId, entry);
            }
         }
         // The journal's generation and cursor are pushed to the manager even for ids already
         // registered.
         ControlEntry journal = this.repository.getControl(diffId);
         if (journal != null) {
            this.controlState.update(journal.generation, journal.cursor(), diffId);
         }
         return;
      }
      Errors.checkFailed("Check failed.");
   }

   public final boolean isReady(String diffId) {
      if (this.active && this.healthy) {
         LeaseManager manager = this.controlState;
         boolean ready;
         synchronized (manager) {
            FlowState entry;
            // Ready means the manager is active and the entry exists, has no origin, and has
            // either backlog or pending tasks.
            ready = manager.active && (entry = (FlowState) manager.entries.get(diffId)) != null && entry.origin == null && (entry.hasBacklog() || !entry.pendingTasks.isEmpty());
         }
         if (ready) {
            return true;
         }
      }
      return false;
   }

   public final void abandon(Key5 local, String reason) {
      LinkedHashMap pendingReleases = this.pendingReleases;
      String id = local.id;
      try {
         // Local teardown runs without emission. The manager release is then told whether the
         // reason is an open failure, so "OPEN:RELAY_TIMEOUT" passes true and any other reason
         // false.
         this.release(local, false);
         this.controlState.release(local, ListUtil.contains(openFailureReasons, reason));
      } finally {
         // Runs even if either release throws, and removes the retirement only when its ticket is
         // this exact key.
         LocalQuietRetirement retirement = (LocalQuietRetirement) pendingReleases.get(id);
         if (KotlinIntrinsics.k(retirement != null ? retirement.ticket : null, local)) {
            pendingReleases.remove(id);
         }
      }
   }

   public final boolean canReuse(Key5 local, ControlSession session) {
      // Expired retirements are removed first, so an expired one never allows reuse.
      this.evictExpired();
      if (this.active && this.healthy && local.epoch == this.generation && session.isClosed()) {
         LocalQuietRetirement retirement = (LocalQuietRetirement) this.pendingReleases.get(local.id);
         // Reuse needs an unexpired retirement for this key and session, with no lease and no
         // committed sequence left for the id.
         if (retirement != null && KotlinIntrinsics.k(retirement.ticket, local) && retirement.session == session && !this.leases.containsKey(local.id) && !this.committedSequences.containsKey(local.id)) {
            ControlEntry record = this.repository.getControl(local.id);
            // The journal must be unchanged since retirement, with the same generation and cursor,
            // and must have no outstanding requirements.
            if (record != null && record.requirements().isEmpty() && record.generation == retirement.journalGeneration && record.cursor() == retirement.journalCursor) {
               return true;
            }
         }
      }
      return false;
   }

   public final boolean isReusable(Key5 local, ControlSession session) {
      String id = local.id;
      if (!this.canReuse(local, session)) {
         Lease lease = (Lease) this.leases.get(id);
         if (lease != null) {
            // Otherwise a live lease with the same key and session qualifies when the journal has
            // no requirements, the lease expiry equals the manager's, the manager allows renewal
            // and the session still awaits this peer round.
            if (!KotlinIntrinsics.k(lease.key, local) || lease.session != session || !this.isActive(local)) {
               lease = null;
            }
            if (lease != null) {
               ControlEntry record = this.repository.getControl(id);
               if (record != null && record.requirements().isEmpty()) {
                  Long expiry = lease.expiry;
                  LeaseManager manager = this.controlState;
                  if (KotlinIntrinsics.k(expiry, manager.getExpiry(local)) && manager.canRenew(local)) {
                     String instance = lease.instance;
                     if (session.isPendingPeer(lease.round, instance)) {
                        return true;
                     }
                  }
               }
            }
         }
         return false;
      }
      return true;
   }

   public final void setGroups(List groups) {
      LeaseManager manager = this.controlState;
      synchronized (manager) {
         // At most 128 groups, each non-blank and at most 256 characters, and duplicates are
         // refused. Any violation throws before priorityKeys changes.
         boolean valid = groups.size() <= 128;
         if (valid) {
            for (String group : (List<String>) groups) {
               if (TextUtil.isBlank(group) || group.length() > 256) {
                  valid = false;
                  break;
               }
            }
         }
         if (!valid) {
            throw new IllegalArgumentException("Failed requirement.");
         }
         if (ListUtil.distinct(groups).size() != groups.size()) {
            throw new IllegalArgumentException("Failed requirement.");
         }
         // Maps each group to its position in the list.
         IndexedItems indexed = new IndexedItems(1, new IteratorSource(3, groups));
         int capacity = Capacity.mapCapacity(CollectionUtil.sizeOf(indexed));
         Map positions = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
         Iterator iterator = indexed.iterator();
         while (true) {
            IndexedItemIterator indexedIterator = (IndexedItemIterator) iterator;
            // The loop stops on the underlying source's hasNext.
            if (!indexedIterator.source.hasNext()) {
               break;
            }
            IndexedValue item = (IndexedValue) indexedIterator.next();
            positions.put(item.value, item.index);
         }
         // Replaces the whole priority map under the manager lock. Since duplicates were refused,
         // each group has exactly one position.
         manager.priorityKeys = positions;
      }
   }

   public final boolean isActive(Key5 local) {
      // Every condition must hold: active, healthy, current epoch, a committed sequence equal to
      // the key's, and predicate approval. The predicate is consulted last.
      if (this.active && this.healthy && local.epoch == this.generation) {
         Long committed = (Long) this.committedSequences.get(local.id);
         long sequence = local.sequence;
         if (committed != null && committed.longValue() == sequence && (Boolean) this.predicate.apply(local)) {
            return true;
         }
      }
      return false;
   }
}
