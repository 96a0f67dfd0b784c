/*
 * Bundles several unrelated roles into one class: each constructor sets kind and fills the four
 * generic Object fields (backing, stateV, stateK, counterSource) with that role's objects, and
 * each method casts those fields back to the types its role stored. The Digest constructor, verify
 * and getOrder form a deterministic scalar generator over a keyed Blake MAC. The SphincsParams
 * constructor, signTree and rootFromSignature build and check hash-chain signatures with a Merkle
 * authentication path. The BitReader constructor, setSeeds, prf and deriveChains derive PRF
 * chains. The Context constructor, readProfileBytes and writeProfileAtomically store one profile
 * file, the Store constructor drives sendMessage, and the meeting constructor drives openSection,
 * while checked failures are rethrown unchanged through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.os.Process;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ScalarGenerator methods work only on an instance whose backing is the Blake MAC set by the
 * Digest constructor. On any other kind, verify and getOrder fail at their casts.
 */
public class RecoveryStore2 implements ScalarGenerator {
    /**
     * Zero-length array shared by every instance built from a Supplier, which use it as their
     * initial stateV.
     */
    public static final byte[] EMPTY = new byte[0];
    /**
     * Role tag written by each constructor. toString branches on it, and it fixes what the four
     * Object fields below hold.
     */
    public int kind;
    /**
     * Per role: the current MAC key (kind 5), the profile file (kind 1), the secret seed (kind
     * 13), the instance id (kind 12), the ServiceSession (kind 10) or the expected section hash
     * (kind 8).
     */
    public Object stateV;
    /**
     * Per role: the chained value the MAC output comes from (kind 5), the temporary file (kind 1),
     * the SphincsParams (kind 7), the BlockCipherPrf (kind 13), the locator (kind 12) or the
     * ResourceCallTask gate (kind 10).
     */
    public Object stateK;
    /**
     * Per role: the order, which only verify sets (kind 5), the Context (kind 1), the Encoder
     * (kind 7), the public seed (kind 13), the write capability (kind 12) or the SyncStep (kind
     * 10).
     */
    public Object counterSource;
    /**
     * Final and assigned once in every constructor: the Blake MAC, the profile directory, the
     * Store, the BitReader, the relay id string, the meeting connection, or whatever a generic
     * constructor is given.
     */
    public final Object backing;
    /** A recovery relay slot (kind 11) under the names its readers use: the relay user id and its write and read endpoints. */
    public Object relayId;
    /**
     * The same reference as stateK. Only the kind 11 constructor assigns it, so it stays null on
     * every other kind.
     */
    public Object relayEndpoint;
    /**
     * The same reference as counterSource, set only for kind 11. The constructor requires this
     * field and relayEndpoint to be both null or both non-null.
     */
    public Object provisionEndpoint;

    /**
     * K and V are sized to the MAC output so that finishInto can write a whole output into either.
     * counterSource stays null until verify stores the order, so getOrder called first throws
     * NullPointerException at order.equals.
     */
    public RecoveryStore2(Digest digest) {
        this.kind = 5;
        this.backing = new Blake(digest);
        int digestSize = ((Blake) this.backing).macSize;
        this.stateK = new byte[digestSize];
        this.stateV = new byte[digestSize];
    }

    /**
     * Deletes a stale regular file, and a missing file is a no-op. A symlink, a directory or any
     * other non-regular entry, or a failed delete, goes to Checks.fail, so the file is never
     * followed through a link.
     */
    public static void deleteRegularFile(File file) {
        if (!Files.isSymbolicLink(file.toPath())) {
            if (!file.exists()) {
                return;
            }
            if (file.isFile()) {
                if (!file.delete()) {
                    Checks.fail("Check failed.");
                    return;
                }
                return;
            }
            Checks.fail("Check failed.");
            return;
        }
        Checks.fail("Check failed.");
    }

    /**
     * Opening with O_NOFOLLOW makes a symlinked path fail at open, and fstat confirms the
     * descriptor is a directory before fsync persists its entries. The finally block closes the
     * descriptor even when the check throws.
     */
    public static void fsyncDirectory(File file) throws ErrnoException {
        FileDescriptor open = Os.open(file.getPath(), OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW | OsConstants.O_CLOEXEC, 0);
        try {
            if (!OsConstants.S_ISDIR(Os.fstat(open).st_mode)) {
                throw new IllegalStateException("Check failed.");
            }
            Os.fsync(open);
        } finally {
            Os.close(open);
        }
    }

    /**
     * Draws the next scalar in [1, order) from the state left by verify. Each draw advances
     * stateK, so repeated calls give a deterministic sequence.
     */
    @Override
    public BigInteger getOrder() {
        byte[] v = (byte[]) this.stateV;
        byte[] k = (byte[]) this.stateK;
        Blake blake = (Blake) this.backing;
        BigInteger order = (BigInteger) this.counterSource;
        int bytesForOrder;
        bytesForOrder = 1;
        if (!order.equals(BigInteger.ZERO)) {
            // Byte length of the order, rounded up. For example, a 255-bit order gives (255 + 7) /
            // 8 = 32 bytes, and a zero order still gets 1 byte.
            bytesForOrder = (order.bitLength() + 7) / 8;
        }
        byte[] bytes = new byte[bytesForOrder];
        // Generate candidates until one lies in [1, order); otherwise reseed K and V and retry.
        do {
            int min;
            // Fills the candidate buffer by repeatedly replacing k with MAC(k) and copying as much
            // of each output as still fits. With a 64-byte MAC and a 32-byte order, one pass
            // copies 32 bytes.
            for (int offset = 0; offset < bytesForOrder; offset += min) {
                blake.update(k, 0, k.length);
                blake.finishInto(0, k);
                int length = k.length;
                int offset2 = bytesForOrder - offset;
                min = Math.min(offset2, length);
                System.arraycopy(k, 0, bytes, offset, min);
            }
            // Drops the surplus low bits so the candidate has at most the order's bit length. With
            // a 255-bit order and 32 bytes, size is 256 - 255 = 1, a shift right by one.
            int size = bytesForOrder * 8 - ((BigInteger) this.counterSource).bitLength();
            BigInteger bigInteger = new BigInteger(1, bytes);
            if (size > 0) {
                bigInteger = bigInteger.shiftRight(size);
            }
            boolean valid = true;
            // Zero and values at or above the order are rejected, so only 1..order-1 is ever
            // returned.
            if (bigInteger.signum() <= 0 || bigInteger.compareTo(((BigInteger) this.counterSource)) >= 0) {
                valid = false;
            }
            if (valid) {
                return bigInteger;
            }
            // The new key is MAC(k || 0x00), written into v and installed with init, and k is then
            // rehashed under it. The next attempt therefore starts from different bytes instead of
            // repeating the rejected candidate.
            blake.update(k, 0, k.length);
            blake.update((byte) 0);
            blake.finishInto(0, v);
            blake.init(new ByteArraySlice(v, 0, v.length));
            blake.update(k, 0, k.length);
            blake.finishInto(0, k);
        } while (true);
    }

