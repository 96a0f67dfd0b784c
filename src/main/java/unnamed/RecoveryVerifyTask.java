/*
 * Replaces one encoded part of a recovery kit's account record. Kind 0 handles account tables and
 * every other kind handles relays. Both kinds need the owner's state to be present with phase
 * "COMPLETE", or they throw KIT_REQUIRED. Encoding or validation failures surface as
 * INVALID_INPUT. The record is committed only when the new bytes differ, and the result is always
 * the owner's getStatus(null).
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Re-encodes the given entries for a completed recovery kit, checks them and stores the new encoding when it
 * differs from the stored one.
 */
public final class RecoveryVerifyTask implements Task {
    public final RecoveryKitStore owner;
    public final List items;
    public final int kind;

    public RecoveryVerifyTask(RecoveryKitStore recoverykitstore, List list, int i) {
        kind = i;
        owner = recoverykitstore;
        items = list;
    }

    @Override
    public final Object call() {
        int i = kind;
        List list = items;
        RecoveryKitStore recoverykitstore = owner;
        switch (i) {
            case 0: {
                AccountRecord accountrecord = recoverykitstore.state;
                if (accountrecord != null) {
                    // A record in any phase other than "COMPLETE" is treated the same as having no
                    // record.
                    if (!Objects2.areEqual(accountrecord.phase, "COMPLETE"))
                        accountrecord = null;
                    if (accountrecord != null) {
                        byte[] abyte0 = accountrecord.tables;
                        LinkedHashMap linkedhashmap = PayloadCodec.decodeMap(accountrecord.body);
                        CborOptions cborlimits = IdentityRecoveryCodec.descriptorLimits;
                        // s is the owner's key from the record's own descriptor, formatted with
                        // ByteFormatter(1). The loop below formats every contact's key the same
                        // way.
                        String s = ByteArrays.joinToString(IdentityRecoveryCodec.parseAccountDescriptor(
                                PayloadCodec.bytesField(linkedhashmap, "descriptor")).keyOne.getBytes(), new ByteFormatter(1));
                        Iterable contacts = PayloadCodec.getList(linkedhashmap, "contacts");
                        ArrayList descriptors = new ArrayList<>(CollectionUtil.collectionSizeOrDefault(contacts));
                        for (CborValue cborvalue : (Iterable<CborValue>) contacts) {
                            CborOptions cborlimits1 = IdentityRecoveryCodec.descriptorLimits;
                            descriptors.add(ByteArrays.joinToString(IdentityRecoveryCodec.parseAccountDescriptor(
                                    PayloadCodec.bytesField(PayloadCodec.toLinkedMap((CborMap) cborvalue), "descriptor"))
                                    .keyOne.getBytes(), new ByteFormatter(1)));
                        }
                        Set set = ListUtil.toSet(descriptors);
                        byte[] encoded;
                        try {
                            encoded = PayloadCodec.encodeTables(list);
                            // Decoding the fresh encoding with the contact key set and the owner
                            // key checks that the new tables fit those keys. An
                            // AccountOperationException from encoding or from this check becomes
                            // INVALID_INPUT.
                            PayloadCodec.decodeTables(encoded, set, s);
                        } catch (AccountOperationException accountoperationexception) {
                            ThrowHelpers.throwCause(ProtocolErrorCode.INVALID_INPUT);
                            return null;
                        }
                        // The stored tables are decoded without key checks, only to compare hashes
                        // by accountId.
                        ArrayList stored = PayloadCodec.decodeTables(abyte0, null, null);
                        int capacity = MapUtil.mapCapacity(CollectionUtil.collectionSizeOrDefault(stored));
                        // Capacity is never below 16. When stored ids repeat, the later entry
                        // replaces the earlier in this map.
                        LinkedHashMap storedById = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                        for (Object item : stored) {
                            storedById.put(((AccountTableEntry) item).accountId, item);
                        }
                        // An entry already stored under the same id must keep its hash
                        for (Object item : list) {
                            AccountTableEntry accounttableentry = (AccountTableEntry) item;
                            AccountTableEntry existing = (AccountTableEntry) storedById.get(accounttableentry.accountId);
                            if (existing != null && !Objects2.areEqual(existing.hash, accounttableentry.hash)) {
                                ThrowHelpers.throwCause(ProtocolErrorCode.INVALID_INPUT);
                                return null;
                            }
                        }
                        // Identical bytes skip the commit, so repeating a call with the same
                        // entries changes no state.
                        if (!MessageDigest.isEqual(encoded, abyte0)) {
                            recoverykitstore.commitState(AccountRecord.copyWith(accountrecord, null, null, null, null, null,
                                    null, null, null, encoded, null, null, null, null, 32255), null);
                        }
                        return recoverykitstore.getStatus(null);
                    }
                }
                ThrowHelpers.throwCause(ProtocolErrorCode.KIT_REQUIRED);
                return null;
            }
            default: {
                AccountRecord accountrecord2 = recoverykitstore.state;
                if (accountrecord2 != null) {
                    if (!Objects2.areEqual(accountrecord2.phase, "COMPLETE"))
                        accountrecord2 = null;
                    if (accountrecord2 != null) {
                        byte[] encoded;
                        try {
                            encoded = PayloadCodec.encodeRelays(list);
                            // The relay encoding is checked against the record's
                            // relayConfiguration before anything is stored.
                            recoverykitstore.validateRelays(encoded, accountrecord2.relayConfiguration);
                        } catch (AccountOperationException accountoperationexception) {
                            ThrowHelpers.throwCause(ProtocolErrorCode.INVALID_INPUT);
                            return null;
                        }
                        // The new relay bytes are compared with the stored closeKeys and committed
                        // only when they differ.
                        if (!MessageDigest.isEqual(encoded, accountrecord2.closeKeys)) {
                            recoverykitstore.commitState(AccountRecord.copyWith(accountrecord2, null, null, null, null, null,
                                    null, null, null, null, encoded, null, null, null, 31743), null);
                        }
                        return recoverykitstore.getStatus(null);
                    }
                }
                ThrowHelpers.throwCause(ProtocolErrorCode.KIT_REQUIRED);
                return null;
            }
        }
    }
}
