/*
 * Checks and holds a receive-side notification profile in one of two forms: its own identifier,
 * flag and key lists, or a list of receive groups. The constructor copies the groups first, then
 * checks the identifier range, the key counts, lengths and uniqueness, and the pq and grouping
 * rules. Only after that does it store copies of the keys. When groups are present, a trial
 * encoding must succeed, or every group copy is closed and the failure is rethrown. toBytes and
 * toProfileList prefer the groups when present, and close wipes every held key and closes every
 * group, after which both of those methods throw IllegalStateException.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Receive-side notification profile. Holds copies of the signed keys (97 bytes each) and kem keys
 * (128 bytes each), or copies of a list of receive groups; close wipes and closes them.
 */
public final class NotificationReceiveProfile implements AutoCloseable {
    public boolean closed;

    public final int identifier;

    public final boolean pqEnabled;

    public final ArrayList signedKeys;

    public final ArrayList kemKeys;

    public final ArrayList receiveProfiles;

    public NotificationReceiveProfile(
        int identifier,
        boolean pqEnabled,
        List signedKeys,
        List kemKeys,
        List receiveProfiles) {
        // This index is used only by the failure path that closes the group copies.
        int i = 0;
        this.identifier = identifier;
        this.pqEnabled = pqEnabled;
        ArrayList profileCopies;
        if (receiveProfiles != null) {
            // Groups are copied before any check runs, and each copy comes from the group's own
            // copy method.
            profileCopies = new ArrayList<>(CollectionUtil.sizeOrDefault(receiveProfiles));
            Iterator profiles = receiveProfiles.iterator();
            while (profiles.hasNext()) {
                profileCopies.add(((NotificationReceiveGroup) profiles.next()).copy());
            }
        } else {
            profileCopies = null;
        }
        this.receiveProfiles = profileCopies;
        int id = this.identifier;
        // The identifier must lie in 1..65535 because toBytes writes it as a 2-byte short. 65535
        // becomes 0xFFFF, while 0 and 65536 fail here.
        if (1 > id || id >= 65536) {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        int size = signedKeys.size();
        if (size >= 0) {
            // At most 128 signed keys are allowed, so a list of 129 fails.
            if (!(size < 129)) {
                Requirements.fail("Failed requirement.");
                throw null;
            }
            if (!signedKeys.isEmpty()) {
                Iterator keys = signedKeys.iterator();
                while (keys.hasNext()) {
                    byte[] key = (byte[]) keys.next();
                    // Each signed key must be exactly 97 bytes and must begin with byte 1.
                    if (!(key.length == 97 && key[0] == 1)) {
                        Requirements.fail("Failed requirement.");
                        throw null;
                    }
                }
            }
            // No two signed keys may be equal.
            IndexSpan indices = new IndexSpan(0, signedKeys.size() - 1, 1);
            // The span is empty when there are no keys, so the pairwise check is skipped.
            // Otherwise each index is compared with every earlier one, which takes 8128
            // comparisons for 128 keys.
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator outer = indices.iterator();
                while (outer.hasNext()) {
                    int index = ((IndexIterator) outer).nextInt();
                    IndexSpan earlier = new IndexSpan(0, index - 1, 1);
                    if (!(earlier instanceof Collection) || !((Collection) earlier).isEmpty()) {
                        Iterator inner = earlier.iterator();
                        while (inner.hasNext()) {
                            if (Arrays.equals(
                                    (byte[]) signedKeys.get(index),
                                    (byte[]) signedKeys.get(((IndexIterator) inner).nextInt()))) {
                                Requirements.fail("Failed requirement.");
                                throw null;
                            }
                        }
                    }
                }
            }
            // At most 144 kem keys are allowed. Any kem key at all also needs pqEnabled and at
            // least one signed key.
            if (kemKeys.size() > 144
                || (!kemKeys.isEmpty() && (!this.pqEnabled || signedKeys.isEmpty()))) {
                Requirements.fail("Failed requirement.");
                throw null;
            }
            if (!kemKeys.isEmpty()) {
                Iterator keys = kemKeys.iterator();
                while (keys.hasNext()) {
                    // Every kem key must be exactly 128 bytes.
                    if (((byte[]) keys.next()).length != 128) {
                        Requirements.fail("Failed requirement.");
                        throw null;
                    }
                }
            }
            // Each group of kem keys may hold at most 16 entries.
            Collection values = ((LinkedHashMap) CborCodec.countGroups(new IterableKeyAdapter(kemKeys, 1))).values();
            // An empty count map passes without iterating, and a single count of 17 fails.
            if (values == null || !values.isEmpty()) {
                Iterator counts = values.iterator();
                while (counts.hasNext()) {
                    if (((Number) counts.next()).intValue() > 16) {
                        Requirements.fail("Failed requirement.");
                        throw null;
                    }
                }
            }
            // No two kem keys may share their first 64 bytes.
            IndexSpan kemIndices = new IndexSpan(0, kemKeys.size() - 1, 1);
            if (!(kemIndices instanceof Collection) || !((Collection) kemIndices).isEmpty()) {
                Iterator outer = kemIndices.iterator();
                while (outer.hasNext()) {
                    int index = ((IndexIterator) outer).nextInt();
                    IndexSpan earlier = new IndexSpan(0, index - 1, 1);
                    if (!(earlier instanceof Collection) || !((Collection) earlier).isEmpty()) {
                        Iterator inner = earlier.iterator();
                        while (inner.hasNext()) {
                            // Only copies of bytes 0..63 are compared, so two kem keys that differ
                            // only in bytes 64..127 still count as duplicates.
                            if (Arrays.equals(
                                    ByteArrays.copyRange((byte[]) kemKeys.get(index), 0, 64),
                                    ByteArrays.copyRange((byte[]) kemKeys.get(((IndexIterator) inner).nextInt()), 0, 64))) {
                                Requirements.fail("Failed requirement.");
                                throw null;
                            }
                        }
                    }
                }
            }
            // Keys are copied only after every check passes, so close wipes these copies and not
            // the caller's arrays.
            ArrayList signedCopies = new ArrayList<>(CollectionUtil.sizeOrDefault(signedKeys));
            for (byte[] key : (List<byte[]>) signedKeys) {
                signedCopies.add(Arrays.copyOf(key, key.length));
            }
            this.signedKeys = signedCopies;
            ArrayList kemCopies = new ArrayList<>(CollectionUtil.sizeOrDefault(kemKeys));
            for (byte[] key : (List<byte[]>) kemKeys) {
                kemCopies.add(Arrays.copyOf(key, key.length));
            }
            this.kemKeys = kemCopies;
            List<NotificationReceiveGroup> list = this.receiveProfiles;
            if (list != null) {
                // The groups must encode; the trial encoding is wiped right away.
                try {
                    // The trial encoding shows the groups can be encoded. Its bytes are zeroed at
                    // once, and the return ends construction.
                    byte[] encoded = TableProtocol.encodeTableProposal(list, 4);
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                    return;
                } catch (Exception failure) {
                    // If encoding fails, every group copy is closed before the exception is
                    // rethrown, so none is left open.
                    List<NotificationReceiveGroup> list2 = this.receiveProfiles;
                    int length = list2.size();
                    while (i < length) {
                        list2.get(i).close();
                        i++;
                    }
                    throw failure;
                }
            }
            return;
        }
        Requirements.fail("Failed requirement.");
        throw null;
    }

