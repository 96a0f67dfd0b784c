/*
 * Applies one of three operations to its argument, chosen by kind, and each one works from the
 * same key bytes. Kind 0 checks that key still equals the serialized account descriptor followed
 * by the device epoch certificate of a ProfileSource. Kind 1 reads key as stored trust bytes and
 * loads the account entries from them. It then rebuilds a NotificationReceiveProfile that keeps
 * only the groups those entries still vouch for. Any other kind decodes key as an image through
 * BitmapUtils, with a callback to a MediaCancelGuard check passed along.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class ActionDispatcher implements Transform {
    /**
     * Selects the branch of apply: 0, 1, or any other value for the image decode.
     */
    public final int kind;
    /**
     * Held by reference, not copied. The image branch decodes a copy of it, and the trust branch
     * reads it through copies made by StoredTrust.
     */
    public final byte[] key;

    public ActionDispatcher(byte[] op, int i) {
        this.kind = i;
        this.key = op;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                ProfileSource source = (ProfileSource) obj;
                // The stored digest must still match the current account and device material
                byte[] combined = ProtocolCodecs.concat(new byte[][]{
                        IdentityRecoveryCodec.serializeAccountDescriptor(source.accountDescriptor),
                        IdentityRecoveryCodec.serializeDeviceEpochCertificate(source.deviceEpochCertificate)});
                // MessageDigest.isEqual also returns false when the lengths differ. Its result
                // goes to ProtocolCodecs.require together with AUTHORITY_CHANGED.
                ProtocolCodecs.require(MessageDigest.isEqual(this.key, combined), ProtocolError.AUTHORITY_CHANGED);
                return Unit.INSTANCE;
            }
            case 1: {
                NotificationReceiveProfile receiveProfile = (NotificationReceiveProfile) obj;
                // One timestamp, in whole seconds, is used for every validity check below, so all
                // groups are judged at the same instant.
                long j = System.currentTimeMillis() / 1000;
                // The trust store reads the profile's stored bytes; this view never writes them.
                TrustStore trustStore = new TrustStore(new StoredTrust(this.key), new Setter(30, Long.valueOf(j)));
                LinkedHashMap store2;
                try {
                    Iterable listEntries = trustStore.listEntries();
                    // The map is sized for the entry count with a floor of 16, so a small store
                    // still gets a default-sized map.
                    int mapCapacity = Capacity.capacityFor(CollectionUtil.sizeOf(listEntries));
                    if (mapCapacity < 16) {
                        mapCapacity = 16;
                    }
                    store2 = new LinkedHashMap(mapCapacity);
                    for (Object next : listEntries) {
                        // Entries are indexed by record id. If two entries share an id, the later
                        // one replaces the earlier.
                        store2.put(((AccountEntry) next).record.id, next);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        Objects2.closeFinally(trustStore, th);
                    }
                }
                Objects2.closeFinally(trustStore, null);
                List list = receiveProfile.toProfileList();
                ArrayList arrayList = new ArrayList();
                try {
                    // Keep groups without a header, and groups whose key entry is active and currently valid
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        NotificationReceiveGroup notificationReceiveGroup = (NotificationReceiveGroup) it.next();
                        ExpiringKey header = notificationReceiveGroup.header;
                        // A group with no header has nothing to verify, so it is copied through as
                        // it is.
                        if (header == null) {
                            arrayList.add(notificationReceiveGroup.copy());
                            continue;
                        }
                        String str = header.keyId;
                        AccountEntry entry = (AccountEntry) store2.get(str);
                        // A header that names an unknown or inactive entry drops the group without
                        // any error.
                        if (entry == null || !entry.active) {
                            continue;
                        }
                        AccountRecord2 accountRecord2 = entry.record;
                        // notBefore is inclusive and notAfter is exclusive. With 100 and 200, a j
                        // of 199 keeps the group and a j of 200 drops it.
                        if (j < accountRecord2.notBefore || j >= accountRecord2.notAfter) {
                            continue;
                        }
                        // The header is rebuilt from the record itself. A kept group carries this
                        // rebuilt header, not the stored one.
                        ExpiringKey head = ProtocolCodec.buildRelationSnapshot(accountRecord2);
                        String keyId = head.keyId;
                        if (!head.isValidAt(j)) {
                            continue;
                        }
                        // If the rebuilt header names a different key or epoch than the stored
                        // group, this throws. That ends the whole apply rather than dropping one
                        // group.
                        if (!keyId.equals(str) || head.epoch != notificationReceiveGroup.groupId) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        List copyPublicKeys = notificationReceiveGroup.copyPublicKeys();
                        List copySignatures = notificationReceiveGroup.copySignatures();
                        byte[] secretCopy = notificationReceiveGroup.getSecretCopy();
                        try {
                            boolean keep;
                            AccountBinding binding = entry.binding;
                            // Keep rule: an entry with a binding needs a secret whose opened
                            // session matches the pinned fingerprint. An entry without a binding
                            // keeps only groups that carry no secret.
                            if (binding != null) {
                                if (secretCopy == null) {
                                    keep = false;
                                } else {
                                    // A bound entry is kept only if the opened session matches the pinned header
                                    DocumentSession session = RelayProtocol2.openSession(keyId, binding.sealedKey, secretCopy);
                                    boolean matches;
                                    try {
                                        String fingerprint = session.header.fingerprint;
                                        KeyHeader pinned = entry.pinnedHeader;
                                        // With no pinned header the fingerprint is compared
                                        // against null, which a String never equals, so the group
                                        // is dropped.
                                        matches = fingerprint.equals(pinned != null ? pinned.fingerprint : null);
                                    } catch (Throwable th) {
                                        try {
                                            throw th;
                                        } finally {
                                            Objects2.closeFinally(session, th);
                                        }
                                    }
                                    Objects2.closeFinally(session, null);
                                    keep = matches;
                                }
                            } else {
                                keep = secretCopy == null;
                            }
                            if (keep) {
                                arrayList.add(new NotificationReceiveGroup(head, notificationReceiveGroup.groupId, notificationReceiveGroup.requireKeys, copyPublicKeys, copySignatures, secretCopy));
                            }
                        } finally {
                            // The copied keys, signatures and secret are zeroed once each group is
                            // decided, whether it was kept, dropped or threw.
                            Iterator it3 = copyPublicKeys.iterator();
                            while (it3.hasNext()) {
                                ByteArrays.wipe((byte[]) it3.next());
                            }
                            Iterator it4 = copySignatures.iterator();
                            while (it4.hasNext()) {
                                ByteArrays.wipe((byte[]) it4.next());
                            }
                            if (secretCopy != null) {
                                Arrays.fill(secretCopy, 0, secretCopy.length, (byte) 0);
                            }
                        }
                    }
                    // The result is built with 1, false and two empty lists, followed by the
                    // filtered groups.
                    return new NotificationReceiveProfile(1, false, EmptyList.INSTANCE, EmptyList.INSTANCE, arrayList);
                } finally {
                    // On every exit, including after the result has been built, close is called on
                    // each source group and on each collected group.
                    Iterator it9 = list.iterator();
                    while (it9.hasNext()) {
                        ((NotificationReceiveGroup) it9.next()).close();
                    }
                    Iterator it10 = arrayList.iterator();
                    while (it10.hasNext()) {
                        ((NotificationReceiveGroup) it10.next()).close();
                    }
                }
            }
            default: {
                MediaCancelGuard guard = (MediaCancelGuard) obj;
                // Decoding works on a copy, so key itself is never handed out. The copy is zeroed
                // after decoding, even if decoding throws.
                byte[] blob = Arrays.copyOf(this.key, this.key.length);
                try {
                    BitmapUtils bm = BitmapUtils.instance;
                    // 1280 is passed to decodeScaled as is, together with a callback bound to
                    // guard.checkActive.
                    return BitmapUtils.decodeScaled(blob, 1280, new ReflectiveAction(0, guard, MediaCancelGuard.class, "checkActive", "checkActive()V", 4));
                } finally {
                    Arrays.fill(blob, 0, blob.length, (byte) 0);
                }
            }
        }
    }

    /** Stored trust bytes, read only: each read gets a copy. */
    public static final class StoredTrust implements RelaySetup {
        /**
         * Shares the caller's array, because the constructor does not copy it.
         */
        public final byte[] bytes;

        public StoredTrust(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] readBytes() {
            return Arrays.copyOf(bytes, bytes.length);
        }

        @Override
        public void writeBytes(byte[] bytes) {
            // Writes are refused, so the source bytes stay unchanged.
            throw new UnsupportedOperationException("Stored trust bytes are read only");
        }
    }
}
