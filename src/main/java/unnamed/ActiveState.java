/*
 * Journal state made of a published head plus raw state bytes, compared by value. The head and the
 * array contents together define equality, hashing and the printed form.
 */
package unnamed;

import java.util.Arrays;

public final class ActiveState implements JournalState {
    public final PublishedHead head;
    /**
     * The constructor stores the array as given, without copying it, so a later change by the
     * caller is seen through this field, through equals and through hashCode.
     */
    public final byte[] stateBytes;
    // Callers also read the state bytes as frame and secret.
    public final byte[] frame;
    public final byte[] secret;

    public ActiveState(PublishedHead publishedHead, byte[] bArr) {
        this.head = publishedHead;
        // All three names point to one array, so writing through any of them changes the other
        // two.
        this.stateBytes = this.frame = this.secret = bArr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActiveState) {
                ActiveState activeState = (ActiveState) obj;
                if (this.head.equals(activeState.head)) {
                    byte[] bArr = this.stateBytes;
                    byte[] bArr2 = activeState.stateBytes;
                    // Arrays.equals compares contents, so two states with equal bytes held in
                    // different arrays are equal.
                    if (Arrays.equals(bArr, bArr2)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The head hash times 31 plus the content hash of the bytes, which agrees with equals.
        int hashCode = this.head.hashCode() * 31;
        byte[] bArr = this.stateBytes;
        return Arrays.hashCode(bArr) + hashCode;
    }

    @Override
    public final String toString() {
        byte[] bArr = this.stateBytes;
        // Every byte value is printed, so a large state gives a long string.
        String arrays = Arrays.toString(bArr);
        return "Active(head=" + this.head + ", stateBytes=" + arrays + ")";
    }
}
