package unnamed;

/**
 * Imports a recovery document into the vault with the password the user gave, then gives the
 * account status. The password array is the caller's and is wiped by the caller.
 */
public final class PasswordHolder implements BinaryOperation {
    public final char[] password;
    public final int mode;

    public PasswordHolder(char[] password, int mode) {
        this.password = password;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object first, Object second) {
        SecureVault vault = (SecureVault) first;
        byte[] document = (byte[]) second;
        synchronized (vault) {
            vault.insertRecord(this.password, document);
            return vault.openDefaultStore(null);
        }
    }
}
