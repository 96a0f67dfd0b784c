/*
 * Stores one identity key pair per vault namespace under the app's no-backup directory, encrypted
 * with an AES-256-GCM key held in AndroidKeyStore. The vault has two files: a 60-byte marker
 * holding a 16-byte install id and a SHA-256 digest, and a blob holding the GCM-encrypted private
 * identity. The bytes from buildMarkerContext tie both files to this vault: their hash must equal
 * the marker digest, and they are the blob's associated data, so files copied under another
 * package, namespace, alias or device id fail to load. loadIdentity runs an IdentityBootstrap task
 * under a lock stripe chosen from the canonical vault path. loadOrRecoverIdentity checks the
 * marker, loads the key, then decrypts and parses the blob, in that order. writeArtifactAtomically
 * writes, syncs and rereads a temporary file before renaming it onto its target, and inspectState
 * reports which files and which key alias are present.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Instances do not change after construction, and every path is derived from vaultDirectory. Two
 * instances with the same package and namespace therefore share files and, through withLock, one
 * lock stripe.
 */
public final class IdentityVault {
    /** Held by callers that read the installation and the identity as one step. */
    public static final Object LOCK = new Object();

    /**
     * Eight-byte ASCII tags that open the marker, blob, plaintext identity and associated-data
     * encodings. Each reader rejects input whose first bytes differ, so one kind of artifact
     * cannot be parsed as another.
     */
    public static final byte[] markerMagic;
    public static final byte[] blobMagic;
    public static final byte[] privateMagic;
    public static final byte[] aadMagic;
    /**
     * The pattern strings admit 8 to 128 letters, digits, underscores and hyphens for device ids.
     * The alias pattern also admits dots. Namespaces take 1 to 48 of the device-id characters, so
     * a namespace holds no slash or dot and forms a single path segment.
     */
    public static final RegexPattern deviceIdPattern;
    public static final RegexPattern aliasPattern;
    public static final RegexPattern namespacePattern;
    /**
     * These three strings are encoded into the marker context, so changing any of them for an
     * existing vault makes loading fail with CONTEXT_MISMATCH.
     */
    public final String deviceId;
    public final String keyAlias;
    public final String namespace;
    public final String packageName;
    /**
     * The path is canonical, so symlinks and dot segments are already resolved when
     * resolveArtifact and withLock use it. It sits under getNoBackupFilesDir, which Android
     * excludes from backup.
     */
    public final File vaultDirectory;
    public final SecureRandom secureRandom;

    static {
        markerMagic = ResourceUtils.getBytesNonNull(StandardCharsets.US_ASCII, "IPIVMRK1", StandardCharsets.US_ASCII);
        blobMagic = "IPIVBLB1".getBytes(StandardCharsets.US_ASCII);
        privateMagic = "IPIVKEY1".getBytes(StandardCharsets.US_ASCII);
        aadMagic = "IPIVAAD1".getBytes(StandardCharsets.US_ASCII);
        deviceIdPattern = new RegexPattern("[A-Za-z0-9_-]{8,128}");
        aliasPattern = new RegexPattern("[A-Za-z0-9._-]{8,128}");
        namespacePattern = new RegexPattern("[A-Za-z0-9_-]{1,48}");
    }

