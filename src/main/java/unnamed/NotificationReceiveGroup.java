/*
 * Holds one notification receive group's key material. The constructor checks the group id, keys,
 * signatures and optional secret, rejecting bad input through ErrorReporter.fail, and keeps
 * private copies of every array. The copy accessors and copy() hand out fresh arrays and throw
 * IllegalStateException once close has run, and close zeroes every stored array the first time it
 * is called. The accessors and close all synchronize on the instance, so a copy cannot overlap a
 * wipe, and toString never prints contents.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class NotificationReceiveGroup implements AutoCloseable {
    public final ExpiringKey header;
    public final int groupId;
    public final ArrayList publicKeys;
    public final boolean requireKeys;
    public final ArrayList signatures;
    public final byte[] secret;
    /**
     * Set by close; every accessor checks it under the same lock.
     */
    public boolean closed;

    public NotificationReceiveGroup(ExpiringKey header, int groupId, boolean requireKeys, List publicKeys, List signatures, byte[] secret) {
        // getClass() makes a null key or signature list fail with NullPointerException before any
        // other check.
        publicKeys.getClass();
        signatures.getClass();
        this.header = header;
        this.groupId = groupId;
        this.requireKeys = requireKeys;
        byte[] secretCopy = null;
        // groupId must be 1 to 65535, and at most 128 keys are allowed.
        if (!(1 <= groupId && groupId < 65536 && publicKeys.size() <= 128)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // A header, when given, must carry the same key version as the group.
        if (header != null && header.epoch != groupId) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // A secret is accepted only together with a header and must be 1 to 1061 bytes long.
        if (secret != null) {
            if (header == null) {
                ErrorReporter.fail("Failed requirement.");
                throw null;
            }
            if (!(1 <= secret.length && secret.length < 1062)) {
                ErrorReporter.fail("Failed requirement.");
                throw null;
            }
        }
        if (!publicKeys.isEmpty()) {
            Iterator it = publicKeys.iterator();
            while (it.hasNext()) {
                byte[] key = (byte[]) it.next();
                // Each key must be exactly 97 bytes long and start with byte 1.
                if (key.length != 97 || key[0] != 1) {
                    ErrorReporter.fail("Failed requirement.");
                    throw null;
                }
            }
        }
        List keyIds = new ArrayList(CollectionUtil.sizeOrDefault(publicKeys));
        Iterator it2 = publicKeys.iterator();
        while (it2.hasNext()) {
            // A signed key is a version byte, the 32-byte public key and its 64-byte signature;
            // the key itself is what must not repeat.
            keyIds.add(ByteArrays.wrapKey(java.util.Arrays.copyOfRange((byte[]) it2.next(), 1, 33)));
        }
        // Duplicates are caught by comparing sizes: for example, three keys whose bytes 1 to 32
        // give only two distinct values fail, even if their signatures differ.
        if (Lists.distinct(keyIds).size() != keyIds.size()) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // At most 144 signatures are allowed, each exactly 128 bytes long.
        if (!(signatures.size() <= 144)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        if (!signatures.isEmpty()) {
            Iterator it3 = signatures.iterator();
            while (it3.hasNext()) {
                if (((byte[]) it3.next()).length != 128) {
                    ErrorReporter.fail("Failed requirement.");
                    throw null;
                }
            }
        }
        // Signatures are allowed only when requireKeys is true and at least one key is present.
        if (!signatures.isEmpty() && (!requireKeys || publicKeys.isEmpty())) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        List signatureIds = new ArrayList(CollectionUtil.sizeOrDefault(signatures));
        Iterator it4 = signatures.iterator();
        while (it4.hasNext()) {
            signatureIds.add(ByteArrays.wrapKey(ByteArrays.copyRange((byte[]) it4.next(), 0, 64)));
        }
        // The first 64 bytes of each signature must be unique across the list.
        if (Lists.distinct(signatureIds).size() != signatures.size()) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // Groups the signatures through the adapter; each grouped value, read as a number, must be
        // at most 16.
        Collection collectionValues = ((LinkedHashMap) CborFields.groupBy(new IterableKeyAdapter(signatures, 0))).values();
        if (collectionValues == null || !collectionValues.isEmpty()) {
            Iterator it5 = collectionValues.iterator();
            while (it5.hasNext()) {
                if (((Number) it5.next()).intValue() > 16) {
                    ErrorReporter.fail("Failed requirement.");
                    throw null;
                }
            }
        }
        // Keys, signatures and secret are stored as copies, so later changes to the caller's
        // arrays do not reach the group, and close zeroes only these copies.
        ArrayList keyCopies = new ArrayList(CollectionUtil.sizeOrDefault(publicKeys));
        for (byte[] key : (List<byte[]>) publicKeys) {
            keyCopies.add(java.util.Arrays.copyOf((byte[]) key, ((byte[]) key).length));
        }
        this.publicKeys = keyCopies;
        ArrayList signatureCopies = new ArrayList(CollectionUtil.sizeOrDefault(signatures));
        for (byte[] signature : (List<byte[]>) signatures) {
            signatureCopies.add(java.util.Arrays.copyOf((byte[]) signature, ((byte[]) signature).length));
        }
        this.signatures = signatureCopies;
        if (secret != null) {
            secretCopy = java.util.Arrays.copyOf(secret, secret.length);
        }
        this.secret = secretCopy;
    }

    @Override
    public synchronized void close() {
        if (!this.closed) {
            this.closed = true;
            Iterator it = this.publicKeys.iterator();
            while (it.hasNext()) {
                ByteArrays.wipe((byte[]) it.next());
            }
            Iterator it2 = this.signatures.iterator();
            while (it2.hasNext()) {
                ByteArrays.wipe((byte[]) it2.next());
            }
            byte[] secretBytes = this.secret;
            if (secretBytes != null) {
                java.util.Arrays.fill(secretBytes, 0, secretBytes.length, (byte) 0);
            }
        }
    }

    /**
     * Returns a fresh copy of each key, so the caller may wipe its result without touching the
     * group.
     */
    public final synchronized ArrayList copyPublicKeys() {
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        ArrayList keyCopies = new ArrayList(CollectionUtil.sizeOrDefault(this.publicKeys));
        for (byte[] key : (List<byte[]>) this.publicKeys) {
            keyCopies.add(java.util.Arrays.copyOf((byte[]) key, ((byte[]) key).length));
        }
        return keyCopies;
    }

    public final synchronized NotificationReceiveGroup copy() {
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        // Runs the full constructor again on the stored arrays, which repeats every check and
        // copies the arrays once more, so closing either group leaves the other intact.
        return new NotificationReceiveGroup(this.header, this.groupId, this.requireKeys, this.publicKeys, this.signatures, this.secret);
    }

    @Override
    public final String toString() {
        return "NotificationReceiveGroup(REDACTED)";
    }

    public final synchronized ArrayList copySignatures() {
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        ArrayList signatureCopies = new ArrayList(CollectionUtil.sizeOrDefault(this.signatures));
        for (byte[] signature : (List<byte[]>) this.signatures) {
            signatureCopies.add(java.util.Arrays.copyOf((byte[]) signature, ((byte[]) signature).length));
        }
        return signatureCopies;
    }

    /**
     * Returns null when the group has no secret.
     */
    public final synchronized byte[] getSecretCopy() {
        byte[] current;
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        current = this.secret;
        return current != null ? java.util.Arrays.copyOf(current, current.length) : null;
    }
}
