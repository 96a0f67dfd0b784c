/*
 * Pins a contact's device-epoch certificate into a stored account record and returns the store's
 * status afterwards. A kind-1 task, built by the second constructor, opens the vault's archive
 * resource and wraps the caller's handler. Holding the store's monitor, it hands a kind-0 task to
 * store.runExclusive. The kind-0 task validates the inputs against the decoded record body, then
 * adds a new contact, advances an existing contact to a newer epoch, or adds a relation id at the
 * current epoch, and commits the rewritten record through store.commitState. Any rejection raises
 * a ProtocolErrorCode through ThrowHelpers.throwCause.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public final class SecureIdentityTask implements Task {
   /**
    * Selects the branch in execute: 0 runs applyPin, and any other value runs runExclusively.
    */
   public final int kind;
   /**
    * Holds the RecoveryKitStore for kind 0 and the SecureVault for kind 1; each branch casts it to
    * the type its constructor stored.
    */
   public final Object host;
   public final byte[] keyMaterial;
   public final byte[] descriptorBytes;
   public final MessageHandler scope;
   public final String identityHash;
   public final byte[] relationId;
   /**
    * Expected consent generation of the target contact; applyPin goes on only when it is
    * non-negative and equals that generation (0 for a contact not yet pinned).
    */
   public final long expectedEpoch;
   /**
    * Holds an IndexedAction for kind 0, invoked just before the newer-epoch commit, and an
    * AccountLiveLease for kind 1, which is wrapped into that IndexedAction.
    */
   public final Object callback;

   /**
    * Builds the kind-0 pinning step that runs inside the store's exclusive section; runExclusively
    * is the caller shown here.
    */
   public SecureIdentityTask(byte[] keyMaterial, byte[] descriptorBytes, Key2 scope, RecoveryKitStore store, String identityHash, byte[] relationId, long expectedEpoch, IndexedAction callback) {
      this.kind = 0;
      this.keyMaterial = keyMaterial;
      this.descriptorBytes = descriptorBytes;
      this.scope = scope;
      this.host = store;
      this.identityHash = identityHash;
      this.relationId = relationId;
      this.expectedEpoch = expectedEpoch;
      this.callback = callback;
   }

   /**
    * Builds the kind-1 entry task that takes the vault and hands the actual work to a kind-0 task.
    */
   public SecureIdentityTask(SecureVault vault, String identityHash, byte[] keyMaterial, byte[] descriptorBytes, byte[] relationId, MessageHandler scope, long expectedEpoch, AccountLiveLease callback) {
      this.kind = 1;
      this.host = vault;
      this.identityHash = identityHash;
      this.keyMaterial = keyMaterial;
      this.descriptorBytes = descriptorBytes;
      this.relationId = relationId;
      this.scope = scope;
      this.expectedEpoch = expectedEpoch;
      this.callback = callback;
   }

   @Override
   public final Object execute() {
      switch (this.kind) {
         case 0:
            return this.applyPin();
         default:
            return this.runExclusively();
      }
   }

   /**
    * Runs the pin under the vault's archive resource and the store's monitor, returning the
    * snapshot that store.runExclusive produces.
    */
   private AccountSnapshot runExclusively() {
      SecureVault vault = (SecureVault) this.host;
      String identity = this.identityHash;
      byte[] certificateBytes = this.keyMaterial;
      byte[] descriptorData = this.descriptorBytes;
      byte[] relation = this.relationId;
      MessageHandler handler = this.scope;
      long epoch = this.expectedEpoch;
      AccountLiveLease lease = (AccountLiveLease) this.callback;
      // The resource obtained here is closed on both exits: with the failure attached when the
      // body throws, and with null after success.
      AutoCloseable closeable = (AutoCloseable) vault.archive.execute();
      AccountSnapshot snapshot;
      try {
         RecoveryKitStore store = vault.store;
         Key2 wrapped = vault.wrapCallbacks(handler);
         IndexedAction onUpdated = new IndexedAction(vault, lease, 3);
         // Synchronizing on the store serializes this pin with other code that locks the same
         // object, so the record read and the commit inside applyPin see no interleaved writes.
         synchronized (store) {
            // The outer descriptorBytes go into the keyMaterial slot and the outer keyMaterial
            // into descriptorBytes. applyPin parses keyMaterial as the certificate and
            // descriptorBytes as the descriptor.
            snapshot = (AccountSnapshot) store.runExclusive(wrapped, new SecureIdentityTask(descriptorData, certificateBytes, wrapped, store, identity, relation, epoch, onUpdated));
         }
      } catch (Throwable failure) {
         // The throwable is rethrown unchanged; the finally block closes the resource and passes
         // the failure to closeWithSuppressed.
         try {
            throw failure;
         } finally {
            Objects2.closeWithSuppressed(closeable, failure);
         }
      }

      Objects2.closeWithSuppressed(closeable, null);
      return snapshot;
   }

   /**
    * Checks run in a fixed order, and the first failing check decides the error code:
    * INVALID_INPUT, KIT_REQUIRED, PIN_MISMATCH, BLOCKED, CONFLICT, CAPACITY or STALE. Only
    * successful paths call commitState, so a rejected request leaves the record untouched.
    */
   private Object applyPin() {
      ProtocolErrorCode invalidInput = ProtocolErrorCode.INVALID_INPUT;
      ProtocolErrorCode capacity = ProtocolErrorCode.CAPACITY;
      ProtocolErrorCode conflict = ProtocolErrorCode.CONFLICT;
      ProtocolErrorCode pinMismatch = ProtocolErrorCode.PIN_MISMATCH;
      byte[] certificateBytes = this.keyMaterial;
      byte[] descriptorData = this.descriptorBytes;
      MessageHandler handler = this.scope;
      RecoveryKitStore store = (RecoveryKitStore) this.host;
      String identity = this.identityHash;
      byte[] relation = this.relationId;
      long epoch = this.expectedEpoch;
      IndexedAction onUpdated = (IndexedAction) this.callback;
      // The certificate is parsed against the descriptor before the size checks below. A signer
      // with a blank display name fails the request with INVALID_INPUT.
      if (ListFactory.isBlank(IdentityRecoveryCodec.parseDeviceEpochCertificate(certificateBytes, IdentityRecoveryCodec.parseAccountDescriptor(descriptorData)).signerKey.displayName)) {
         ThrowHelpers.throwCause(invalidInput);
         return null;
      }

      StepTimer basis = new StepTimer(handler);
      AccountRecord record = store.state;
      // A record counts only when its phase is "COMPLETE" and its verified text is non-empty;
      // otherwise it is treated as absent and the request fails with KIT_REQUIRED.
      if (record != null && (!Objects2.areEqual(record.phase, "COMPLETE") || record.verified.length() <= 0)) {
         record = null;
      }

      if (record == null) {
         ThrowHelpers.throwCause(ProtocolErrorCode.KIT_REQUIRED);
         return null;
      }

      byte[] body = record.body;
      // The identity hash is checked against a 64-character lowercase hex pattern, and the
      // relation id must be exactly 32 bytes.
      if (!HashUtil.matchesRegex("[0-9a-f]{64}", identity) || relation.length != 32) {
         ThrowHelpers.throwCause(invalidInput);
         return null;
      }

      // The relation id must contain at least one non-zero byte.
      boolean hasNonZeroByte = false;
      for (byte value : relation) {
         if (value != 0) {
            hasNonZeroByte = true;
            break;
         }
      }

      // Accepted sizes are 1 to 512 bytes for the descriptor and 1 to 2048 bytes for the
      // certificate; for example, a 513-byte descriptor is rejected.
      if (!hasNonZeroByte || descriptorData.length < 1 || descriptorData.length >= 513 || certificateBytes.length < 1 || certificateBytes.length >= 2049) {
         ThrowHelpers.throwCause(invalidInput);
         return null;
      }

      // The descriptor and certificate are parsed again, this time through StepTimer under the
      // PIN_DESCRIPTOR and PIN_CERTIFICATE steps, and these parsed objects are the ones used from
      // here on.
      RecoveryAccountDescriptor descriptor = (RecoveryAccountDescriptor) basis.timedCall(VaultStep.PIN_DESCRIPTOR, new RelayMessageDecoder(descriptorData, 0));
      RecoveryDeviceEpochCertificate certificate = (RecoveryDeviceEpochCertificate) basis.timedCall(VaultStep.PIN_CERTIFICATE, new MultiTask(certificateBytes, descriptor, 5));
      IdentityRecord signer = certificate.signerKey.identityRecord;
      long version = certificate.version;
      // The certificate's signer must be the identity being pinned, compared as hex strings.
      if (!signer.personId.hex.equals(identity)) {
         ThrowHelpers.throwCause(pinMismatch);
         return null;
      }

      LinkedHashMap state = PayloadCodec.decodeMap(body);
      RecoveryAccountDescriptor ownDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(state, "descriptor"));
      // Pinning the account's own descriptor is rejected.
      if (MessageDigest.isEqual(ownDescriptor.keyOne.digest(), descriptor.keyOne.digest())) {
         ThrowHelpers.throwCause(pinMismatch);
         return null;
      }

      // A mutable copy of the contacts is edited and later written back as a whole array.
      List contactList = PayloadCodec.getList(state, "contacts");
      ArrayList contacts = new ArrayList<>(contactList);
      // Contacts are matched by the hex of the descriptor's keyOne digest, not by the full
      // descriptor digest; the full digest is compared later for an existing contact.
      String descriptorKey = ByteArrays.digestHex(descriptor.keyOne.digest(), new SwitchFunction(1));
      // Pinning the account's own current identity is rejected.
      if (IdentityRecoveryCodec.parseDeviceEpochCertificate(PayloadCodec.bytesField(state, "currentCertificate"), ownDescriptor).signerKey.identityRecord.personId.hex.equals(identity)) {
         ThrowHelpers.throwCause(pinMismatch);
         return null;
      }

      // The identity must not already be known under another contact.
      int contactCount = contacts.size();
      // Contacts whose key matches descriptorKey are skipped, so an identity already pinned under
      // this same contact passes on to the epoch rules below.
      for (int i = 0; i < contactCount; i++) {
         LinkedHashMap contact = PayloadCodec.toLinkedMap((CborMap) contacts.get(i));
         RecoveryAccountDescriptor contactDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(contact, "descriptor"));
         if (!ByteArrays.digestHex(contactDescriptor.keyOne.digest(), new SwitchFunction(1)).equals(descriptorKey)) {
            List known = PayloadCodec.getList(contact, "knownCertificates");
            for (Object entry : known) {
               // Each known certificate is parsed against its own contact's descriptor before its
               // signer identity is compared.
               if (IdentityRecoveryCodec.parseDeviceEpochCertificate(PayloadCodec.bytesOf((CborValue) entry), contactDescriptor).signerKey.identityRecord.personId.hex.equals(identity)) {
                  ThrowHelpers.throwCause(pinMismatch);
                  return null;
               }
            }
         }
      }

      int contactIndex = -1;
      int count = contacts.size();
      // Finds the first contact with the same key; contactIndex stays -1 when the contact is new.
      for (int i = 0; i < count; i++) {
         if (ByteArrays.digestHex(IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(PayloadCodec.toLinkedMap((CborMap) contacts.get(i)), "descriptor")).keyOne.digest(), new SwitchFunction(1)).equals(descriptorKey)) {
            contactIndex = i;
            break;
         }
      }

      // A negative epoch skips the whole block and ends in STALE. For example, epoch 0 with no
      // matching contact proceeds, while epoch 1 with no matching contact fails with STALE.
      if (epoch >= 0L) {
         long generation;
         if (contactIndex < 0) {
            generation = 0L;
         } else {
            generation = ConsentMetadata.getConsentGeneration(PayloadCodec.toLinkedMap((CborMap) contacts.get(contactIndex)));
         }

         if (generation == epoch) {
            CborMap contactMap;
            if (contactIndex < 0) {
               // Caps the list at 256 contacts: a list already holding 256 rejects a new one with
               // CAPACITY.
               if (contacts.size() >= 256) {
                  ThrowHelpers.throwCause(capacity);
                  return null;
               }

               // A new contact starts unblocked at consent generation 0, with the certificate's
               // version as maxEpoch, this certificate as its only known one, and this relation id
               // as its only relation.
               contactMap = PayloadCodec.buildMap(new ValuePair[]{
                  new ValuePair("descriptor", new CborByteString(IdentityRecoveryCodec.serializeAccountDescriptor(descriptor))),
                  new ValuePair("maxEpoch", new CborInteger(version)),
                  new ValuePair("knownCertificates", new CborArray(ListFactory.listOf(new CborByteString(IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate))))),
                  new ValuePair("blocked", new CborBoolean(false)),
                  new ValuePair("consentGeneration", new CborInteger(0L)),
                  new ValuePair("blockReason", new StringValue2("NONE")),
                  new ValuePair("consent", new StringValue2("PREVIOUSLY_ACCEPTED")),
                  new ValuePair("relationIds", new CborArray(ListFactory.listOf(new CborByteString(relation)))),
                  new ValuePair("revokedIdentityDigests", new CborArray(EmptyList.INSTANCE)),
                  new ValuePair("routes", new CborArray(EmptyList.INSTANCE))
               });
            } else {
               LinkedHashMap contact = PayloadCodec.toLinkedMap((CborMap) contacts.get(contactIndex));
               // Same keyOne but a different full descriptor digest means the contact's descriptor
               // differs, so the pin is refused.
               if (!MessageDigest.isEqual(IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(contact, "descriptor")).digest(), descriptor.digest())) {
                  ThrowHelpers.throwCause(pinMismatch);
                  return null;
               }

               Object blocked = MapsKt.getValue(contact, "blocked");
               if (((CborBoolean) blocked).value) {
                  ThrowHelpers.throwCause(ProtocolErrorCode.BLOCKED);
                  return null;
               }

               long maxEpoch = PayloadCodec.getLong(contact, "maxEpoch");
               Iterable knownEntries = PayloadCodec.getList(contact, "knownCertificates");
               ArrayList knownCertificates = new ArrayList<>(ListIteratorPlus.collectionSizeOrDefault(knownEntries));
               for (Object entry : knownEntries) {
                  // Stored certificates are parsed against the incoming descriptor, which the
                  // check above has shown to have the same digest as the stored one.
                  knownCertificates.add(IdentityRecoveryCodec.parseDeviceEpochCertificate(PayloadCodec.bytesOf((CborValue) entry), descriptor));
               }

               // Three-way comparison of the certificate's version with the contact's maxEpoch: 1
               // means newer, 0 the same epoch, -1 older.
               int comparison = version < maxEpoch ? -1 : version == maxEpoch ? 0 : 1;
               if (comparison > 0) {
                  // A newer epoch: the certificate is added and the identities it supersedes are revoked.
                  if (!Companion.isAtOrBefore(version, ((Number) store.clock.now()).longValue())) {
                     List revoked = PayloadCodec.getList(contact, "revokedIdentityDigests");
                     for (Object digest : revoked) {
                        // A signer whose identity digest was revoked earlier cannot come back
                        // under a newer epoch.
                        if (MessageDigest.isEqual(PayloadCodec.bytesOf((CborValue) digest), signer.identityDigest().toByteArray())) {
                           ThrowHelpers.throwCause(conflict);
                           return null;
                        }
                     }

                     for (Object item : knownCertificates) {
                        RecoveryDeviceEpochCertificate known = (RecoveryDeviceEpochCertificate) item;
                        // A new signer that reuses the signing key or the encryption key of any
                        // known certificate is refused.
                        if (Objects2.areEqual(known.signerKey.identityRecord.signingPublicKey, signer.signingPublicKey) || Objects2.areEqual(known.signerKey.identityRecord.encryptionPublicKey, signer.encryptionPublicKey)) {
                           ThrowHelpers.throwCause(conflict);
                           return null;
                        }
                     }

                     ArrayList certificates = ListUtil.plusElement(knownCertificates, certificate);
                     Iterable revokedEntries = PayloadCodec.getList(contact, "revokedIdentityDigests");
                     ArrayList revokedDigests = new ArrayList<>(ListIteratorPlus.collectionSizeOrDefault(revokedEntries));
                     for (Object entry : revokedEntries) {
                        revokedDigests.add(PayloadCodec.bytesOf((CborValue) entry));
                     }

                     // Every known signer identity is superseded by the new epoch, so its digest
                     // joins the revoked list.
                     ArrayList supersededDigests = new ArrayList<>(ListIteratorPlus.collectionSizeOrDefault(knownCertificates));
                     for (Object item : knownCertificates) {
                        supersededDigests.add(((RecoveryDeviceEpochCertificate) item).signerKey.identityRecord.identityDigest().toByteArray());
                     }

                     ArrayList combinedDigests = ListUtil.plusAll(revokedDigests, supersededDigests);
                     HashSet seen = new HashSet<>();
                     ArrayList uniqueDigests = new ArrayList<>();
                     // Duplicates are dropped by their string encoding, keeping the first
                     // occurrence and its order. For example, revoked [A] plus superseded [A, B]
                     // yields [A, B].
                     for (Object digest : combinedDigests) {
                        if (seen.add(PayloadCodec.encodeToString((byte[]) digest))) {
                           uniqueDigests.add(digest);
                        }
                     }

                     List relationIds = PayloadCodec.getList(contact, "relationIds");
                     // Limits after the update: at most 32 certificates, at most 256 revoked
                     // digests, and fewer than 32 relation ids before this one is appended;
                     // breaking any of them gives CAPACITY.
                     if (certificates.size() <= 32 && uniqueDigests.size() <= 256 && relationIds.size() < 32) {
                        Iterable entries = ((CborMap) contacts.get(contactIndex)).entries;
                        ArrayList updatedEntries = new ArrayList<>(ListIteratorPlus.collectionSizeOrDefault(entries));
                        // The entries are rebuilt in their existing order, and only the five named
                        // keys are replaced; consentGeneration, blocked and any other keys are
                        // copied unchanged.
                        for (Object item : entries) {
                           CborMapEntry entry = (CborMapEntry) item;
                           CborText key = entry.key;
                           switch (key.value) {
                              case "revokedIdentityDigests": {
                                 ArrayList encoded = new ArrayList<>(ListIteratorPlus.collectionSizeOrDefault(uniqueDigests));
                                 for (Object digest : uniqueDigests) {
                                    encoded.add(new CborByteString((byte[]) digest));
                                 }
                                 entry = new CborMapEntry(key, new CborArray(encoded));
                                 break;
                              }
                              case "maxEpoch":
                                 entry = new CborMapEntry(key, new CborInteger(version));
                                 break;
                              case "knownCertificates": {
                                 ArrayList encoded = new ArrayList<>(ListIteratorPlus.collectionSizeOrDefault(certificates));
                                 for (Object known : certificates) {
                                    encoded.add(new CborByteString(IdentityRecoveryCodec.serializeDeviceEpochCertificate((RecoveryDeviceEpochCertificate) known)));
                                 }
                                 entry = new CborMapEntry(key, new CborArray(encoded));
                                 break;
                              }
                              case "consent":
                                 entry = new CborMapEntry(key, new StringValue2("PREVIOUSLY_ACCEPTED"));
                                 break;
                              case "relationIds":
                                 entry = new CborMapEntry(key, new CborArray(ListUtil.plusElement(relationIds, new CborByteString(relation))));
                                 break;
                              default:
                                 break;
                           }

                           updatedEntries.add(entry);
                        }

                        contacts.set(contactIndex, new CborMap(updatedEntries));
                        // The update callback runs before the commit, and only on this newer-epoch
                        // path.
                        onUpdated.invoke();
                        // The body is re-encoded with the new contacts array and committed as a
                        // copy of the record; the remaining copyWith$default arguments stay null.
                        store.commitState(AccountRecord.copyWith$default(record, null, PayloadCodec.replaceField(body, "contacts", new CborArray(contacts)), null, null, null, null, null, null, null, null, null, null, null, 32763), handler);
                        return store.getStatus(handler);
                     }

                     ThrowHelpers.throwCause(capacity);
                     return null;
                  }

                  ThrowHelpers.throwCause(conflict);
                  return null;
               }

               // Same or older epoch: only the already known certificate of the current epoch is accepted.
               ArrayList sameEpoch = new ArrayList<>();
               for (Object item : knownCertificates) {
                  if (((RecoveryDeviceEpochCertificate) item).version == maxEpoch) {
                     sameEpoch.add(item);
                  }
               }

               // At the same epoch, exactly one known certificate may carry maxEpoch, and the
               // incoming certificate must have its digest. An older version fails through
               // comparison != 0. For example, maxEpoch 3 with one stored v3 certificate accepts
               // only that same v3 certificate.
               if (sameEpoch.size() != 1 || comparison != 0 || !MessageDigest.isEqual(((RecoveryDeviceEpochCertificate) ListUtil.single(sameEpoch)).getDigest(), certificate.getDigest())) {
                  ThrowHelpers.throwCause(conflict);
                  return null;
               }

               List revoked = PayloadCodec.getList(contact, "revokedIdentityDigests");
               for (Object digest : revoked) {
                  if (MessageDigest.isEqual(PayloadCodec.bytesOf((CborValue) digest), signer.identityDigest().toByteArray())) {
                     ThrowHelpers.throwCause(conflict);
                     return null;
                  }
               }

               List relationIds = PayloadCodec.getList(contact, "relationIds");
               // An already recorded relation id makes the call idempotent: it returns the current
               // status without committing anything.
               for (Object existing : relationIds) {
                  if (MessageDigest.isEqual(PayloadCodec.bytesOf((CborValue) existing), relation)) {
                     return store.getStatus(handler);
                  }
               }

               // A contact holding 32 relation ids cannot take another.
               if (relationIds.size() >= 32) {
                  ThrowHelpers.throwCause(capacity);
                  return null;
               }

               Iterable entries = ((CborMap) contacts.get(contactIndex)).entries;
               ArrayList updatedEntries = new ArrayList<>(ListIteratorPlus.collectionSizeOrDefault(entries));
               // Only relationIds and consent are replaced on this path; maxEpoch, the
               // certificates and the revoked digests stay as they were.
               for (Object item : entries) {
                  CborMapEntry entry = (CborMapEntry) item;
                  CborText key = entry.key;
                  String name = key.value;
                  if (Objects2.areEqual(name, "relationIds")) {
                     entry = new CborMapEntry(key, new CborArray(ListUtil.plusElement(relationIds, new CborByteString(relation))));
                  } else if (Objects2.areEqual(name, "consent")) {
                     entry = new CborMapEntry(key, new StringValue2("PREVIOUSLY_ACCEPTED"));
                  }

                  updatedEntries.add(entry);
               }

               contactMap = new CborMap(updatedEntries);
            }

            // New contacts are appended at the end, and existing ones are replaced in place so the
            // list order is kept.
            if (contactIndex < 0) {
               contacts.add(contactMap);
            } else {
               contacts.set(contactIndex, contactMap);
            }

            store.commitState(AccountRecord.copyWith$default(record, null, PayloadCodec.replaceField(body, "contacts", new CborArray(contacts)), null, null, null, null, null, null, null, null, null, null, null, 32763), handler);
            return store.getStatus(handler);
         }
      }

      // Reached when the epoch is negative or differs from the contact's consent generation.
      ThrowHelpers.throwCause(ProtocolErrorCode.STALE);
      return null;
   }

   /** The epoch comparison of the pinning step: whether epoch lies at or before now. */
   static final class Companion {
      /**
       * The bound is inclusive: an epoch equal to now counts as at or before.
       */
      static boolean isAtOrBefore(long epoch, long now) {
         return epoch <= now;
      }
   }
}
