/*
 * Holds one contact pin for an account: an epoch, a blocked flag, a salt and three lists of byte
 * arrays. The constructor copies the salt and each list element, and every getter hands back fresh
 * copies, so edits to the caller's arrays do not reach the pin's data. The pin state starts from
 * the blocked flag, and updatePinState later replaces state and timestamp together only when the
 * new state agrees with that flag. The alias accessors return the same copies as the getters under
 * other names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class AccountContactPin {
    public final String accountName;
    public final long epoch;
    public final boolean blocked;
    public final byte[] salt;
    public final ArrayList ciphertexts;
    public final ArrayList publicKeys;
    public final ArrayList sealedKeys;
    public OriginKind pinState;
    public long timestamp;
    // The contact's consent generation, set by the store that lists the pin; callers also read
    // it as registration. The epoch is also read as maxEpoch, and blocked as retired and pinned.
    public long generation;
    public long registration;
    public final long maxEpoch;
    public final boolean retired;
    public final boolean pinned;

    public AccountContactPin(String accountName, long j, boolean z, byte[] bArr, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        // Throws NullPointerException for a null name before any field is set.
        accountName.getClass();
        this.accountName = accountName;
        // maxEpoch is always the same value as epoch.
        this.epoch = this.maxEpoch = j;
        // retired and pinned always mirror blocked.
        this.blocked = this.retired = this.pinned = z;
        // Sets up the rule that updatePinState enforces: a blocked pin has a state other than
        // NONE, and an unblocked pin has NONE.
        this.pinState = this.blocked ? OriginKind.LEGACY_UNKNOWN : OriginKind.NONE;
        // Copies the salt; a null array fails here with NullPointerException.
        this.salt = Arrays.copyOf(bArr, bArr.length);
        // Copies each element, so a null element throws NullPointerException; the other two lists
        // below follow the same pattern.
        ArrayList arrayList4 = new ArrayList(CollectionUtil.collectionSize(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            byte[] bArr2 = (byte[]) it.next();
            arrayList4.add(Arrays.copyOf(bArr2, bArr2.length));
        }
        this.ciphertexts = arrayList4;
        ArrayList arrayList5 = new ArrayList(CollectionUtil.collectionSize(arrayList2));
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            byte[] bArr3 = (byte[]) it2.next();
            arrayList5.add(Arrays.copyOf(bArr3, bArr3.length));
        }
        this.publicKeys = arrayList5;
        ArrayList arrayList6 = new ArrayList(CollectionUtil.collectionSize(arrayList3));
        Iterator it3 = arrayList3.iterator();
        while (it3.hasNext()) {
            byte[] bArr4 = (byte[]) it3.next();
            arrayList6.add(Arrays.copyOf(bArr4, bArr4.length));
        }
        this.sealedKeys = arrayList6;
    }

    /**
     * Builds a new list of new arrays on each call, so changing the result leaves the stored
     * ciphertexts untouched.
     */
    public final ArrayList getCiphertexts() {
        ArrayList arrayList = this.ciphertexts;
        ArrayList arrayList2 = new ArrayList(CollectionUtil.collectionSize(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            byte[] bArr = (byte[]) it.next();
            arrayList2.add(Arrays.copyOf(bArr, bArr.length));
        }
        return arrayList2;
    }

    /**
     * Needs a non-negative timestamp and a state that matches blocked. For example, a blocked pin
     * given NONE fails, and an unblocked pin given NONE passes.
     */
    public final void updatePinState(long j, OriginKind originKind) {
        // Rejects a null state with NullPointerException.
        originKind.getClass();
        if (j < 0 || this.blocked != (originKind != OriginKind.NONE)) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        // Reached only after both checks pass, so timestamp and state are written together.
        this.timestamp = j;
        this.pinState = originKind;
    }

    public final byte[] getSalt() {
        byte[] bArr = this.salt;
        return Arrays.copyOf(bArr, bArr.length);
    }

    public final ArrayList getPublicKeys() {
        ArrayList arrayList = this.publicKeys;
        ArrayList arrayList2 = new ArrayList(CollectionUtil.collectionSize(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            byte[] bArr = (byte[]) it.next();
            arrayList2.add(Arrays.copyOf(bArr, bArr.length));
        }
        return arrayList2;
    }

    public final ArrayList getSealedKeys() {
        ArrayList arrayList = this.sealedKeys;
        ArrayList arrayList2 = new ArrayList(CollectionUtil.collectionSize(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            byte[] bArr = (byte[]) it.next();
            arrayList2.add(Arrays.copyOf(bArr, bArr.length));
        }
        return arrayList2;
    }

    /** The salt is the encoded account descriptor the pin was made for. */
    public final byte[] descriptor() {
        return getSalt();
    }

    /**
     * Same copy as descriptor(); each call allocates a new array.
     */
    public final byte[] getDescriptor() {
        return getSalt();
    }

    public final byte[] getAccountKey() {
        return getSalt();
    }

    /**
     * Same list copy as getCiphertexts under another name.
     */
    public final ArrayList certificates() {
        return getCiphertexts();
    }

    public final ArrayList publicKeys() {
        return getPublicKeys();
    }

    /**
     * Same copy as getPublicKeys.
     */
    public final ArrayList getAllowedKeys() {
        return getPublicKeys();
    }

    public final ArrayList sealedKeys() {
        return getSealedKeys();
    }

    /**
     * Same copy as getSealedKeys.
     */
    public final ArrayList getRevokedDigests() {
        return getSealedKeys();
    }

    @Override
    public final String toString() {
        // Prints only epoch and blocked, leaving the name, salt and key lists out of logs.
        return "AccountContactPin(epoch=" + this.epoch + ", blocked=" + this.blocked + ", REDACTED)";
    }
}