    public IdentityVault(final Context context, final String deviceId, final String keyAlias, final String namespace) {
        try {
            this.deviceId = deviceId;
            this.keyAlias = keyAlias;
            this.namespace = namespace;
            // The application context fixes the package name and directory to the app, whichever
            // component was passed in.
            final Context applicationContext = context.getApplicationContext();
            this.packageName = applicationContext.getPackageName();
            // Example: namespace "main" gives a directory named identity-vault-main inside the
            // no-backup directory, canonicalised before any check runs.
            this.vaultDirectory = new File(applicationContext.getNoBackupFilesDir(), "identity-vault-".concat(namespace)).getCanonicalFile();
            this.secureRandom = new SecureRandom();
            // Validation runs after the fields are assigned. A failing pattern is reported through
            // ErrorReporter, and construction then ends with an exception.
            if (!IdentityVault.deviceIdPattern.matches(deviceId)) {
                ErrorReporter.report("Invalid deviceId");
                throw null;
            }
            if (!IdentityVault.aliasPattern.matches(keyAlias)) {
                ErrorReporter.report("Invalid Keystore alias");
                throw null;
            }
            if (!IdentityVault.namespacePattern.matches(namespace)) {
                ErrorReporter.report("Invalid vault namespace");
                throw null;
            }
            // The parent of the canonical vault directory is checked against the canonical
            // no-backup directory, so a directory that resolved somewhere else is rejected.
            if (!Objects2.isWithin(this.vaultDirectory.getParentFile(), applicationContext.getNoBackupFilesDir().getCanonicalFile())) {
                ErrorReporter.report("Identity vault escaped noBackupFilesDir");
                throw null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unchanged, including a checked
            // IOException from getCanonicalFile.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes the marker: 8-byte magic, 4-byte schema 1, 16-byte install id and 32-byte context
     * digest, which is 8+4+16+32 = 60 bytes. Every failure surfaces as ContextStateException2 with
     * MARKER_INVALID. The returned arrays are wiped later by loadOrRecoverIdentity.
     */
    public static DecodedMarker parseMarker(final byte[] array) {
        try {
            if (array.length != 60) {
                throw new ContextStateException2(VaultErrorCode.MARKER_INVALID, "Marker size mismatch", null);
            }
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
                DecodedMarker marker = null;
                try {
                    BinaryReader.expectMagic(dataInputStream, IdentityVault.markerMagic, VaultErrorCode.MARKER_INVALID);
                    if (dataInputStream.readInt() != 1) {
                        throw new ContextStateException2(VaultErrorCode.MARKER_INVALID, "Marker schema mismatch", null);
                    }
                    final byte[] array2 = new byte[16];
                    dataInputStream.readFully(array2);
                    final byte[] array3 = new byte[32];
                    dataInputStream.readFully(array3);
                    // A trailing byte leaves marker null, which falls through to the malformed
                    // branch below.
                    if (dataInputStream.read() == -1) {
                        // An all-zero install id is rejected as malformed
                        boolean b = true;
                        for (int i = 0; i < 16; ++i) {
                            if (array2[i] != 0) {
                                b = false;
                                break;
                            }
                        }
                        if (!b) {
                            marker = new DecodedMarker(array2, array3);
                        }
                    }
                    if (marker == null) {
                        // Both buffers are zeroed before the exception, so a rejected marker
                        // leaves no copies of the id or digest behind.
                        Arrays.fill(array2, 0, 16, (byte) 0);
                        Arrays.fill(array3, 0, 32, (byte) 0);
                        throw new ContextStateException2(VaultErrorCode.MARKER_INVALID, "Marker is malformed", null);
                    }
                } catch (Throwable failure) {
                    Objects2.closeSuppressing(dataInputStream, failure);
                    throw failure;
                }
                dataInputStream.close();
                return marker;
            } catch (ContextStateException2 ex) {
                throw ex;
            } catch (IOException ex2) {
                throw new ContextStateException2(VaultErrorCode.MARKER_INVALID, "Marker is truncated", ex2);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes the plaintext written by encodePrivateIdentity: magic, schema 1, then three fields
     * read by BinaryReader.readBytes with limits 512, 48 and 48. Their order matches the identity,
     * privateKey and publicKey fields as encodePrivateIdentity writes them.
     */
    public static IdentityKeyPair parsePrivateIdentity(final byte[] array) {
        try {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
                IdentityKeyPair identityKeyPair;
                try {
                    BinaryReader.expectMagic(dataInputStream, IdentityVault.privateMagic, VaultErrorCode.IDENTITY_INVALID);
                    if (dataInputStream.readInt() != 1) {
                        throw new ContextStateException2(VaultErrorCode.IDENTITY_INVALID, "Private schema mismatch", null);
                    }
                    final byte[] bytes = BinaryReader.readBytes(dataInputStream, 512, "public identity");
                    final byte[] bytes2 = BinaryReader.readBytes(dataInputStream, 48, "Ed25519 private key");
                    final byte[] bytes3 = BinaryReader.readBytes(dataInputStream, 48, "X25519 private key");
                    try {
                        // Both key fields must be exactly 48 bytes and nothing may follow them.
                        // For example, a 47-byte key, or one extra byte after the third field, is
                        // rejected.
                        if (bytes2.length != 48 || bytes3.length != 48 || dataInputStream.read() != -1) {
                            throw new ContextStateException2(VaultErrorCode.IDENTITY_INVALID, "Private identity has invalid lengths or trailing bytes", null);
                        }
                        identityKeyPair = new IdentityKeyPair(ProtocolCodec.parseRelationIdentity(bytes), bytes2, bytes3);
                    } finally {
                        // The three field buffers are zeroed whether or not the IdentityKeyPair
                        // was built.
                        Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                        Arrays.fill(bytes2, 0, bytes2.length, (byte) 0);
                        Arrays.fill(bytes3, 0, bytes3.length, (byte) 0);
                    }
                } catch (Throwable failure) {
                    Objects2.closeSuppressing(dataInputStream, failure);
                    throw failure;
                }
                dataInputStream.close();
                return identityKeyPair;
            } catch (ContextStateException2 ex) {
                throw ex;
            } catch (IOException ex2) {
                throw new ContextStateException2(VaultErrorCode.IDENTITY_INVALID, "Private identity is truncated", ex2);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses a blob (8 magic + 4 schema + 12 IV + 4 length + ciphertext) and decrypts it with
     * AES-GCM, using array as the associated data. With ciphertext bounds of 17 to 2048 bytes, a
     * blob spans 45 to 2076 bytes, the limits loadOrRecoverIdentity passes to readArtifact.
     */
    public static byte[] decryptBlob(final SecretKey secretKey, final byte[] array, final byte[] array2) {
        try {
            byte[] array3;
            int int1;
            byte[] array4;
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array2));
                try {
                    BinaryReader.expectMagic(dataInputStream, IdentityVault.blobMagic, VaultErrorCode.BLOB_INVALID);
                    // Schema 1 is the only value encodeBlob writes, and the only one accepted
                    // here.
                    if (dataInputStream.readInt() != 1) {
                        throw new ContextStateException2(VaultErrorCode.BLOB_INVALID, "Blob schema mismatch", null);
                    }
                    array3 = new byte[12];
                    dataInputStream.readFully(array3);
                    int1 = dataInputStream.readInt();
                    // The ciphertext includes the 16-byte GCM tag, so 17 is the smallest length
                    // with at least one plaintext byte. The declared length must also equal the
                    // bytes left: a declared 100 with 101 remaining fails here.
                    if (17 > int1 || int1 >= 2049 || int1 != dataInputStream.available()) {
                        Arrays.fill(array3, 0, 12, (byte) 0);
                        throw new ContextStateException2(VaultErrorCode.BLOB_INVALID, "Blob ciphertext size mismatch", null);
                    }
                    array4 = new byte[int1];
                    dataInputStream.readFully(array4);
                    if (dataInputStream.read() != -1) {
                        Arrays.fill(array3, 0, 12, (byte) 0);
                        Arrays.fill(array4, 0, int1, (byte) 0);
                        throw new ContextStateException2(VaultErrorCode.BLOB_INVALID, "Blob has trailing bytes", null);
                    }
                } catch (Throwable failure) {
                    Objects2.closeSuppressing(dataInputStream, failure);
                    throw failure;
                }
                dataInputStream.close();
            } catch (ContextStateException2 ex) {
                throw ex;
            } catch (IOException ex2) {
                throw new ContextStateException2(VaultErrorCode.BLOB_INVALID, "Blob is truncated", ex2);
            }
            try {
                final Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 2 is Cipher.DECRYPT_MODE, with a 128-bit tag and the stored 12-byte IV. The
                // AAD is supplied before doFinal. Any change to it or to the ciphertext makes
                // doFinal throw AEADBadTagException.
                instance.init(2, secretKey, new GCMParameterSpec(128, array3));
                instance.updateAAD(array);
                final byte[] doFinal = instance.doFinal(array4);
                return doFinal;
            } finally {
                // The IV and ciphertext copies are zeroed on success and on failure. The returned
                // plaintext is left for the caller to wipe.
                Arrays.fill(array3, 0, 12, (byte) 0);
                Arrays.fill(array4, 0, int1, (byte) 0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the framing that decryptBlob parses. Its preconditions match the reader's checks, a
     * 12-byte IV and 17 to 2048 bytes of ciphertext, and the length field equals the bytes that
     * follow, so its output passes decryptBlob's size checks.
     */
    public static byte[] encodeBlob(final byte[] array, final byte[] array2) throws IOException {
        try {
            if (array.length != 12) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
            if (!(17 <= array2.length && array2.length < 2049)) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] byteArray;
            try {
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try {
                    dataOutputStream.write(IdentityVault.blobMagic);
                    dataOutputStream.writeInt(1);
                    dataOutputStream.write(array);
                    dataOutputStream.writeInt(array2.length);
                    dataOutputStream.write(array2);
                } catch (Throwable failure) {
                    Objects2.closeSuppressing(dataOutputStream, failure);
                    throw failure;
                }
                dataOutputStream.close();
                byteArray = byteArrayOutputStream.toByteArray();
            } catch (Throwable failure) {
                Objects2.closeSuppressing(byteArrayOutputStream, failure);
                throw failure;
            }
            byteArrayOutputStream.close();
            return byteArray;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Serialises the identity as magic and schema 1, followed by the CBOR identity, private key
     * and public key, each preceded by its length as a big-endian int. Example: a 100-byte CBOR
     * identity and two 48-byte keys give 8+4+(4+100)+(4+48)+(4+48) = 220 bytes.
     */
    public static byte[] encodePrivateIdentity(final IdentityKeyPair identityKeyPair) throws IOException {
        try {
            final byte[] encodeCbor = CborCodec.encodeCbor(identityKeyPair.identity.toCborValue(), CborOptions.DEFAULT);
            final byte[] privateKeyBytes = identityKeyPair.privateKey.toByteArray();
            final byte[] publicKeyBytes = identityKeyPair.publicKey.toByteArray();
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] byteArray;
                try {
                    final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    try {
                        dataOutputStream.write(IdentityVault.privateMagic);
                        dataOutputStream.writeInt(1);
                        dataOutputStream.writeInt(encodeCbor.length);
                        dataOutputStream.write(encodeCbor);
                        dataOutputStream.writeInt(privateKeyBytes.length);
                        dataOutputStream.write(privateKeyBytes);
                        dataOutputStream.writeInt(publicKeyBytes.length);
                        dataOutputStream.write(publicKeyBytes);
                    } catch (Throwable failure) {
                        Objects2.closeSuppressing(dataOutputStream, failure);
                        throw failure;
                    }
                    dataOutputStream.close();
                    byteArray = byteArrayOutputStream.toByteArray();
                } catch (Throwable failure) {
                    Objects2.closeSuppressing(byteArrayOutputStream, failure);
                    throw failure;
                }
                byteArrayOutputStream.close();
                return byteArray;
            } finally {
                // The intermediate arrays are zeroed even if writing fails. The returned array is
                // left for the caller to wipe.
                Arrays.fill(encodeCbor, 0, encodeCbor.length, (byte) 0);
                Arrays.fill(privateKeyBytes, 0, privateKeyBytes.length, (byte) 0);
                Arrays.fill(publicKeyBytes, 0, publicKeyBytes.length, (byte) 0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] encryptBlob(final SecretKey secretKey, final byte[] array, final byte[] array2) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        try {
            byte[] array3 = null;
            byte[] doFinal = null;
            final Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE. No IV is passed because createWrappingKey requires
            // randomized encryption, so the keystore chooses the IV and getIV reports it.
            instance.init(1, secretKey);
            final byte[] iv = instance.getIV();
            try {
                // The length is checked because encodeBlob and decryptBlob accept only 12-byte
                // IVs.
                if (iv.length != 12) {
                    throw new ContextStateException2(VaultErrorCode.KEYSTORE_FAILURE, "AndroidKeyStore returned an unexpected GCM IV length", null);
                }
                instance.updateAAD(array);
                doFinal = instance.doFinal(array2);
                array3 = encodeBlob(iv, doFinal);
                return array3;
            } finally {
                // The IV and raw ciphertext are zeroed here. The framed blob that is returned
                // holds its own copy, made by the byte stream in encodeBlob.
                if (iv != null) {
                    Arrays.fill(iv, 0, iv.length, (byte) 0);
                }
                if (doFinal != null) {
                    Arrays.fill(doFinal, 0, doFinal.length, (byte) 0);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Opens the directory read-only and fsyncs it, so a new or renamed directory entry is
     * persisted and not just the file contents. Open and fsync failures become IOException. A
     * failing close is ignored because the sync result is already known by then.
     */
    public static void fsyncDirectory(final File file) throws IOException {
        FileDescriptor open;
        try {
            open = Os.open(file.getAbsolutePath(), OsConstants.O_RDONLY, 0);
        } catch (ErrnoException ex) {
            throw new IOException("Cannot open vault directory for fsync", ex);
        }
        try {
            Os.fsync(open);
        } catch (ErrnoException ex2) {
            throw new IOException("Cannot fsync vault directory", ex2);
        } finally {
            try {
                Os.close(open);
            } catch (ErrnoException ex3) {}
        }
    }

    /**
     * Compares two key pairs field by field: identity with equals, then private and public key
     * bytes with MessageDigest.isEqual. The && chain stops at the first mismatch, but all four
     * arrays are zeroed in finally either way.
     */
    public static boolean identitiesMatch(final IdentityKeyPair identityKeyPair, final IdentityKeyPair identityKeyPair2) {
        final byte[] privateKey1 = identityKeyPair.privateKey.toByteArray();
        final byte[] privateKey2 = identityKeyPair2.privateKey.toByteArray();
        final byte[] publicKey1 = identityKeyPair.publicKey.toByteArray();
        final byte[] publicKey2 = identityKeyPair2.publicKey.toByteArray();
        try {
            return identityKeyPair.identity.equals(identityKeyPair2.identity) && MessageDigest.isEqual(privateKey1, privateKey2) && MessageDigest.isEqual(publicKey1, publicKey2);
        } finally {
            Arrays.fill(privateKey1, 0, privateKey1.length, (byte) 0);
            Arrays.fill(privateKey2, 0, privateKey2.length, (byte) 0);
            Arrays.fill(publicKey1, 0, publicKey1.length, (byte) 0);
            Arrays.fill(publicKey2, 0, publicKey2.length, (byte) 0);
        }
    }

    // Associated data binding the vault to package, namespace, key alias, device id and install id
    public final byte[] buildMarkerContext(final byte[] array) {
        try {
            // The install id must be the 16 bytes from the marker. Layout: aadMagic, schema 1,
            // then the UTF-8 package name, namespace, alias and device id, each length-prefixed,
            // then the raw id. Example: a 15-byte package, namespace "main", an 8-byte alias and
            // an 8-byte device id give 12+19+8+12+12+16 = 79 bytes.
            if (array.length != 16) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
            final Charset utf8 = StandardCharsets.UTF_8;
            final byte[] bytesNonNull = ResourceUtils.getBytesNonNull(utf8, this.packageName, utf8);
            final byte[] bytes = this.namespace.getBytes(utf8);
            final byte[] bytes2 = this.keyAlias.getBytes(utf8);
            final byte[] bytes3 = this.deviceId.getBytes(utf8);
            // The length prefixes keep the encoding unambiguous. Without them, namespace "ab" with
            // alias "cdefghijk" and namespace "abc" with alias "defghijk" would produce the same
            // bytes.
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] byteArray;
                try {
                    final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    try {
                        dataOutputStream.write(IdentityVault.aadMagic);
                        dataOutputStream.writeInt(1);
                        dataOutputStream.writeInt(bytesNonNull.length);
                        dataOutputStream.write(bytesNonNull);
                        dataOutputStream.writeInt(bytes.length);
                        dataOutputStream.write(bytes);
                        dataOutputStream.writeInt(bytes2.length);
                        dataOutputStream.write(bytes2);
                        dataOutputStream.writeInt(bytes3.length);
                        dataOutputStream.write(bytes3);
                        dataOutputStream.write(array);
                    } catch (Throwable failure) {
                        Objects2.closeSuppressing(dataOutputStream, failure);
                        throw failure;
                    }
                    dataOutputStream.close();
                    byteArray = byteArrayOutputStream.toByteArray();
                } catch (Throwable failure) {
                    Objects2.closeSuppressing(byteArrayOutputStream, failure);
                    throw failure;
                }
                byteArrayOutputStream.close();
                return byteArray;
            } finally {
                // The encoded strings are zeroed. The returned context is wiped by
                // loadOrRecoverIdentity after the digest check and decryption.
                Arrays.fill(bytesNonNull, 0, bytesNonNull.length, (byte) 0);
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                Arrays.fill(bytes2, 0, bytes2.length, (byte) 0);
                Arrays.fill(bytes3, 0, bytes3.length, (byte) 0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reports presence only, passing to ArtifactState in this order: marker, blob, alias, marker
     * temp, blob temp. Nothing is read or validated, so a corrupt file still counts as present,
     * and so does a directory with one of these names, since exists() is used.
     */
    public final ArtifactState inspectState() throws IOException {
        final boolean exists = this.resolveArtifact("identity.marker").exists();
        final boolean exists2 = this.resolveArtifact("identity.blob").exists();
        final boolean exists3 = this.resolveArtifact(".identity.marker.tmp").exists();
        final boolean exists4 = this.resolveArtifact(".identity.blob.tmp").exists();
        boolean containsAlias;
        try {
            final KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            // load(null) is the usual initialisation for AndroidKeyStore, which takes no stream or
            // password.
            instance.load(null);
            containsAlias = instance.containsAlias(this.keyAlias);
        } catch (GeneralSecurityException ex) {
            // Only keystore errors are mapped here. IOException from resolveArtifact reaches the
            // caller unchanged.
            throw new ContextStateException2(VaultErrorCode.KEYSTORE_FAILURE, "Cannot inspect AndroidKeyStore", ex);
        }
        return new ArtifactState(exists, exists2, containsAlias, exists3, exists4);
    }

    /**
     * Creates the key only when the alias is absent: an existing alias is reported as
     * PARTIAL_STATE and never replaced. The key is AES-256 for encrypt and decrypt with GCM and no
     * padding, needs no user authentication, and requires randomized encryption, which is why
     * encryptBlob never supplies an IV.
     */
    public final SecretKey createWrappingKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        final KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
        instance.load(null);
        final String keyAlias = this.keyAlias;
        if (instance.containsAlias(keyAlias)) {
            throw new ContextStateException2(VaultErrorCode.PARTIAL_STATE, "Wrapping-key alias already existed during pristine creation", null);
        }
        final KeyGenerator instance2 = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        instance2.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setKeySize(256).setRandomizedEncryptionRequired(true).setUserAuthenticationRequired(false).build());
        final SecretKey secretKey = instance2.generateKey();
        // AndroidKeyStore keys return null from getEncoded. A non-null result means raw key bytes
        // are reachable, so the key is refused with KEY_EXPORTABLE.
        if (secretKey.getEncoded() != null) {
            throw new ContextStateException2(VaultErrorCode.KEY_EXPORTABLE, "Generated wrapping key is exportable", null);
        }
        return secretKey;
    }

    public final IdentityKeyPair open() {
        return loadIdentity();
    }

    /**
     * Delegates to withLock with an IdentityBootstrap task built on this vault. The cast expects
     * the task's result to be an IdentityKeyPair.
     */
    public final IdentityKeyPair loadIdentity() {
        return (IdentityKeyPair) this.withLock(new IdentityBootstrap(this, 0));
    }

    /**
     * Reads a whole file whose size must lie between n and n2 inclusive. Missing files and
     * out-of-range sizes map to MARKER_* codes only for the marker path; the blob and both
     * temporary files fall back to BLOB_*. Example: with bounds 45 and 2076, a 46-byte blob is
     * read and a 44-byte one is BLOB_INVALID.
     */
    public final byte[] readArtifact(final File file, final int n, final int n2) {
        try {
            if (!file.exists() || !file.isFile()) {
                VaultErrorCode vaultErrorCode;
                if (file.equals(this.resolveArtifact("identity.marker"))) {
                    vaultErrorCode = VaultErrorCode.MARKER_MISSING;
                } else {
                    vaultErrorCode = VaultErrorCode.BLOB_MISSING;
                }
                throw new ContextStateException2(vaultErrorCode, "Required identity artifact is missing", null);
            }
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            byte[] array;
            try {
                final long length = randomAccessFile.length();
                if (length > n2 || n > length) {
                    VaultErrorCode vaultErrorCode2;
                    if (file.equals(this.resolveArtifact("identity.marker"))) {
                        vaultErrorCode2 = VaultErrorCode.MARKER_INVALID;
                    } else {
                        vaultErrorCode2 = VaultErrorCode.BLOB_INVALID;
                    }
                    throw new ContextStateException2(vaultErrorCode2, "Identity artifact has invalid size", null);
                }
                // The int cast is in range because length is at most n2, which is an int.
                array = new byte[(int) length];
                final ByteBuffer wrap = ByteBuffer.wrap(array);
                // A channel read may return fewer bytes than requested, hence the loop. A -1
                // result means the file shrank after length() was taken, so the partial buffer is
                // zeroed before failing.
                while (wrap.hasRemaining()) {
                    if (randomAccessFile.getChannel().read(wrap) < 0) {
                        Arrays.fill(array, 0, array.length, (byte) 0);
                        throw new EOFException("Short vault read");
                    }
                }
            } catch (Throwable failure) {
                Objects2.closeSuppressing(randomAccessFile, failure);
                throw failure;
            }
            randomAccessFile.close();
            return array;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts only a SecretKey entry under the alias: a missing alias gives KEY_MISSING, and any
     * other entry type gives KEY_INVALID. Exceptions from getInstance or load are not wrapped here
     * and reach the caller as they were thrown.
     */
    public final SecretKey loadWrappingKey() {
        try {
            final KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            instance.load(null);
            final String keyAlias = this.keyAlias;
            if (!instance.containsAlias(keyAlias)) {
                throw new ContextStateException2(VaultErrorCode.KEY_MISSING, "Identity wrapping key is missing", null);
            }
            try {
                // Keystore entries take no password, so null is passed.
                final Key key = instance.getKey(keyAlias, null);
                SecretKey secretKey;
                if (key instanceof SecretKey) {
                    secretKey = (SecretKey) key;
                } else {
                    secretKey = null;
                }
                if (secretKey == null) {
                    throw new ContextStateException2(VaultErrorCode.KEY_INVALID, "Identity wrapping alias is not a secret key", null);
                }
                return secretKey;
            } catch (GeneralSecurityException ex) {
                throw new ContextStateException2(VaultErrorCode.KEYSTORE_FAILURE, "Cannot load identity wrapping key", ex);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Loads in a fixed order: read and parse the marker, compare its digest with SHA-256 of the
     * recomputed context, fetch the key, read the blob, decrypt with the context as AAD, then
     * parse. Because the digest check runs before decryption, a context mismatch shows as
     * CONTEXT_MISMATCH and not as DECRYPT_FAILED. The buffers start as null so the catch can zero
     * whichever were created.
     */
    public final IdentityKeyPair loadOrRecoverIdentity() {
        byte[] markerBytes = null;
        byte[] installId = null;
        byte[] markerContext = null;
        byte[] blobBytes = null;
        byte[] plaintext = null;
        try {
            markerBytes = this.readArtifact(this.resolveArtifact("identity.marker"), 60, 60);
            final DecodedMarker marker = parseMarker(markerBytes);
            final byte[] contextDigest = marker.contextDigest;
            installId = marker.installId;
            markerContext = this.buildMarkerContext(installId);
            // SHA-256 yields 32 bytes, the same size as the digest stored in the marker.
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(markerContext);
            try {
                if (!MessageDigest.isEqual(contextDigest, digest)) {
                    throw new ContextStateException2(VaultErrorCode.CONTEXT_MISMATCH, "Marker is not bound to this package/install/device context", null);
                }
            } catch (Throwable failure) {
                ByteArrays.wipe(marker.contextDigest);
                ByteArrays.wipe(digest);
                throw failure;
            }
            ByteArrays.wipe(contextDigest);
            ByteArrays.wipe(digest);
            final SecretKey wrappingKey = this.loadWrappingKey();
            // loadWrappingKey accepts any secret key under the alias, so exportability is checked
            // again before the key is used.
            if (wrappingKey.getEncoded() != null) {
                BinaryReader.failWith(VaultErrorCode.KEY_EXPORTABLE, "AndroidKeyStore returned exportable AES key material");
                throw null;
            }
            // 45 and 2076 are the smallest and largest blobs decryptBlob accepts: 28 bytes of
            // framing plus 17 to 2048 bytes of ciphertext.
            blobBytes = this.readArtifact(this.resolveArtifact("identity.blob"), 45, 2076);
            plaintext = decryptBlob(wrappingKey, markerContext, blobBytes);
            final IdentityKeyPair identityKeyPair = parsePrivateIdentity(plaintext);
            Arrays.fill(markerBytes, 0, markerBytes.length, (byte) 0);
            Arrays.fill(installId, 0, 16, (byte) 0);
            Arrays.fill(markerContext, 0, markerContext.length, (byte) 0);
            Arrays.fill(blobBytes, 0, blobBytes.length, (byte) 0);
            Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
            return identityKeyPair;
        } catch (Throwable thrown) {
            // Map the failure to a vault error code, wiping every intermediate buffer first
            Throwable error;
            if (thrown instanceof ContextStateException2) {
                error = thrown;
            } else if (thrown instanceof AEADBadTagException) {
                error = new ContextStateException2(VaultErrorCode.DECRYPT_FAILED, "Encrypted identity authentication failed", thrown);
            } else if (thrown instanceof GeneralSecurityException) {
                error = new ContextStateException2(VaultErrorCode.KEYSTORE_FAILURE, "AndroidKeyStore identity operation failed", thrown);
            } else if (thrown instanceof IOException) {
                error = new ContextStateException2(VaultErrorCode.IO_UNCERTAIN, "Identity artifact read failed", thrown);
            } else if (thrown instanceof RuntimeException) {
                error = new ContextStateException2(VaultErrorCode.IDENTITY_INVALID, "Decrypted identity is invalid", thrown);
            } else {
                error = thrown;
            }
            if (markerBytes != null) {
                Arrays.fill(markerBytes, 0, markerBytes.length, (byte) 0);
            }
            if (installId != null) {
                Arrays.fill(installId, 0, installId.length, (byte) 0);
            }
            if (markerContext != null) {
                Arrays.fill(markerContext, 0, markerContext.length, (byte) 0);
            }
            if (blobBytes != null) {
                Arrays.fill(blobBytes, 0, blobBytes.length, (byte) 0);
            }
            if (plaintext != null) {
                Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
            }
            throw sneakyThrow(error);
        }
    }

    /**
     * Canonicalises the named file inside the vault and accepts it only if its parent passes
     * Objects2.isWithin against vaultDirectory. Otherwise ErrorReporter is called and null is
     * returned.
     */
    public final File resolveArtifact(final String s) {
        try {
            final File canonicalFile = new File(this.vaultDirectory, s).getCanonicalFile();
            if (Objects2.isWithin(canonicalFile.getParentFile(), this.vaultDirectory)) {
                return canonicalFile;
            }
            ErrorReporter.report("Identity artifact escaped vault root");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Serializes access to the same vault directory through a striped lock
    public final Object withLock(final Task task) {
        try {
            final MultiTask multiTask = new MultiTask(this, task, 6);
            final ReentrantLock[] stripes = LockStripes.otherLockStripes;
            // The stripe comes from the canonical path's hash, so every instance for one directory
            // maps to the same lock, while unrelated directories may share one. The high 16 bits
            // are folded into the low bits before masking, and the mask gives an in-range index
            // only when the stripe count is a power of two. Example: hash 0x12345678 folds to
            // 0x1234444C; with 8 stripes the index is 0xC & 7 = 4.
            final int hashCode = this.vaultDirectory.getCanonicalPath().hashCode();
            final Lock lock = stripes[(hashCode ^ hashCode >>> 16) & stripes.length - 1];
            // lock() waits without a timeout, and the finally releases the lock whatever the task
            // throws. ReentrantLock lets the same thread take it again for this vault without
            // blocking itself.
            lock.lock();
            try {
                return multiTask.get2();
            } finally {
                lock.unlock();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Writes and verifies the temporary file, then renames it onto the target and verifies again
    public final void writeArtifactAtomically(final File file, final byte[] array, final File file2) {
        try {
            // file is the final target and file2 the temporary file. Both parents must pass the
            // same isWithin check that resolveArtifact uses.
            if (!Objects2.isWithin(file.getParentFile(), this.vaultDirectory) || !Objects2.isWithin(file2.getParentFile(), this.vaultDirectory)) {
                ErrorReporter.report("Failed requirement.");
                return;
            }
            // Neither path may already exist. An existing target is never replaced, and a leftover
            // temporary file, which inspectState also reports, stops the write with PARTIAL_STATE.
            if (file.exists() || file2.exists()) {
                throw new ContextStateException2(VaultErrorCode.PARTIAL_STATE, "Atomic identity target or temporary artifact already exists", null);
            }
            try {
                final RandomAccessFile randomAccessFile = new RandomAccessFile(file2, "rw");
                try {
                    // setLength sizes the file first. The loop repeats because a channel write may
                    // take only part of the buffer, and a write of zero bytes counts as failure so
                    // the loop cannot spin.
                    randomAccessFile.setLength(array.length);
                    final ByteBuffer wrap = ByteBuffer.wrap(array);
                    while (wrap.hasRemaining()) {
                        if (randomAccessFile.getChannel().write(wrap) <= 0) {
                            throw new EOFException("Short vault write");
                        }
                    }
                    // force(true) flushes both the content and the metadata of the temporary file.
                    // The directory fsync that follows persists its directory entry.
                    randomAccessFile.getChannel().force(true);
                } catch (Throwable failure) {
                    Objects2.closeSuppressing(randomAccessFile, failure);
                    throw failure;
                }
                randomAccessFile.close();
                fsyncDirectory(this.vaultDirectory);
                // Rereading with both bounds equal to the data length also catches a size change,
                // and the comparison then checks the content byte for byte.
                final byte[] artifact = this.readArtifact(file2, array.length, array.length);
                try {
                    if (!MessageDigest.isEqual(array, artifact)) {
                        throw new ContextStateException2(VaultErrorCode.POST_WRITE_MISMATCH, "Forced temporary artifact changed on reread", null);
                    }
                } finally {
                    Arrays.fill(artifact, 0, artifact.length, (byte) 0);
                }
                // A rename within one directory switches the name in one step, so readers see
                // either no target or the complete, verified file. The second directory fsync
                // persists the rename.
                Os.rename(file2.getAbsolutePath(), file.getAbsolutePath());
                fsyncDirectory(this.vaultDirectory);
                final byte[] artifact2 = this.readArtifact(file, array.length, array.length);
                try {
                    if (!MessageDigest.isEqual(array, artifact2)) {
                        throw new ContextStateException2(VaultErrorCode.POST_WRITE_MISMATCH, "Renamed identity artifact changed on reread", null);
                    }
                } finally {
                    Arrays.fill(artifact2, 0, artifact2.length, (byte) 0);
                }
            } catch (ContextStateException2 ex) {
                throw ex;
            } catch (ErrnoException ex2) {
                throw new IOException("Atomic rename failed", ex2);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without wrapping it: the cast to T is erased at run time, so checked
     * exceptions pass even where they are not declared. The RuntimeException return type lets
     * callers write throw sneakyThrow(x), so the compiler sees that the branch ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