    @Override
    public boolean hasSecret() {
        return true;
    }

    /**
     * Only the verify-seeded path is supported, so this random-seeded entry always throws.
     */
    @Override
    public void initialize(BigInteger p0, SecureRandom p1) {
        throw new IllegalStateException("Operation not supported");
    }

    // Seeds the K/V state from the key and the message hash reduced modulo the order.
    @Override
    public void verify(BigInteger order, BigInteger message, byte[] k) {
        byte[] v = (byte[]) this.stateV;
        byte[] k_ = (byte[]) this.stateK;
        Blake blake = (Blake) this.backing;
        // An alias of the same MAC object: the single-byte separators sent through digest go into
        // the same stream as the surrounding updates.
        Blake digest = blake;
        // Stores the order that getOrder uses for both its byte length and its range check.
        this.counterSource = order;

        // Truncates the k bytes to the order's bit length, then reduces them with at most one
        // subtraction. After truncation the value is below 2^bitLength, which is at most twice the
        // order. For example, 32 bytes with a 255-bit order shift right by 1.
        int orderLength = k.length * 8 - order.bitLength();
        BigInteger bigInteger = new BigInteger(1, k);
        if (orderLength > 0) {
            bigInteger = bigInteger.shiftRight(orderLength);
        }
        if (bigInteger.compareTo(order) >= 0) {
            bigInteger = bigInteger.subtract(order);
        }
        int bytesForOrder;
        bytesForOrder = 1;
        if (!order.equals(BigInteger.ZERO)) {
            bytesForOrder = (order.bitLength() + 7) / 8;
        }
        // Both values are encoded as unsigned big-endian byte arrays of exactly the order's byte
        // length before they are fed to the MAC.
        byte[] k1 = BigIntegers.asUnsignedByteArray(bytesForOrder, message);
        byte[] k2 = BigIntegers.asUnsignedByteArray(bytesForOrder, bigInteger);
        // The all-zero v is used as the MAC key, and the all-one k_ is the value being chained.
        Arrays.fill(v, (byte) 0);
        Arrays.fill(k_, (byte) 1);
        // First round: the new key is MAC_v(k_ || 0x00 || message || reduced k). It is then
        // installed, and k_ is rehashed under it.
        blake.init(new ByteArraySlice(v, 0, v.length));
        blake.update(k_, 0, k_.length);
        digest.update((byte) 0);
        blake.update(k1, 0, k1.length);
        blake.update(k2, 0, k2.length);
        blake.finishInto(0, v);
        blake.init(new ByteArraySlice(v, 0, v.length));
        blake.update(k_, 0, k_.length);
        blake.finishInto(0, k_);
        // Second round, the same as the first but with separator 0x01, applied to the k_ already
        // refreshed above. It leaves both v and k_ ready for getOrder.
        blake.update(k_, 0, k_.length);
        digest.update((byte) 1);
        blake.update(k1, 0, k1.length);
        blake.update(k2, 0, k2.length);
        blake.finishInto(0, v);
        blake.init(new ByteArraySlice(v, 0, v.length));
        blake.update(k_, 0, k_.length);
        blake.finishInto(0, k_);
    }

    /**
     * Used by the profile-file kind: backing is the directory and counterSource the Context.
     * Returns false when the directory is absent and createIfMissing is false. Returns true only
     * for an existing real directory whose canonical path equals its absolute path. After each
     * Checks.fail the method returns false in case that call does not throw.
     */
    public boolean ensureDirectory(boolean createIfMissing) throws ErrnoException, IOException {
        boolean isAbsolute = true;
        File file = (File) this.backing;
        if (Files.isSymbolicLink(file.toPath())) {
            Checks.fail("Check failed.");
            return false;
        }
        if (!file.exists()) {
            if (!createIfMissing) {
                return false;
            }
            // mkdir creates only the last path element, so the no-backup parent must already
            // exist.
            if (!file.mkdir()) {
                Checks.fail("Check failed.");
                return false;
            }
            // 0700: owner-only access
            Os.chmod(file.getPath(), 448);
            File noBackupFilesDirFile = ((Context) this.counterSource).getNoBackupFilesDir();
            // getClass() here only throws NullPointerException if the no-backup directory is null,
            // before it is used.
            noBackupFilesDirFile.getClass();
            // Persists the new directory entry in the parent, so a crash cannot lose the freshly
            // created directory.
            fsyncDirectory(noBackupFilesDirFile);
        }
        // The canonical path matches the absolute path only if no component of the path resolves
        // elsewhere through a link.
        if (!file.isDirectory() || !Objects2.areEqual(file.getCanonicalFile(), file.getAbsoluteFile())) {
            isAbsolute = false;
        }
        if (isAbsolute) {
            return true;
        }
        Checks.fail("Check failed.");
        return false;
    }

