/*
 * Opens or creates an identity kept by an IdentityVault as a marker, an encrypted blob and a key.
 * get() first asks the vault which artifacts and leftover temp files exist. A complete set is
 * loaded and a partial set is refused. An empty set either fails at stage 0 or starts creation.
 * Creation writes the marker first, then makes a wrapping key and key pair, writes the encrypted
 * blob, and rereads the identity to confirm it round-trips, zeroing its working buffers whether it
 * succeeds or fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.SecretKey;

public final class IdentityBootstrap implements Task {
    /**
     * Selects what get() does: 0 only loads an existing complete identity, while any other value
     * also creates one when the vault is empty.
     */
    public final int stage;
    public final IdentityVault vault;

    public IdentityBootstrap(IdentityVault vault, int stage) {
        this.stage = stage;
        this.vault = vault;
    }

    @Override
    public final Object get() {
        // Every throwable, including checked I/O and security exceptions from the vault, leaves
        // through sneakyThrow unchanged, so get() needs no throws clause.
        try {
            int i = this.stage;
            IdentityVault this_ = this.vault;
            switch (i) {
                case 0:
                    ArtifactState state = this_.inspectState();
                    boolean z = state.blobTemp;
                    boolean z2 = state.markerTemp;
                    boolean z3 = state.key;
                    boolean z4 = state.blob;
                    boolean z5 = state.marker;
                    // Complete means marker, blob and key are all present and neither temp file
                    // remains; a leftover temp file makes the state incomplete even when all three
                    // artifacts exist.
                    if (z5 && z4 && z3 && !z2 && !z) {
                        return this_.loadOrRecoverIdentity();
                    }
                    // Any artifact or temp file at all gives PARTIAL_STATE, and none gives
                    // UNINITIALIZED, so a caller can tell an empty vault from one that is half
                    // built.
                    throw new ContextStateException2(z5 || z4 || z3 || z2 || z ? VaultErrorCode.PARTIAL_STATE : VaultErrorCode.UNINITIALIZED, "Identity vault is not complete", null);
                default:
                    ArtifactState state2 = this_.inspectState();
                    boolean z6 = state2.blobTemp;
                    boolean z7 = state2.markerTemp;
                    boolean z8 = state2.key;
                    boolean z9 = state2.blob;
                    boolean z10 = state2.marker;
                    if (z10 && z9 && z8 && !z7 && !z6) {
                        return this_.loadOrRecoverIdentity();
                    }
                    // Unlike stage 0, a fully empty vault falls through to creation here, but a
                    // partial one is refused rather than overwritten.
                    if (z10 || z9 || z8 || z7 || z6) {
                        throw new ContextStateException2(VaultErrorCode.PARTIAL_STATE, "Identity vault is partially initialized; explicit recovery is required", null);
                    }
                    SecureRandom secureRandom = this_.secureRandom;
                    byte[] bArr = new byte[16];
                    // Draw a marker id until it has at least one non-zero byte.
                    while (true) {
                        secureRandom.nextBytes(bArr);
                        // The inner loop returns or throws at the first non-zero byte, so the
                        // while loop repeats only when all 16 drawn bytes came out zero.
                        for (int i2 = 0; i2 < 16; i2++) {
                            if (bArr[i2] != 0) {
                                byte[] bArrBuildMarkerContext = this_.buildMarkerContext(bArr);
                                byte[] bArrDigest2 = HashUtil.digest2("SHA-256", bArrBuildMarkerContext);
                                // SHA-256 yields 32 bytes; the check guards the fixed marker
                                // layout built below.
                                if (bArrDigest2.length != 32) {
                                    ErrorReporter.failRequirement("Failed requirement.");
                                    return null;
                                }
                                // Marker layout is the magic, a 4-byte big-endian version 1, the
                                // 16-byte id and the 32-byte digest of the marker context; the
                                // capacity reserves 12 bytes for magic plus version.
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(12 + bArr.length + bArrDigest2.length);
                                byte[] byteArray;
                                try {
                                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                                    try {
                                        dataOutputStream.write(IdentityVault.markerMagic);
                                        dataOutputStream.writeInt(1);
                                        dataOutputStream.write(bArr);
                                        dataOutputStream.write(bArrDigest2);
                                    } catch (Throwable th) {
                                        Objects2.closeFinally(dataOutputStream, th);
                                        throw th;
                                    }
                                    dataOutputStream.close();
                                    byteArray = byteArrayOutputStream.toByteArray();
                                    // With a 16-byte id and a 32-byte digest, a 60-byte result
                                    // means magic plus version took exactly 12 bytes, so a magic
                                    // of any other length fails here.
                                    if (byteArray.length != 60) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                } catch (Throwable th2) {
                                    Objects2.closeFinally(byteArrayOutputStream, th2);
                                    throw th2;
                                }
                                byteArrayOutputStream.close();
                                byte[] bArrEncodePrivateIdentity = null;
                                byte[] bArrE2 = null;
                                IdentityKeyPair identityKeyPairLoadOrRecoverIdentity;
                                try {
                                    try {
                                        // The marker is written before any key exists. If a later
                                        // step fails, the vault holds a marker without a blob,
                                        // which inspectState reports as partial, so the next get()
                                        // throws PARTIAL_STATE instead of creating a second
                                        // identity.
                                        this_.writeArtifactAtomically(this_.resolveArtifact("identity.marker"), byteArray, this_.resolveArtifact(".identity.marker.tmp"));
                                        SecretKey secretKeyCreateWrappingKey = this_.createWrappingKey();
                                        IdentityKeyPair identityKeyPairGenerateKeyPair = RelayProtocol2.generateKeyPair(secureRandom);
                                        bArrEncodePrivateIdentity = IdentityVault.encodePrivateIdentity(identityKeyPairGenerateKeyPair);
                                        // The same marker context whose digest sits in the marker
                                        // is passed to encryptBlob together with the wrapping key
                                        // and the encoded private identity.
                                        bArrE2 = IdentityVault.encryptBlob(secretKeyCreateWrappingKey, bArrBuildMarkerContext, bArrEncodePrivateIdentity);
                                        this_.writeArtifactAtomically(this_.resolveArtifact("identity.blob"), bArrE2, this_.resolveArtifact(".identity.blob.tmp"));
                                        // Rereading through the normal load path checks that the
                                        // stored artifacts decode to the identity just generated;
                                        // any difference is reported as POST_WRITE_MISMATCH.
                                        identityKeyPairLoadOrRecoverIdentity = this_.loadOrRecoverIdentity();
                                        if (!IdentityVault.identitiesMatch(identityKeyPairGenerateKeyPair, identityKeyPairLoadOrRecoverIdentity)) {
                                            throw new ContextStateException2(VaultErrorCode.POST_WRITE_MISMATCH, "Reread identity differs from the generated identity", null);
                                        }
                                    } catch (ContextStateException2 e) {
                                        throw e;
                                    } catch (GeneralSecurityException e2) {
                                        throw new ContextStateException2(VaultErrorCode.KEYSTORE_FAILURE, "Identity creation failed after durable initialization intent", e2);
                                    } catch (IOException e3) {
                                        throw new ContextStateException2(VaultErrorCode.IO_UNCERTAIN, "Identity creation encountered uncertain physical I/O", e3);
                                    }
                                } catch (Throwable th3) {
                                    // On failure, every buffer made so far is zeroed before
                                    // rethrowing; the encoded identity and blob are still null if
                                    // the failure came before they were created.
                                    Arrays.fill(bArr, (byte) 0);
                                    Arrays.fill(bArrBuildMarkerContext, (byte) 0);
                                    Arrays.fill(byteArray, (byte) 0);
                                    if (bArrEncodePrivateIdentity != null) {
                                        Arrays.fill(bArrEncodePrivateIdentity, (byte) 0);
                                    }
                                    if (bArrE2 != null) {
                                        Arrays.fill(bArrE2, (byte) 0);
                                    }
                                    throw th3;
                                }
                                // The success path zeroes the same buffers, and the key pair
                                // returned is the reread one rather than the generated one.
                                Arrays.fill(bArr, (byte) 0);
                                Arrays.fill(bArrBuildMarkerContext, (byte) 0);
                                Arrays.fill(byteArray, (byte) 0);
                                Arrays.fill(bArrEncodePrivateIdentity, (byte) 0);
                                Arrays.fill(bArrE2, (byte) 0);
                                return identityKeyPairLoadOrRecoverIdentity;
                            }
                        }
                    }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
