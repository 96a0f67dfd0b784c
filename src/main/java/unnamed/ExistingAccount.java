/*
 * Holds an account id with private copies of two byte arrays, and rebuilds this device's session
 * for that account from local storage. openAccount requires an installation file under the app's
 * no-backup directory. It loads the installation identity and the identity vault's key pair, then
 * parses salt as an account descriptor and enrollmentBlob as a device-epoch certificate checked
 * against it. Once the certificate's identity and signer key match the device, it hashes a label,
 * the account id, both digests and the signing public key into the binding held by the returned
 * OpenedAccount.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

public final class ExistingAccount {
    public final String accountId;
    public final byte[] salt;
    public final byte[] enrollmentBlob;

    public ExistingAccount(String accountId, byte[] salt, byte[] enrollmentBlob) {
        this.accountId = accountId;
        // Copies are taken so that later changes to the caller's arrays cannot alter what
        // openAccount parses. A null array throws here.
        this.salt = Arrays.copyOf(salt, salt.length);
        this.enrollmentBlob = Arrays.copyOf(enrollmentBlob, enrollmentBlob.length);
    }

    /**
     * Opens the account from this device's existing installation and identity vault, checking that the
     * enrollment matches the device, and binds the session to the account, descriptor and certificate.
     */
    public final OpenedAccount openAccount(Context context) {
        String accountId = this.accountId;
        context.getClass();
        try {
            File noBackupFilesDir = context.getApplicationContext().getNoBackupFilesDir();
            byte[] magic = InstallationStore.MAGIC;
            accountId.getClass();
            // The directory is the fixed prefix plus accountId, so each account id has its own
            // installation directory.
            String directoryName = "exp6-b1-installation-".concat(accountId);
            File directory = new File(noBackupFilesDir, directoryName);
            if (!new File(directory, "installation.bin").isFile()) {
                throw new ContextStateException("EXISTING_ACCOUNT_UNAVAILABLE",
                        "Existing local recovery enrollment is unavailable or does not match the device", null);
            }
            InstallationIdentity installation = new InstallationStore(context, accountId).loadIdentity();
            Object vaultLock = IdentityVault.LOCK;
            String deviceId = installation.deviceId;
            RefOrRegex vaultDefaults = VaultDefaults.lazyInstance;
            String alias = Curve25519Field.namespaceSecret(accountId);
            IdentityKeyPair keys = new IdentityVault(context, deviceId, alias, accountId).open();
            CborOptions limits = IdentityRecoveryCodec.LIMITS;
            RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(this.salt);
            RecoveryDeviceEpochCertificate certificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(this.enrollmentBlob,
                    descriptor);
            // A mismatch in either the device id or the signing key gets the same code and message
            // as a missing enrollment, so callers cannot tell these cases apart.
            if (!certificate.identity.equals(installation.deviceId)
                    || !certificate.signerKey.identityRecord.signingPublicKey.equals(keys.identity.signingPublicKey)) {
                throw new ContextStateException("EXISTING_ACCOUNT_UNAVAILABLE",
                        "Existing local recovery enrollment is unavailable or does not match the device", null);
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            Charset charset = KotlinCharsets.b;
            // The label ends in a NUL byte, and a zero byte follows accountId. These separators
            // mean a different split between label and id cannot produce the same input stream.
            byte[] label = "org.lssp.exp6/b1/account-session-binding/v1\0".getBytes(charset);
            label.getClass();
            digest.update(label);
            byte[] accountBytes = accountId.getBytes(charset);
            accountBytes.getClass();
            digest.update(accountBytes);
            digest.update((byte) 0);
            digest.update(descriptor.digest());
            digest.update(certificate.getDigest());
            // This call feeds the public key as the final input and finishes the hash, giving the
            // 32-byte SHA-256 binding.
            byte[] binding = digest.digest(keys.identity.signingPublicKey.bytes());
            binding.getClass();
            return new OpenedAccount(installation, keys, binding);
        } catch (Exception exception) {
            throw new ContextStateException("EXISTING_ACCOUNT_UNAVAILABLE",
                    "Existing local recovery enrollment is unavailable or does not match the device", exception);
        }
    }

    @Override
    public final String toString() {
        // This fixed text leaves out the account id and both byte arrays.
        return "B1ExistingAccount(existing-local-enrollment)";
    }
}