    public byte[] toBytes() {
        synchronized (this) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            ArrayList list = this.receiveProfiles;
            if (list != null) {
                // Groups take precedence over the key fields, and their table encoding is the
                // whole output.
                return TableProtocol.encodeTableProposal(list, 4);
            }
            // The 8 extra bytes are the header: marker 2, identifier short, pq flag byte, signed
            // count short and kem count short, all big-endian by ByteBuffer default. With 2 signed
            // keys and 1 kem key the buffer is 8 + 194 + 128 = 330 bytes, and every byte is
            // written.
            ByteBuffer buffer = ByteBuffer.allocate(this.kemKeys.size() * 128 + (this.signedKeys.size() * 97 + 8));
            buffer.put((byte) 2);
            if (this.receiveProfiles != null) {
                throw new IllegalStateException("Check failed.");
            }
            buffer.putShort((short) this.identifier);
            if (this.receiveProfiles != null) {
                throw new IllegalStateException("Check failed.");
            }
            buffer.put(this.pqEnabled ? (byte) 1 : (byte) 0);
            buffer.putShort((short) this.signedKeys.size());
            buffer.putShort((short) this.kemKeys.size());
            Iterator signed = this.signedKeys.iterator();
            while (signed.hasNext()) {
                buffer.put((byte[]) signed.next());
            }
            Iterator kem = this.kemKeys.iterator();
            while (kem.hasNext()) {
                buffer.put((byte[]) kem.next());
            }
            return buffer.array();
        }
    }

    public List<NotificationReceiveGroup> toProfileList() {
        synchronized (this) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            // When groups are present, the caller gets fresh copies rather than the held groups.
            if (this.receiveProfiles != null) {
                List<NotificationReceiveGroup> list = this.receiveProfiles;
                List<NotificationReceiveGroup> arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(list));
                for (NotificationReceiveGroup notificationReceiveGroup : list) {
                    arrayList.add(notificationReceiveGroup.copy());
                }
                return arrayList;
            }
            // Without groups, a single group is built from the identifier, flag and held key
            // lists.
            return ListFactory.singleton(new NotificationReceiveGroup(null, this.identifier, this.pqEnabled, this.signedKeys, this.kemKeys, null));
        }
    }

    @Override
    public synchronized void close() {
        // Repeated calls do nothing. The flag is set first, so any later toBytes or toProfileList
        // call fails.
        if (!this.closed) {
            this.closed = true;
            Iterator signed = this.signedKeys.iterator();
            while (signed.hasNext()) {
                ByteArrays.wipe((byte[]) signed.next());
            }
            Iterator kem = this.kemKeys.iterator();
            while (kem.hasNext()) {
                ByteArrays.wipe((byte[]) kem.next());
            }
            if (this.receiveProfiles != null) {
                Iterator profiles = this.receiveProfiles.iterator();
                while (profiles.hasNext()) {
                    ((NotificationReceiveGroup) profiles.next()).close();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "NotificationReceiveProfile(REDACTED)";
    }
}