    /**
     * Sends relayTag to a kind 12 write route (relay id, instance id, locator, write capability)
     * at most once per derived key. The Store keeps "out-" entries holding the encoded message and
     * "sent-" markers. Returns true when delivery is confirmed and false for gate failure or a
     * retryable denial. Other outcomes throw RecoveryOperationRejectedException.
     */
    public boolean sendMessage(RecoveryStore2 destination, byte[] relayTag) {
        try {
            Store store = (Store) this.backing;
            SyncStep syncStep = (SyncStep) this.counterSource;
            ImmutableBytes locator = (ImmutableBytes) destination.stateK;
            ImmutableBytes instanceId = (ImmutableBytes) destination.stateV;
            String relayId = (String) destination.backing;
            ImmutableBytes writeCapability = (ImmutableBytes) destination.counterSource;
            // The task stored in stateK gates the whole send. If it returns false, the sync is
            // treated as stale.
            if (!(Boolean) ((ResourceCallTask) this.stateK).call()) {
                Checks.reject(SyncStatus.STALE);
                return false;
            }
            ServiceSession session = (ServiceSession) this.stateV;
            // One key per routing entry, destination and tag, so a repeat call for the same
            // message finds the same Store entries.
            String key = MessageKeys.derive(session.routing().keyFor(destination), destination, relayTag);
            // A "sent-" marker means an earlier call already saw delivery, so the method returns
            // without contacting the relay.
            if (store.readEntry("sent-".concat(key)) != null) {
                return true;
            }
            // A stored "out-" entry means an earlier attempt already chose a sequence number.
            // Reusing it keeps the same message when a send is retried.
            byte[] out = store.readEntry("out-".concat(key));
            SyncStatus provisioning = SyncStatus.PROVISIONING;
            if (out == null) {
                byte[] instanceBytes = instanceId.toByteArray();
                byte[] locatorBytes = locator.toByteArray();
                byte[] capabilityBytes = writeCapability.toByteArray();
                RecoveryRelayResponse status = session.invokeSerialized(relayId, new ReadRequest(2, instanceBytes, locatorBytes, capabilityBytes), syncStep);
                // The relay's current sequence must be a StatusMessage with a code below
                // 4294967295. Then code + 1 never exceeds 4294967295; for example, a code of 41
                // gives sequence 42.
                if (!(status instanceof StatusMessage && ((StatusMessage) status).statusCode < 4294967295L)) {
                    Checks.reject(provisioning);
                    return false;
                }
                byte[] instanceBytes2 = instanceId.toByteArray();
                byte[] locatorBytes2 = locator.toByteArray();
                byte[] capabilityBytes2 = writeCapability.toByteArray();
                long sequence = ((StatusMessage) status).statusCode + 1L;
                out = RelayCodec.encodeRequest(new OutboundMessage(sequence, instanceBytes2, locatorBytes2, capabilityBytes2, relayTag));
                // The encoded message is persisted before the first network send. A crash after
                // sending then retries with the same sequence instead of drawing a new one.
                store.writeEntry("out-".concat(key), out, new MonotonicClock2(8));
            }
            try {
                RecoveryRelayRequest decoded = RelayCodec.decodeRequest(out);
                OutboundMessage message = decoded instanceof OutboundMessage ? (OutboundMessage) decoded : null;
                SyncStatus storage = SyncStatus.STORAGE;
                if (message == null) {
                    throw new RecoveryOperationRejectedException(storage);
                }
                ImmutableBytes storedInstanceId = message.nonce;
                ImmutableBytes storedLocator = message.tokenHash;
                // The stored message must carry this tag, locator, instance id and write
                // capability. A stored entry that does not match the current destination is
                // treated as a storage failure, not sent.
                if (!(Arrays.equals(message.capsule.toByteArray(), relayTag) && storedLocator.equals(locator)
                        && storedInstanceId.equals(instanceId)
                        && Arrays.equals(message.tag.toByteArray(), writeCapability.toByteArray()))) {
                    throw new RecoveryOperationRejectedException(storage);
                }
                RecoveryRelayResponse response = session.invokeSerialized(relayId, message, syncStep);
                // A PutChunkRequest reply counts as acceptance, and the "sent-" marker makes later
                // calls return early.
                if (response instanceof PutChunkRequest) {
                    store.writeEntry("sent-".concat(key), new byte[]{1}, new MonotonicClock2(8));
                    return true;
                }
                if (!(response instanceof DeniedResponse)) {
                    throw new RecoveryOperationRejectedException(provisioning);
                }
                if (((DeniedResponse) response).code == RemoteErrorCode.CONFLICT) {
                    // A conflicting write may be ours; check whether the relay already holds this sequence.
                    byte[] bArr7 = storedInstanceId.toByteArray();
                    byte[] bArr8 = storedLocator.toByteArray();
                    byte[] bArrA10 = writeCapability.toByteArray();
                    RecoveryRelayResponse statusMessage4 = session.invokeSerialized(relayId, new ReadRequest(2, bArr7, bArr8, bArrA10), syncStep);
                    // A relay sequence at or above ours means this message, or a later one, was
                    // already written, so it is marked sent. A lower sequence leaves the entry for
                    // a later retry.
                    if (statusMessage4 instanceof StatusMessage && ((StatusMessage) statusMessage4).statusCode >= message.sequence) {
                        store.writeEntry("sent-".concat(key), new byte[]{1}, new MonotonicClock2(8));
                        return true;
                    }
                    return false;
                }
                // These denial codes are treated as transient: false is returned and the "out-"
                // entry is kept for the next attempt.
                if (EmptyList.listOf(new RemoteErrorCode[]{RemoteErrorCode.QUOTA, RemoteErrorCode.RATE_LIMITED, RemoteErrorCode.UNAVAILABLE}).contains(((DeniedResponse) response).code)) {
                    return false;
                }
                throw new RecoveryOperationRejectedException(provisioning);
            } finally {
                // Zeroes the encoded message buffer on every exit, including returns and throws.
                Arrays.fill(out, 0, out.length, (byte) 0);
            }
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, checked or not, without declaring it.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * The kind 12 write route. Each array is wrapped in ImmutableBytes before validation, and
     * toParams and sendMessage read them back from stateV, stateK and counterSource.
     */
    public RecoveryStore2(String slotName, byte[] transportSecret, byte[] keyAgreementSecret, byte[] groupLowerOrder) {
        this.kind = 12;
        Objects.requireNonNull(transportSecret);
        Objects.requireNonNull(keyAgreementSecret);
        Objects.requireNonNull(groupLowerOrder);
        this.backing = slotName;
        this.stateV = new ImmutableBytes(transportSecret);
        this.stateK = new ImmutableBytes(keyAgreementSecret);
        this.counterSource = new ImmutableBytes(groupLowerOrder);
        // The slot name must be 8 to 64 characters from letters, digits, '_' and '-'. The arrays
        // must be 16, 32 and 32 bytes long.
        ListFactory.require(HashUtil.matchesRegex("[A-Za-z0-9_-]{8,64}", slotName) && transportSecret.length == 16 && keyAgreementSecret.length == 32 && groupLowerOrder.length == 32);
    }

    /**
     * Serializes the route as four named CBOR entries. Each byte string is a fresh array taken
     * from the ImmutableBytes, so the map does not share storage with this object.
     */
    public CborMap toParams() {
        return ListFactory.mapOf(new ValuePair[]{new ValuePair("relayId", new StringValue2((String) this.backing)), new ValuePair("instanceId", new CborByteString(((ImmutableBytes) this.stateV).toByteArray())), new ValuePair("locator", new CborByteString(((ImmutableBytes) this.stateK).toByteArray())), new ValuePair("writeCapability", new CborByteString(((ImmutableBytes) this.counterSource).toByteArray()))});
    }

    /**
     * stateK holds the parameters and counterSource an Encoder built from them. The two byte
     * arrays are stored as given.
     */
    public RecoveryStore2(SphincsParams sphincsParams, byte[] bArr, byte[] bArr2) {
        this.kind = 7;
        this.stateV = bArr;
        this.backing = bArr2;
        this.stateK = sphincsParams;
        this.counterSource = new Encoder(sphincsParams);
    }

    /**
     * Recomputes a tree root from one leaf's signature. The hash is split into digits, a checksum
     * is appended, and each signature element is advanced to the chain end. The ends are
     * compressed into a leaf, which is then hashed upward with the authentication path. The caller
     * compares the result with a known root.
     */
    public byte[] rootFromSignature(int leafIndex, Signature2 signature, byte[] hash, byte[] secretSeed, Cursor adrs) {
        SphincsParams sphincsParams = (SphincsParams) this.stateK;
        Cursor cursor = new Cursor(adrs);
        cursor.setType(0);
        cursor.setKeyPairAddress(leafIndex);
        byte[] bArr3 = signature.wotsSignature;
        byte[][] bArr4 = signature.authPath;
        Encoder encoder = (Encoder) this.counterSource;
        Cursor cursor2 = new Cursor(cursor);
        SphincsParams sphincsParams2 = encoder.params;
        int chainCount = sphincsParams2.len;
        int wotsElementSizeBytes = sphincsParams2.n;
        int[] iArr = new int[chainCount];
        // Converts the hash into len1 digits. Each digit is the number of chain steps the signer
        // already applied.
        encoder.baseW(hash, 0, iArr, 0, sphincsParams2.len1);
        int sum = 0;
        for (int i2 = 0; i2 < sphincsParams2.len1; i2++) {
            sum += 15 - iArr[i2];
        }
        // Append the checksum digits after the message digits
        int winternitzWBitsForChecksum = sphincsParams2.len2 * sphincsParams2.logW;
        // The checksum is shifted so its len2*logW bits sit at the top of checksumLength bytes.
        // For example, with logW 4 and len2 3: 12 bits, shift 8 - 4 = 4, checksumLength 2. Those
        // last two bytes of the 4-byte buffer are then read as digits.
        int checksum = sum << (8 - (winternitzWBitsForChecksum % 8));
        int checksumLength = (winternitzWBitsForChecksum + 7) / 8;
        byte[] bArr5 = new byte[4];
        ProtocolCodecs.putInt(bArr5, checksum, 0);
        encoder.baseW(bArr5, 4 - checksumLength, iArr, sphincsParams2.len1, sphincsParams2.len2);
        byte[] bArr6 = new byte[wotsElementSizeBytes];
        byte[][] bArr7 = new byte[chainCount][];
        // Each element at digit d advances 15 - d further steps, reaching the same chain end the
        // signer's public key has. The chain index is written into the address at offset 24.
        for (int chainIndex = 0; chainIndex < chainCount; chainIndex++) {
            ProtocolCodecs.putInt(cursor.bytes, chainIndex, 24);
            System.arraycopy(bArr3, chainIndex * wotsElementSizeBytes, bArr6, 0, wotsElementSizeBytes);
            int startNode = iArr[chainIndex];
            int endNode = 15 - startNode;
            bArr7[chainIndex] = encoder.chain(bArr6, startNode, endNode, secretSeed, cursor);
        }
        // An alias of cursor's own bytes, so reading offset 28 below sees the tree index written
        // in the previous step.
        byte[] addressBytes = cursor.bytes;
        cursor2.setType(1);
        cursor2.setKeyPairAddress(cursor.getKeyPairAddress());
        // The chain ends are concatenated and hashed under a type 1 address to form the leaf.
        byte[] node = sphincsParams2.thash(cursor2, secretSeed, Objects2.concat(bArr7));
        cursor.setType(2);
        cursor.setTreeIndex(leafIndex);
        // Climb to the root, hashing with the authentication path on the proper side
        for (int layer = 0; layer < sphincsParams.treeHeightPerLayer; layer++) {
            cursor.setTreeHeight(layer + 1);
            // Bit `layer` of leafIndex says whether the node is a left (0) or right (1) child. For
            // leaf 5 (binary 101): right, index (5-1)/2 = 2; left, 2/2 = 1; right, (1-1)/2 = 0.
            if ((leafIndex & (1 << layer)) == 0) {
                cursor.setTreeIndex(ProtocolCodecs.getInt(28, addressBytes) / 2);
                node = sphincsParams.thash(cursor, secretSeed, Objects2.concat(node, bArr4[layer]));
            } else {
                cursor.setTreeIndex((ProtocolCodecs.getInt(28, addressBytes) - 1) / 2);
                node = sphincsParams.thash(cursor, secretSeed, Objects2.concat(bArr4[layer], node));
            }
        }
        return node;
    }

    /**
     * Produces a signature for one leaf. For each height it recomputes the sibling subtree's root
     * from its leaves to build the authentication path. It then signs the hash by advancing each
     * chain's secret value by its digit. Cost grows with 2^height leaf key generations.
     */
    public Signature2 signTree(byte[] hash, byte[] secretSeed, int leafIndex, byte[] pkSeed, Cursor adrs) {
        Encoder encoder = (Encoder) this.counterSource;
        SphincsParams sphincsParams2 = encoder.params;
        SphincsParams sphincsParams3 = (SphincsParams) this.stateK;
        int height = sphincsParams3.treeHeightPerLayer;
        byte[][] bArr3 = new byte[height][];
        Cursor cursor = new Cursor(adrs);
        cursor.setType(2);
        byte[] adrsBytes = adrs.bytes;
        cursor.setLayerAddress(ProtocolCodecs.getInt(0, adrsBytes));
        cursor.setTreeAddress(ProtocolCodecs.getLong(8, adrsBytes));
        // Authentication path: root of the sibling subtree at each height
        for (int layer = 0; layer < height; layer++) {
            // The first leaf of the sibling subtree at this height. For leaf 5 at height 1: 5 >>>
            // 1 = 2, 2 ^ 1 = 3, 3 << 1 = 6, so leaves 6 and 7.
            int siblingStart = ((leafIndex >>> layer) ^ 1) << layer;
            byte[] value;
            if ((siblingStart >>> layer) << layer != siblingStart) {
                value = null;
            } else {
                LinkedList linkedList = new LinkedList();
                Cursor wotsPkAdrs = new Cursor(cursor);
                // Builds the root of the 2^layer-leaf sibling subtree with a stack. Each leaf is
                // pushed, and equal-height nodes on top are merged before the next leaf.
                for (int i5 = 0; i5 < 1 << layer; i5++) {
                    wotsPkAdrs.setType(0);
                    int nodeIndex = siblingStart + i5;
                    wotsPkAdrs.setKeyPairAddress(nodeIndex);
                    Cursor wotsPkAdrs2 = new Cursor(wotsPkAdrs);
                    int chainCount = sphincsParams2.len;
                    byte[][] bArr4 = new byte[chainCount][];
                    for (int i7 = 0; i7 < chainCount; i7++) {
                        Cursor wotsHashAdrsCopy = new Cursor(wotsPkAdrs);
                        wotsHashAdrsCopy.setType(5);
                        wotsHashAdrsCopy.setKeyPairAddress(wotsPkAdrs.getKeyPairAddress());
                        byte[] bArr12 = wotsHashAdrsCopy.bytes;
                        ProtocolCodecs.putInt(bArr12, i7, 24);
                        ProtocolCodecs.putInt(bArr12, 0, 28);
                        // Each chain's secret value comes from prf under a type 5 address carrying
                        // the chain index at offset 24 and 0 at offset 28. The address is then
                        // switched back to type 0 for the chain.
                        byte[] secretKey = sphincsParams2.prf(wotsHashAdrsCopy, pkSeed, secretSeed);
                        wotsHashAdrsCopy.setType(0);
                        wotsHashAdrsCopy.setKeyPairAddress(wotsPkAdrs.getKeyPairAddress());
                        ProtocolCodecs.putInt(bArr12, i7, 24);
                        ProtocolCodecs.putInt(bArr12, 0, 28);
                        // Running all 15 steps from the secret value gives the public chain end,
                        // which rootFromSignature also reaches.
                        bArr4[i7] = encoder.chain(secretKey, 0, 15, pkSeed, wotsHashAdrsCopy);
                    }
                    wotsPkAdrs2.setType(1);
                    wotsPkAdrs2.setKeyPairAddress(wotsPkAdrs.getKeyPairAddress());
                    byte[] inner = sphincsParams2.thash(wotsPkAdrs2, pkSeed, Objects2.concat(bArr4));
                    wotsPkAdrs.setType(2);
                    wotsPkAdrs.setTreeHeight(1);
                    wotsPkAdrs.setTreeIndex(nodeIndex);
                    int layer4 = 1;
                    // Merge with stacked nodes of equal height (treehash)
                    while (!linkedList.isEmpty() && ((ByteChunk) linkedList.get(0)).size == layer4) {
                        // Merges with the stack top into the parent. For example, at height 1 leaf
                        // 6 is pushed, then leaf 7 merges with it into index (7-1)/2 = 3, now at
                        // height 2.
                        nodeIndex = (nodeIndex - 1) / 2;
                        wotsPkAdrs.setTreeIndex(nodeIndex);
                        inner = sphincsParams3.thash(wotsPkAdrs, pkSeed, Objects2.concat(((ByteChunk) linkedList.remove(0)).data, inner));
                        layer4++;
                        wotsPkAdrs.setTreeHeight(layer4);
                    }
                    // The head of the list is the stack top, and ByteChunk.size records the height
                    // used to decide merges.
                    linkedList.add(0, new ByteChunk(inner, layer4));
                }
                // After all 2^layer leaves, exactly one node remains, the sibling subtree's root.
                value = ((ByteChunk) linkedList.get(0)).data;
            }
            bArr3[layer] = value;
        }
        Cursor cursor2 = new Cursor(adrs);
        cursor2.setType(0);
        cursor2.setKeyPairAddress(leafIndex);
        Cursor cursor3 = new Cursor(cursor2);
        int chainCount = sphincsParams2.len;
        int len2 = sphincsParams2.len2;
        int[] iArr = new int[chainCount];
        encoder.baseW(hash, 0, iArr, 0, sphincsParams2.len1);
        int sum = 0;
        for (int i11 = 0; i11 < sphincsParams2.len1; i11++) {
            sum += 15 - iArr[i11];
        }
        int logW = sphincsParams2.logW;
        int checksum;
        // The checksum is shifted only when logW is not a multiple of 8. It otherwise follows the
        // same layout as in rootFromSignature.
        if (logW % 8 != 0) {
            checksum = sum << (8 - (len2 * logW % 8));
        } else {
            checksum = sum;
        }
        int checksumLength = ((len2 * logW) + 7) / 8;
        byte[] checksumBytes = new byte[4];
        ProtocolCodecs.putInt(checksumBytes, checksum, 0);
        encoder.baseW(checksumBytes, 4 - checksumLength, iArr, sphincsParams2.len1, sphincsParams2.len2);
        byte[][] bArr6 = new byte[chainCount][];
        for (int i14 = 0; i14 < chainCount; i14++) {
            cursor3.setType(5);
            cursor3.setKeyPairAddress(cursor2.getKeyPairAddress());
            byte[] addressBytes = cursor3.bytes;
            ProtocolCodecs.putInt(addressBytes, i14, 24);
            ProtocolCodecs.putInt(addressBytes, 0, 28);
            byte[] bArr7 = sphincsParams2.prf(cursor3, pkSeed, secretSeed);
            cursor3.setType(0);
            cursor3.setKeyPairAddress(cursor2.getKeyPairAddress());
            ProtocolCodecs.putInt(addressBytes, i14, 24);
            ProtocolCodecs.putInt(addressBytes, 0, 28);
            // Each signature element is the secret value advanced by its digit, so the verifier's
            // remaining 15 - d steps complete the chain.
            bArr6[i14] = encoder.chain(bArr7, 0, iArr[i14], pkSeed, cursor3);
        }
        // The concatenated chain elements followed by the per-height authentication path, in the
        // order rootFromSignature reads them.
        return new Signature2(Objects2.concat(bArr6), bArr3);
    }

    /**
     * byteIndex is the byte length of every seed and output, and bitIndex, used in deriveChains,
     * is the number of chains. Both seeds start zeroed until setSeeds fills them.
     */
    public RecoveryStore2(BitReader bitReader) {
        this.kind = 13;
        this.backing = bitReader;
        int byteLen = bitReader.byteIndex;
        this.stateK = new BlockCipherPrf((ObjectIdentifier) bitReader.data, byteLen);
        this.stateV = new byte[byteLen];
        this.counterSource = new byte[byteLen];
    }

    /**
     * Derives one chain end per chain. The start value is PRF(secret seed, address carrying the
     * chain index). It is advanced 15 steps, each keyed and masked by PRF(public seed, nodeInfo).
     */
    public SessionKeyHolder deriveChains(byte[] nodeInfo) {
        BlockCipherPrf blockCipherPrf = (BlockCipherPrf) this.stateK;
        BitReader bitReader = (BitReader) this.backing;
        int byteLen = bitReader.byteIndex;
        int chainCount = bitReader.bitIndex;
        byte[][] chains = new byte[chainCount][];
        byte[] address = new byte[32];
        byte[] chainStart = new byte[byteLen];
        byte[] key = new byte[byteLen];
        byte[] mask = new byte[byteLen];
        for (int i = 0; i < chainCount; i++) {
            // Writes the chain index into the caller's nodeInfo at offset 20. The loop below also
            // overwrites offsets 24 and 28, so the caller's array is modified.
            ProtocolCodecs.putInt(nodeInfo, i, 20);
            if (i < 0 || i >= chainCount) {
                Requirements.fail("index out of bounds");
                return null;
            }
            // Chain index as a big-endian 64-bit value at offset 24
            long index = i;
            int shift = 56;
            address[24] = (byte) (index >>> 56);
            for (int j = 1; j < 8; j++) {
                shift -= 8;
                address[24 + j] = (byte) (index >>> shift);
            }
            // The start value depends only on the secret seed and the chain index at offset 24.
            // The other bytes of address stay zero.
            blockCipherPrf.compute(3, 0, (byte[]) this.stateV, address, chainStart);
            byte[] publicSeed = (byte[]) this.counterSource;
            byte[] value = new byte[byteLen];
            byte[] current = chainStart;
            int step = 0;
            // Each step writes the step number at offset 24 and a 0 or 1 selector at offset 28, so
            // the key and the mask come from different PRF inputs.
            while (step != 15) {
                ProtocolCodecs.putInt(nodeInfo, step, 24);
                ProtocolCodecs.putInt(nodeInfo, 0, 28);
                blockCipherPrf.compute(3, 0, publicSeed, nodeInfo, key);
                ProtocolCodecs.putInt(nodeInfo, 1, 28);
                blockCipherPrf.compute(3, 0, publicSeed, nodeInfo, mask);
                ByteArrays.xor(byteLen, current, mask);
                blockCipherPrf.compute(0, 0, key, mask, value);
                step++;
                // From the second step on, current and value are the same array, so each step
                // reads the previous output. A new value array per chain keeps the entries of
                // chains distinct.
                current = value;
            }
            chains[i] = value;
        }
        return new SessionKeyHolder(13, chains);
    }

    /**
     * Kinds 11 and 12 return fixed strings that contain none of their fields. Every other kind
     * falls back to Object.toString.
     */
    @Override
    public String toString() {
        int i = this.kind;
        if (i != 11) {
            if (i != 12) {
                return super.toString();
            }
            return "RecoveryWriteRoute(REDACTED)";
        }
        return "RecoveryService(administrative-registry)";
    }


    /**
     * stateV holds the expected hash of the section input, and stateK and counterSource hold the
     * local and remote introductions that openSection uses.
     */
    public RecoveryStore2(MeetingConnection meetingConnection, MeetingIntroduction meetingIntroduction, MeetingIntroduction meetingIntroduction2, byte[] bArr) {
        this.kind = 8;
        this.backing = meetingConnection;
        this.stateK = meetingIntroduction;
        this.counterSource = meetingIntroduction2;
        this.stateV = bArr;
    }

    /**
     * Checks the input against the stored hash, decodes it, and opens an optional key pair from
     * field 9, which must match the local proof. It then opens the payload in field 8 and builds a
     * MeetingRouting. Intermediate byte copies are zeroed, and the key pair is closed on every
     * exit.
     */
    public MeetingRouting openSection(byte[] input) {
        try {
            MeetingIntroduction remote = (MeetingIntroduction) this.counterSource;
            // The input is decoded only if its hash equals the one given at construction.
            ProtocolCodecs.check(MessageDigest.isEqual(ProtocolCodecs.hashParts(new byte[][]{input}), (byte[]) this.stateV));
            // Decodes the input as a map keyed by integers, passing 16384 as the decoder's limit.
            LongKeyMap userInfo = ProtocolCodecs.decodeMap(16384, input);
            byte[] encryptedBytes;
            // Field 9 is optional, and an absent field is handled like an empty one.
            if (userInfo.entries.containsKey(new CborKey(9L))) {
                encryptedBytes = HashUtil.deriveBytes(0, 512, 1, userInfo, 9);
            } else {
                encryptedBytes = new byte[0];
            }
            SecretKeyPair keyPair;
            try {
                // Empty bytes mean no key pair, which skips the proof comparison below.
                byte[] encoded = encryptedBytes.length != 0 ? encryptedBytes : null;
                if (encoded != null) {
                    keyPair = ProtocolCodecs.openKeyPair(encoded);
                } else {
                    keyPair = null;
                }
            } finally {
                // The raw field 9 bytes are zeroed whether or not opening the key pair succeeds.
                Arrays.fill(encryptedBytes, 0, encryptedBytes.length, (byte) 0);
            }
            try {
                if (keyPair != null) {
                    // The opened pair's second part must equal the local introduction's proof. A
                    // missing local proof is a failure, not a skip.
                    byte[] localProof = ((MeetingIntroduction) this.stateK).proof;
                    byte[] expected = localProof != null ? Arrays.copyOf(localProof, localProof.length) : null;
                    if (expected == null) {
                        ProtocolCodecs.failUninitialized();
                        // If failUninitialized returns, throw null raises NullPointerException, so
                        // execution never continues past here.
                        throw null;
                    }
                    byte[] second = keyPair.second;
                    byte[] actual = Arrays.copyOf(second, second.length);
                    try {
                        ProtocolCodecs.check(MessageDigest.isEqual(expected, actual));
                    } finally {
                        Arrays.fill(expected, 0, expected.length, (byte) 0);
                        Arrays.fill(actual, 0, actual.length, (byte) 0);
                    }
                }
                byte[] bArrO;
                // The remote proof is copied so that the copy can be zeroed after MeetingRouting
                // is built.
                if (remote.proof != null) {
                    byte[] proof = remote.proof;
                    bArrO = Arrays.copyOf(proof, proof.length);
                } else {
                    bArrO = null;
                }
                MeetingRouting meetingRouting;
                try {
                    // Field 8 must be an array within the interval 1 to 512 before it is opened as
                    // a sealed payload.
                    SealedPayload secureSession = FieldElement.openPayload(ProtocolCodecs.arrayField(userInfo, 8, new IntInterval(1, 512, 1)));
                    try {
                        meetingRouting = new MeetingRouting((MeetingConnection) this.backing, secureSession, remote.key, keyPair, bArrO);
                    } catch (Throwable thrown) {
                        // The session is closed whether the MeetingRouting constructor throws or
                        // returns, as try-with-resources would do.
                        Objects2.closeFinally(secureSession, thrown);
                        throw thrown;
                    }
                    Objects2.closeFinally(secureSession, null);
                } finally {
                    if (bArrO != null) {
                        Arrays.fill(bArrO, 0, bArrO.length, (byte) 0);
                    }
                }
                return meetingRouting;
            } finally {
                if (keyPair != null) {
                    // The key pair is closed even on success, after MeetingRouting has been
                    // constructed from it.
                    keyPair.close();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * The kind 11 relay slot. relayId, relayEndpoint and provisionEndpoint alias backing, stateK
     * and counterSource.
     */
    public RecoveryStore2(String userId, byte[] seed8, RecoveryRelayTlsConfig write, SessionKeyHolder read) {
        this.kind = 11;
        this.backing = this.relayId = userId;
        this.stateK = this.relayEndpoint = write;
        this.counterSource = this.provisionEndpoint = read;
        // The seed is copied, so later changes to the caller's array do not reach this object.
        byte[] seedCopy = Arrays.copyOf(seed8, seed8.length);
        this.stateV = seedCopy;
        // The user id must be 8 to 64 characters from letters, digits, '_' and '-', and the seed
        // must be exactly 16 bytes.
        if (!HashUtil.matchesRegex("[A-Za-z0-9_-]{8,64}", userId) || seedCopy.length != 16) {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        // write and read must both be null or both be present.
        if ((write == null) != (read == null)) {
            Requirements.fail("Failed requirement.");
            throw null;
        }
    }

    /**
     * Zeroes the words at offsets 20, 24 and 28 of the caller's p1, then returns the PRF keyed by
     * p0 over it. The zeroing leaves the address in the caller's array changed.
     */
    public byte[] prf(byte[] p0, byte[] p1) {
        ProtocolCodecs.putInt(p1, 0, 20);
        ProtocolCodecs.putInt(p1, 0, 24);
        ProtocolCodecs.putInt(p1, 0, 28);
        BlockCipherPrf blockCipherPrf = (BlockCipherPrf) this.stateK;
        byte[] bArr = new byte[blockCipherPrf.outputLength];
        blockCipherPrf.compute(3, 0, p0, p1, bArr);
        return bArr;
    }

    /**
     * Both seeds must have the byteIndex length. They are copied into the arrays allocated at
     * construction, and deriveChains reads them, so this must run before it.
     */
    public void setSeeds(byte[] secretKeySeed, byte[] publicSeed) {
        int i = ((BitReader) this.backing).byteIndex;
        ProtocolUtil.requireDigestSize(i, "secretKeySeed", secretKeySeed);
        ProtocolUtil.requireDigestSize(i, "publicSeed", publicSeed);
        byte[] bArr = (byte[]) this.stateV;
        System.arraycopy(secretKeySeed, 0, bArr, 0, bArr.length);
        byte[] bArr2 = (byte[]) this.counterSource;
        System.arraycopy(publicSeed, 0, bArr2, 0, bArr2.length);
    }

    /**
     * Returns a copy, so callers cannot change the stored state through the result.
     */
    public byte[] copyStateV() {
        byte[] bArr = (byte[]) this.stateV;
        return Arrays.copyOf(bArr, bArr.length);
    }

    /**
     * Returns null when the directory or the profile file does not exist. Otherwise the file must
     * pass every ownership, type, mode and size check, or an exception is thrown, and its bytes
     * are returned.
     */
    public byte[] readProfileBytes() {
        try {
            byte[] bArr;
            File profileFile = (File) this.stateV;
            if (ensureDirectory(false)) {
                if (Files.isSymbolicLink(profileFile.toPath())) {
                    Checks.fail("Check failed.");
                    return null;
                }
                if (profileFile.exists()) {
                    FileDescriptor fdOpen = Os.open(profileFile.getPath(), OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW | OsConstants.O_CLOEXEC, 0);
                    try {
                        StructStat structStatFstat = Os.fstat(fdOpen);
                        // Must be a regular file owned by this app with no group/other permissions
                        if (OsConstants.S_ISREG(structStatFstat.st_mode) && structStatFstat.st_uid == Process.myUid() && (structStatFstat.st_mode & 63) == 0) {
                            long j = structStatFstat.st_size;
                            // Only sizes from 1 to 121944 bytes are read. An empty or larger file
                            // fails.
                            if (1 <= j && j < 121945) {
                                int i = (int) j;
                                byte[] bArr2 = new byte[i];
                                try {
                                    int totalRead = 0;
                                    // Os.read may return fewer bytes than asked, so it loops. A
                                    // zero or negative return before the expected size is a
                                    // failure.
                                    while (totalRead < i) {
                                        int read = Os.read(fdOpen, bArr2, totalRead, i - totalRead);
                                        if (read <= 0) {
                                            throw new IllegalStateException("Check failed.");
                                        }
                                        totalRead += read;
                                    }
                                    // A further byte means the file grew after fstat. It is
                                    // rejected rather than truncated.
                                    if (Os.read(fdOpen, new byte[1], 0, 1) != 0) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                    bArr = bArr2;
                                    return bArr;
                                } catch (Exception exception) {
                                    // The partly filled buffer is zeroed before the exception
                                    // propagates.
                                    Arrays.fill(bArr2, 0, i, (byte) 0);
                                    throw exception;
                                }
                            }
                        }
                        // Reached when the file is not a regular file, is not owned by this uid,
                        // grants group or other bits, or has a size out of range.
                        throw new IllegalStateException("Check failed.");
                    } finally {
                        Os.close(fdOpen);
                    }
                }
                return null;
            }
            bArr = null;
            return bArr;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the profile through the temporary file: delete any leftover, create it exclusively,
     * write fully, fsync, rename over the profile, then fsync the directory. A reader sees either
     * the old or the new complete file. Lengths outside 1 to 121944 go to Requirements.fail.
     */
    public void writeProfileAtomically(byte[] data) throws ErrnoException, IOException {
        FileDescriptor fdOpen;
        File profileFile = (File) this.stateV;
        File file = (File) this.stateK;
        boolean validLength = 1 <= data.length;
        if (!(validLength && data.length < 121945)) {
            validLength = false;
        }
        if (validLength) {
            // Creates the directory if needed, with 0700 permissions, before anything is written
            // into it.
            ensureDirectory(true);
            if (Files.isSymbolicLink(profileFile.toPath())) {
                Checks.fail("Check failed.");
                return;
            }
            // Removes a leftover temporary file so that the exclusive create below can succeed.
            deleteRegularFile(file);
            // 0600: owner read/write only
            fdOpen = Os.open(file.getPath(), OsConstants.O_WRONLY | OsConstants.O_CREAT | OsConstants.O_EXCL | OsConstants.O_NOFOLLOW | OsConstants.O_CLOEXEC, 384);
            try {
                int written = 0;
                // Os.write may write only part of the data, so it loops. A non-positive return is
                // a failure.
                while (written < data.length) {
                    int write = Os.write(fdOpen, data, written, data.length - written);
                    if (write <= 0) {
                        throw new IllegalStateException("Check failed.");
                    }
                    written += write;
                }
                // The data reaches storage before the rename makes it visible under the profile
                // name.
                Os.fsync(fdOpen);
            } finally {
                Os.close(fdOpen);
            }
            // Replace the profile atomically, then persist the directory entry
            Os.rename(file.getPath(), profileFile.getPath());
            // backing is the directory holding both files. Syncing it persists the rename.
            fsyncDirectory((File) this.backing);
            return;
        }
        Requirements.fail("Failed requirement.");
    }

    /**
     * Delegates to the HpkeContext in backing, passing the data length, true, the key and the
     * data.
     */
    public byte[] encryptWithKey(byte[] key, byte[] data) {
        return ((HpkeContext) this.backing).open(data.length, true, key, data);
    }

    /**
     * stateK starts as a 32-element int array and stateV as the shared empty array. counterSource
     * stays null.
     */
    public RecoveryStore2(Supplier source) {
        this.kind = 0;
        this.kind = 0;
        this.backing = source;
        this.stateV = EMPTY;
        this.stateK = new int[32];
    }

    /**
     * The directory is built under the canonical no-backup directory, so ensureDirectory's
     * canonical-path check holds unless a link is present. Both files sit in that directory, so
     * the rename never crosses directories.
     */
    public RecoveryStore2(Context context, String directoryName) {
        try {
            this.kind = 1;
            this.counterSource = context;
            this.backing = new File(context.getNoBackupFilesDir().getCanonicalFile(), directoryName);
            this.stateV = new File((File) this.backing, "profile-v1.bin");
            this.stateK = new File((File) this.backing, "profile-v1.tmp");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Generic constructor: the caller chooses kind, and only backing is set.
     */
    public RecoveryStore2(int i, Object obj) {
        this.kind = i;
        this.stateV = null;
        this.stateK = null;
        this.counterSource = null;
        this.backing = obj;
    }

    /**
     * Generic constructor: the arguments go to backing, stateV, stateK and counterSource in that
     * order.
     */
    public RecoveryStore2(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.backing = obj;
        this.stateV = obj2;
        this.stateK = obj3;
        this.counterSource = obj4;
    }

    /**
     * The argument order differs from the other five-argument constructor: the second argument
     * goes to stateK and the first byte array to stateV.
     */
    public RecoveryStore2(Object obj, Object obj2, byte[] bArr2, byte[] bArr3, int i) {
        this.kind = i;
        this.backing = obj;
        this.stateK = obj2;
        this.stateV = bArr2;
        this.counterSource = bArr3;
    }

    /**
     * The SyncStep receives this instance before construction finishes. sendMessage passes it to
     * every invokeSerialized call.
     */
    public RecoveryStore2(Store keyValueStore, ServiceSession serviceSession, ResourceCallTask resourceCallTask) {
        this.kind = 10;
        this.backing = keyValueStore;
        this.stateV = serviceSession;
        this.stateK = resourceCallTask;
        this.counterSource = new SyncStep(21, this);
    }


    /**
     * Three independent flags, all starting false, alongside the given Task.
     */
    public RecoveryStore2(Task context) {
        this.kind = 2;
        this.backing = context;
        this.stateV = new AtomicBoolean(false);
        this.stateK = new AtomicBoolean(false);
        this.counterSource = new AtomicBoolean(false);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type lets callers write throw
        // sneakyThrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }

}
