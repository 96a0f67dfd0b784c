/*
 * Applies a RelayServiceSetupPlan to a TrustStore in two layers, picked by the constructor used.
 * Kind 0 locks the store and requires its current writer to equal request.options and store.anchor
 * to be empty. It then sets the anchor and runs a kind 1 copy of itself with the same fields. Kind
 * 1 checks owner and epoch preconditions for the plan's mode and requires the stored entry for
 * request.source.id to still match request.target. It then applies one of six mode-specific
 * changes and returns the single stored entry for that id. Every Throwable escapes unwrapped
 * through sneakyThrow.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class OwnerSyncTask implements Task {
   /**
    * 0 for the locking wrapper and 1 for the worker, set only by the constructors.
    */
   public final int kind;
   public final RelayServiceSetupPlan request;
   public final String ownerId;
   public final Long epoch;
   public final TrustStore store;
   public final ActionHandler listener;

   /**
    * Creates the kind 1 worker, which does no writer or anchor check of its own.
    */
   public OwnerSyncTask(RelayServiceSetupPlan request, String ownerId, Long epoch, TrustStore store, ActionHandler listener) {
      this.kind = 1;
      this.request = request;
      this.ownerId = ownerId;
      this.epoch = epoch;
      this.store = store;
      this.listener = listener;
   }

   @Override
   public final Object call() {
      try {
         int kind = this.kind;
         AccountEntry result = null;
         switch (kind) {
            case 0: {
               TrustStore store = this.store;
               RelayServiceSetupPlan request = this.request;
               String ownerId = this.ownerId;
               Long epoch = this.epoch;
               ActionHandler listener = this.listener;
               WriterRevision token = request.options;
               // The copy uses the kind 1 constructor with the same request, owner id, epoch,
               // store and listener.
               OwnerSyncTask inner = new OwnerSyncTask(request, ownerId, epoch, store, listener);
               Object value;
               synchronized (store) {
                  ErrorKind2 error;
                  synchronized (store) {
                     store.ensureOpen();
                     // Any writer not equal to request.options fails with CONFLICT before the
                     // anchor is touched.
                     boolean sameToken = NullSafe.areEqual(store.storage.createWriter(), token);
                     error = ErrorKind2.CONFLICT;
                     if (!sameToken) {
                        throw new RelayServiceException(error);
                     }
                  }
                  // only one sync may run per store at a time
                  if (store.anchor != null) {
                     throw new RelayServiceException(error);
                  }
                  // The store lock stays held through inner.call(), so another thread waits here
                  // instead of failing. A nested sync on the same thread re-enters the monitor and
                  // is one case that finds the anchor set.
                  store.anchor = token;
                  // anchor is cleared in finally, so a failing sync never leaves the store
                  // marked busy.
                  try {
                     value = inner.call();
                  } finally {
                     store.anchor = null;
                  }
               }
               return (AccountEntry) value;
            }
            default: {
               RelayServiceSetupPlan request = this.request;
               String ownerId = this.ownerId;
               Long epoch = this.epoch;
               TrustStore store = this.store;
               ActionHandler listener = this.listener;
               // Owner import needs a non-null ownerId equal to the binding's owner id.
               if (request.mode == ProfileAction.OWNER_IMPORT) {
                  RelayOwnerBinding owner = request.extras;
                  // Owner import example: a binding owner id "a" passes only with ownerId "a", and
                  // a null ownerId fails even when the binding has none.
                  boolean matches = NullSafe.areEqual(owner != null ? owner.ownerId : null, ownerId) && ownerId != null;
                  ErrorKind2 error = ErrorKind2.TRUST;
                  StreamFactory streamFactory = StreamFactoryHolder.INSTANCE;
                  if (!matches) {
                     Checks.raise(error);
                     return result;
                  }
               }
               // Guest restore needs ownerId equal to request.label and epoch equal to
               // request.timeoutMillis, both non-null; for example, label "x" and timeoutMillis 5
               // pass only with ownerId "x" and epoch 5.
               if (request.mode == ProfileAction.GUEST_RESTORE) {
                  boolean matches = NullSafe.areEqual(ownerId, request.label) && NullSafe.areEqual(epoch, request.timeoutMillis)
                        && ownerId != null && epoch != null;
                  ErrorKind2 error = ErrorKind2.TRUST;
                  StreamFactory streamFactory = StreamFactoryHolder.INSTANCE;
                  if (!matches) {
                     Checks.raise(error);
                     return result;
                  }
               }

               // the single stored entry for this identity, or null when there is none or more than one
               Iterator iterator = store.listEntries().iterator();
               Object current = null;
               boolean found = false;
               while (iterator.hasNext()) {
                  Object item = iterator.next();
                  if (!((AccountEntry) item).record.id.equals(request.source.id)) {
                     continue;
                  }
                  if (found) {
                     current = null;
                     break;
                  }
                  found = true;
                  current = item;
               }
               AccountEntry currentEntry = (AccountEntry) current;

               // request.target is the expected entry. When it is null, no entry may exist now.
               // Otherwise the digest, kind, isOwner, owner-key label and device id must all
               // match, and any difference fails with CONFLICT. For example, equal digests with
               // different device ids still conflict.
               AccountEntry expected = request.target;
               boolean unchanged;
               if (expected == null) {
                  unchanged = currentEntry == null;
               } else if (currentEntry == null || !currentEntry.record.digest.equals(expected.record.digest)
                     || currentEntry.kind != expected.kind || currentEntry.isOwner != expected.isOwner) {
                  unchanged = false;
               } else {
                  OwnerKey currentOwner = currentEntry.ownerKey;
                  // A missing owner key is compared as a null label, and a missing device below as
                  // a null device id.
                  String currentLabel = currentOwner != null ? currentOwner.label : null;
                  OwnerKey expectedOwner = expected.ownerKey;
                  if (!NullSafe.areEqual(currentLabel, expectedOwner != null ? expectedOwner.label : null)) {
                     unchanged = false;
                  } else {
                     DeviceInfo currentDevice = currentEntry.device;
                     String currentDeviceId = currentDevice != null ? currentDevice.deviceId : null;
                     DeviceInfo expectedDevice = expected.device;
                     unchanged = NullSafe.areEqual(currentDeviceId, expectedDevice != null ? expectedDevice.deviceId : null);
                  }
               }
               ErrorKind2 conflict = ErrorKind2.CONFLICT;
               StreamFactory streamFactory = StreamFactoryHolder.INSTANCE;
               if (!unchanged) {
                  Checks.raise(conflict);
                  return result;
               }

               // Dispatch is by ordinal, so reordering the ProfileAction constants changes which
               // branch runs.
               int ordinal = request.mode.ordinal();
               switch (ordinal) {
                  // When an expected entry exists, the stored binding is re-read from the encoded
                  // identity, stamped and checked before any write. When there is none, the record
                  // is stored fresh with storeRecord.
                  case 0: {
                     AccountRecord2 identity = request.source;
                     if (expected != null) {
                        byte[] encoded = identity.getEncoded();
                        synchronized (store) {
                           store.ensureOpen();
                           AccountRecord2 updated = RelayProtocol2.parseServiceRecord(encoded);
                           BindingEntry record = (BindingEntry) store.entries.get(updated.id);
                           // An id absent from store.entries fails with TRUST.
                           if (record == null) {
                              throw new RelayServiceException(ErrorKind2.TRUST);
                           }
                           // store.clock yields a Number, and its long value is the seen time
                           // stamped on the parsed record before checkUpdate compares that record
                           // with the stored descriptor.
                           updated.markSeen(((Number) store.clock.call()).longValue());
                           TrustStore.checkUpdate(record.descriptor, updated);
                           // An update whose digest equals the stored one writes nothing, so
                           // re-sending the same identity leaves the store untouched.
                           if (!updated.digest.equals(record.descriptor.digest)) {
                              Map members = store.entries;
                              String id = updated.id;
                              BindingEntry changed = BindingEntry.copyWith(record, updated, null, 30);
                              Map newMembers;
                              // Changes go into a copy, and the map held by store.entries is never
                              // edited here. A LinkedHashMap copy keeps insertion order, and put
                              // on an existing id keeps its position.
                              if (members.isEmpty()) {
                                 newMembers = Collections.singletonMap(id, changed);
                              } else {
                                 AbstractMap copy = new LinkedHashMap<>(members);
                                 copy.put(id, changed);
                                 newMembers = copy;
                              }
                              // checkSize runs on the candidate map before persist, so it sees the
                              // size after the change.
                              store.checkSize(newMembers, null);
                              store.persist(newMembers);
                           }
                        }
                     } else {
                        byte[] encoded = identity.getEncoded();
                        AccountRecord2 sameIdentity = request.source;
                        store.storeRecord(sameIdentity.id, sameIdentity.digest, encoded);
                     }
                     break;
                  }
                  case 1: {
                     RelayOwnerBinding owner = request.extras;
                     if (owner == null) {
                        Errors.illegalState("Required value was null.");
                        return result;
                     }
                     byte[] encoded = request.source.getEncoded();
                     // The owner key is copied, so putRecord gets its own array, unaffected by
                     // later edits to owner.ownerKey.
                     byte[] ownerPublicKey = Arrays.copyOf(owner.ownerKey, owner.ownerKey.length);
                     AccountRecord2 identity = request.source;
                     // wasOwner is true only when an expected entry exists and is marked owner;
                     // with no expected entry, false is passed.
                     boolean wasOwner = expected != null && expected.isOwner;
                     store.putRecord(encoded, ownerPublicKey, identity.id, identity.digest, owner.fingerprint, owner.ownerId,
                           request.forced, epoch, wasOwner, listener);
                     break;
                  }
                  case 2: {
                     AccountRecord2 identity = request.source;
                     RelayOwnerBinding owner = request.extras;
                     if (owner == null || ownerId == null) {
                        Errors.illegalState("Required value was null.");
                        return result;
                     }
                     if (epoch == null) {
                        Errors.illegalState("Required value was null.");
                        return result;
                     }
                     long epochValue = epoch.longValue();
                     // context may be null, in which case no time is validated.
                     RelayGuestInvitation progress = request.context;
                     synchronized (store) {
                        store.ensureOpen();
                        BindingEntry record = (BindingEntry) store.entries.get(identity.id);
                        if (record == null) {
                           throw new RelayServiceException(ErrorKind2.TRUST);
                        }
                        // ownerId must be exactly 64 lowercase hex characters and differ from the
                        // owner's own fingerprint. The entry must also be removed and hold a
                        // principal whose epoch equals the requested one.
                        Pattern pattern = Pattern.compile("[0-9a-f]{64}");
                        RelayPrincipalMaterial grant;
                        // Example: a 64-character lowercase hex ownerId that differs from
                        // owner.ownerId passes with epoch 7 on a removed record whose principal
                        // epoch is 7. Uppercase hex or epoch 8 fails with TRUST.
                        boolean allowed = pattern.matcher(ownerId).matches() && !owner.ownerId.equals(ownerId)
                              && record.removed && (grant = record.principal) != null
                              && grant.record.epoch == epochValue;
                        ErrorKind2 error = ErrorKind2.TRUST;
                        if (!allowed) {
                           throw new RelayServiceException(error);
                        }
                        if (progress != null) {
                           // multiplyExact throws ArithmeticException on overflow; for example, a
                           // clock value of 1700 is passed as 1700000.
                           progress.validateAndSetTime(Math.multiplyExact(((Number) store.clock.call()).longValue(), 1000L));
                        }
                        byte[] encoded = identity.getEncoded();
                        byte[] ownerPublicKey = Arrays.copyOf(owner.ownerKey, owner.ownerKey.length);
                        TrustStore.putRecord$default(store, encoded, ownerPublicKey, identity.id, identity.digest,
                              owner.fingerprint, owner.ownerId, null, null, 704);
                     }
                     break;
                  }
                  // Stores the record directly, guarded only by the shared target check above.
                  case 3: {
                     byte[] encoded = request.source.getEncoded();
                     AccountRecord2 identity = request.source;
                     store.storeRecord(identity.id, identity.digest, encoded);
                     break;
                  }
                  case 4: {
                     String id = request.source.id;
                     synchronized (store) {
                        store.ensureOpen();
                        BindingEntry record = (BindingEntry) store.entries.get(id);
                        if (record == null) {
                           throw new RelayServiceException(ErrorKind2.TRUST);
                        }
                        // Only an enabled record is rewritten (disabled). Otherwise nothing is saved.
                        if (record.enabled) {
                           Map members = store.entries;
                           BindingEntry changed = BindingEntry.copyWith(record, null, null, 29);
                           Map newMembers;
                           if (members.isEmpty()) {
                              newMembers = Collections.singletonMap(id, changed);
                           } else {
                              AbstractMap copy = new LinkedHashMap<>(members);
                              copy.put(id, changed);
                              newMembers = copy;
                           }
                           // Unlike the update in case 0, no checkSize runs before this persist.
                           store.persist(newMembers);
                        }
                     }
                     break;
                  }
                  case 5: {
                     String id = request.source.id;
                     synchronized (store) {
                        store.ensureOpen();
                        BindingEntry record = (BindingEntry) store.entries.get(id);
                        if (record == null) {
                           throw new RelayServiceException(ErrorKind2.TRUST);
                        }
                        // Only a record not yet removed is rewritten (removed). Otherwise nothing is saved.
                        if (!record.removed) {
                           Map members = store.entries;
                           BindingEntry changed = BindingEntry.copyWith(record, null, null, 13);
                           Map newMembers;
                           if (members.isEmpty()) {
                              newMembers = Collections.singletonMap(id, changed);
                           } else {
                              AbstractMap copy = new LinkedHashMap<>(members);
                              copy.put(id, changed);
                              newMembers = copy;
                           }
                           store.persist(newMembers);
                        }
                     }
                     break;
                  }
                  // Ordinals above 5 reach noWhenBranch.
                  default:
                     Errors.noWhenBranch();
                     return result;
               }

               // the stored entry for this identity after the change; exactly one is required
               Iterator after = store.listEntries().iterator();
               Object match = null;
               boolean matched = false;
               while (after.hasNext()) {
                  Object item = after.next();
                  if (((AccountEntry) item).record.id.equals(request.source.id)) {
                     if (matched) {
                        Checks.illegalArgument("Collection contains more than one matching element.");
                        return result;
                     }
                     matched = true;
                     match = item;
                  }
               }
               // Exactly one match is returned. A second match goes to illegalArgument, and no
               // match reaches noSuchElement.
               if (matched) {
                  result = (AccountEntry) match;
                  return result;
               }
               Errors.noSuchElement("Collection contains no element matching the predicate.");
               return result;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Creates the kind 0 wrapper, which adds the writer and anchor checks around a kind 1 worker.
    */
   public OwnerSyncTask(TrustStore store, RelayServiceSetupPlan request, String ownerId, Long epoch, ActionHandler listener) {
      this.kind = 0;
      this.store = store;
      this.request = request;
      this.ownerId = ownerId;
      this.epoch = epoch;
      this.listener = listener;
   }

   // rethrows any throwable without wrapping it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so a checked exception escapes without a throws clause. The
      // method never returns, and its RuntimeException return type only lets callers write throw.
      throw (T) thrown;
   }
}
