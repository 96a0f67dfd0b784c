/*
 * Holds an account string, a note string and three byte arrays as one key. Equality covers all
 * five values, and the string form is built from the account and two of the arrays. The
 * constructor stores its own copies of the arrays, then exposes each value a second time under
 * another field name. Those alias fields point at the same array objects, so a write through one
 * shows through the other.
 */
package unnamed;

import java.util.Arrays;

public final class AccountInboxCloseKey {
    public final String accountId;
    public final String inboxId;
    public final byte[] keyMaterial;
    public final byte[] saltOne;
    public final byte[] saltTwo;
    // Callers also read the fields under their relay names.
    public final String relayId;
    public final byte[] instanceId;
    public final byte[] locator;
    public final byte[] admin;
    public final String peer;

    /**
     * Each getClass call throws NullPointerException on a null array before anything is stored;
     * account and inboxNote are not checked. The arrays shift by one place: inboxIdentifier goes
     * to saltOne, salt1 to saltTwo and salt2 to keyMaterial.
     */
    public AccountInboxCloseKey(String account, byte[] inboxIdentifier, byte[] salt1, byte[] salt2, String inboxNote) {
        salt1.getClass();
        salt2.getClass();
        inboxIdentifier.getClass();
        this.accountId = account;
        this.inboxId = inboxNote;
        this.saltOne = Arrays.copyOf(inboxIdentifier, inboxIdentifier.length);
        this.saltTwo = Arrays.copyOf(salt1, salt1.length);
        this.keyMaterial = Arrays.copyOf(salt2, salt2.length);
        this.relayId = account;
        this.instanceId = this.saltOne;
        this.locator = this.saltTwo;
        this.admin = this.keyMaterial;
        this.peer = inboxNote;
    }

    /**
     * Separate Digester instances (2 and 3) turn the two arrays into text, joined with colons
     * after the account id; inboxId and keyMaterial play no part.
     */
    public final String toKeyString() {
        Digester digester = new Digester(2);
        String saltSummary = ByteArrays.joinToString(this.saltOne, digester);
        Digester digester2 = new Digester(3);
        String inboxIdentifier = ByteArrays.joinToString(this.saltTwo, digester2);
        return this.accountId + ":" + saltSummary + ":" + inboxIdentifier;
    }

    public final String uniqueKey() {
        return toKeyString();
    }

    public final boolean equals(Object other) {
        if (other instanceof AccountInboxCloseKey) {
            AccountInboxCloseKey key = (AccountInboxCloseKey) other;
            return key.accountId.equals(this.accountId) && key.inboxId.equals(this.inboxId) && Arrays.equals(key.saltOne, this.saltOne) && Arrays.equals(key.saltTwo, this.saltTwo) && Arrays.equals(key.keyMaterial, this.keyMaterial);
        }
        return false;
    }

    /**
     * This agrees with equals because equal keys yield equal key strings; keys that differ only in
     * inboxId or keyMaterial share a hash code.
     */
    public final int hashCode() {
        return toKeyString().hashCode();
    }

    /**
     * Fixed text, so printing a key never shows its contents.
     */
    public final String toString() {
        return "AccountInboxCloseKey(REDACTED)";
    }
}
