package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.AccessibleObject;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RelayProtocol2 {
    public static byte[] packMessage(byte[] serviceId, byte[] message, byte[] endpointId) {
        return ByteBuffer.allocate(serviceId.length + 5 + message.length + 32)
                .put((byte) 1)
                .putShort((short) serviceId.length)
                .put(serviceId)
                .putShort((short) message.length)
                .put(message)
                .put(endpointId)
                .array();
    }

    public static byte[] readAllBytes(InputStream input) {
        try {
            var out = new ByteArrayOutputStream();
            var buf = new byte[0x1000];
            while (true) {
                int n = input.read(buf, 0, buf.length);
                if (n < 0) return out.toByteArray();
                out.write(buf, 0, n);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static byte[] readExactly(int bytes, InputStream input) {
        try {
            if (bytes < 0) {
                ErrorReporter.reportError("len cannot be negative");
                return null;
            }
            byte[] a = new byte[Math.min(bytes, 0x1000)];
            int n = 0;
            while (n < bytes) {
                if (n == a.length) {
                    int newLength = (int) Math.min(bytes, a.length * 8L);
                    byte[] newArray = new byte[newLength];
                    System.arraycopy(a, 0, newArray, 0, n);
                    a = newArray;
                }
                int readBytes = input.read(a, n, a.length - n);
                if (readBytes < 0) {
                    throw new EOFException("premature end of stream");
                }
                n += readBytes;
            }
            return a;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static void reduceField448(long[] f, long[] r) {
        long f0 = f[0], f1 = f[1], f2 = f[2], f3 = f[3];
        long f4 = f[4], f5 = f[5], f6 = f[6];

        long t4 = f4 ^ f6 >>> 50;
        long t3 = f3 ^ (f6 >>> 1 ^ f6 << 14) ^ f5 >>> 50;
        long t3Shifted = t3 >>> 1;

        r[0] = f0 ^ t4 << 63 ^ t3Shifted ^ t3Shifted << 15;
        r[1] = t3 >>> 50 ^ (f1 ^ f5 << 63 ^ (t4 >>> 1 ^ t4 << 14));
        r[2] = f2 ^ f6 << 63 ^ (f5 >>> 1 ^ f5 << 14) ^ t4 >>> 50;
        r[3] = 1L & t3;
    }

    public static final void applyBatch(ResultProvider findBatchCircles,
                                        TaskSupplier prev,
                                        ThrowHelpers list,
                                        TaskSupplier polymorphic,
                                        RosterEqualityChecker list1,
                                        RosterEqualityChecker collection,
                                        Task emptySet) {
        polymorphic.get();
        Iterable batch = (List) findBatchCircles.provide();
        List emptyState = (List) prev.get();
        List temp = new ArrayList(CollectionUtil.sizeOrDefault(batch));
        for (Object circle : batch) {
            temp.add(list.invoke(circle, emptyState));
        }
        polymorphic.get();
        boolean matches = (Boolean) collection.matches(emptyState, temp);
        if (!matches) emptySet.run();
        list1.matches(emptyState, temp);
    }

    public static final void failWith(ConnectionErrorCode errorCode) {
        throw new ClosedException(errorCode, 0);
    }

    public static final void fail(ConnectionErrorCode errorCode) {
        failWith(errorCode);
    }

    /** The raw bytes of a relay's routable IPv4 address; see parseRoutableAddress. */
    public static final byte[] toRawRelayBytes(String host) {
        return parseRoutableAddress(host);
    }

    /** A pinned SHA-256 digest from its 64 lowercase hex characters. */
    public static final byte[] decodePin(String hex) {
        return hexToBytes32(hex);
    }

    public static void validatePublicKey(int keySize, int channels, byte[] key, byte[] root, byte[] public_seed) {
        if (key == null) {
            ErrorMapper.checkLength(keySize, "root", root);
            ErrorMapper.checkLength(keySize, "publicSeed", public_seed);
        } else if (key.length == 2 * keySize) {
            Objects2.validateSegment(key, 0, keySize);
            Objects2.validateSegment(key, keySize, 2 * keySize);
        } else if (key.length == 4 + 2 * keySize) {
            ProtocolCodecs.bigEndianToInt(0, key);
            int keyPos = 4 + keySize;
            Objects2.validateSegment(key, 4, keyPos);
            Objects2.validateSegment(key, keyPos, keyPos + keySize);
        } else {
            ErrorReporter.reportError("public key has wrong size");
        }
    }

    public static NotifyCredentials decodeDelegation(String serviceId, String endpointId, byte[] delegationBytes) {
        try {
            int length = delegationBytes.length;
            if (!(1 <= length && length < 1062)) {
                ErrorReporter.reportErrorKind(ErrorKind2.CAPACITY);
                return null;
            }
            ByteBuffer inputBuffer = ByteBuffer.wrap(delegationBytes);
            CborChecks.check(inputBuffer.get() == 1);
            byte[] serviceEntryBytes = readShortBytes(inputBuffer);
            byte[] notifyMapBytes = readShortBytes(inputBuffer);
            CborChecks.check(inputBuffer.remaining() == 32);
            byte[] runtimeTrustSeed = new byte[32];
            inputBuffer.get(runtimeTrustSeed);
            try {
                RelayPrincipalCertificate relayPrincipalCertificate = RelayCredentials.parseCredential(serviceId, serviceEntryBytes);
                CborOptions cborOptions = NotifyCredentials.CBOR_OPTIONS;
                CborItem cborItem = CborCodec.decode(notifyMapBytes, cborOptions);
                CborChecks.check(Arrays.equals(CborCodec.encode(cborItem, cborOptions), notifyMapBytes));
                LinkedHashMap propertiesMap = CborChecks.fields(cborItem, new IntInterval(0, 7, 1));
                String endpointIdString = ByteArrays.joinToString(CborChecks.bytesField(propertiesMap, 2, new IntInterval(32, 32, 1)), new MultiFunction(24));
                boolean matches;
                if (CborChecks.textField(propertiesMap, 0).equals("DRARANEX-RELAY-NOTIFY-RECEIVE/1")
                        && ByteArrays.joinToString(CborChecks.bytesField(propertiesMap, 1, new IntInterval(32, 32, 1)), new MultiFunction(24)).equals(serviceId)
                        && ByteArrays.joinToString(CborChecks.bytesField(propertiesMap, 3, new IntInterval(32, 32, 1)), new MultiFunction(24)).equals(relayPrincipalCertificate.subject)) {
                    long maxGeneration = 4294967295L;
                    Object generationItem = propertiesMap.get(new CborKey(4));
                    CborUnsigned generationValue = generationItem instanceof CborUnsigned ? (CborUnsigned) generationItem : null;
                    if (generationValue == null)
                        throw new RelayServiceException(ErrorKind2.FORMAT);
                    long generation = generationValue.value;
                    CborChecks.check(Long.compareUnsigned(generation, Long.MAX_VALUE) <= 0 && 0L <= generation && generation <= maxGeneration);
                    matches = generation == relayPrincipalCertificate.epoch
                            && ByteArrays.joinToString(CborChecks.bytesField(propertiesMap, 5, new IntInterval(32, 32, 1)), new MultiFunction(24)).equals(relayPrincipalCertificate.issuer)
                            && (endpointId == null || endpointIdString.equals(endpointId));
                } else {
                    matches = false;
                }
                if (!matches) throw new RelayServiceException(ErrorKind2.TRUST);
                byte[] trustKey = CborChecks.bytesField(propertiesMap, 6, new IntInterval(32, 32, 1));
                byte[] derivedKey = new byte[32];
                BinaryReader.derivePublicKey(runtimeTrustSeed, derivedKey);
                boolean validKey = Arrays.equals(derivedKey, trustKey)
                        && BinaryReader.isValidPublicKey(trustKey)
                        && !Arrays.equals(trustKey, relayPrincipalCertificate.getSignature())
                        && !Arrays.equals(trustKey, Arrays.copyOf(relayPrincipalCertificate.publicKey, relayPrincipalCertificate.publicKey.length));
                if (!validKey) throw new RelayServiceException(ErrorKind2.SIGNATURE);
                byte[] context = "DRARANEX-RELAY-NOTIFY-DELEGATION/1\0".getBytes(Charsets.UTF_8);
                // every field except the signature (key 7) is covered by the signature
                Map unsignedFields = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) propertiesMap.entrySet()) {
                    if (((CborKey) entry.getKey()).key != 7L) {
                        unsignedFields.put(entry.getKey(), entry.getValue());
                    }
                }
                byte[] signedBytes = ByteArrays.plus(context, CborCodec.encode(new LongKeyMap(unsignedFields), cborOptions));
                try {
                    byte[] signature = CborChecks.bytesField(propertiesMap, 7, new IntInterval(64, 64, 1));
                    byte[] publicKey = relayPrincipalCertificate.getSignature();
                    if (!BinaryReader.verify(signedBytes.length, signature, publicKey, signedBytes)) {
                        throw new RelayServiceException(ErrorKind2.SIGNATURE);
                    }
                } finally {
                    Arrays.fill(signedBytes, 0, signedBytes.length, (byte) 0);
                }
                return new NotifyCredentials(relayPrincipalCertificate, endpointIdString,
                        Arrays.copyOf(notifyMapBytes, notifyMapBytes.length), Arrays.copyOf(runtimeTrustSeed, 32));
            } finally {
                Arrays.fill(runtimeTrustSeed, 0, 32, (byte) 0);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static final byte[] readShortBytes(ByteBuffer buf) {
        int length = 0xFFFF & (int) (long) buf.getShort();
        CborChecks.check((1 <= length && length < 513) && length <= buf.remaining());
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return bytes;
    }

    public static LinkedHashMap toLongKeyedMap(List list) {
        int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(list));
        LinkedHashMap result = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (SocialTableSnapshot snapshot : (List<SocialTableSnapshot>) list) {
            Long epoch = snapshot.epoch;
            Iterable members = snapshot.members;
            ArrayList userIds = new ArrayList(CollectionUtil.sizeOrDefault(members));
            for (Entry member : (Iterable<Entry>) members) {
                userIds.add(member.userId);
            }
            result.put(epoch, ListUtil.toSet(userIds));
        }
        return result;
    }

    public static Map collectCounters(TavoloPage page,
                                      String localUserId,
                                      Set<String> ids,
                                      DispatchingFunction onInvoking) {
        // Only the page of that table: its title is the table's id, as DispatchAction 0 files the catalogs.
        if (!Objects2.areEqual(page.title, localUserId)) {
            return Empty2.MAP;
        }
        ArrayList eligible = new ArrayList();
        for (Object person : (Iterable) page.actions) {
            TavoloPerson it = (TavoloPerson) person;
            if (it.active && !it.local && ids.contains(it.id)) {
                eligible.add(person);
            }
        }
        ArrayList temp = new ArrayList();
        for (Object person : eligible) {
            TavoloPerson it_ = (TavoloPerson) person;
            Long next = (Long) onInvoking.invoke(it_.id);
            ValuePair pair = next != null ? new ValuePair(it_.id, next) : null;
            if (pair != null) {
                temp.add(pair);
            }
        }
        return MapUtils.toMap(temp);
    }

    public static final byte[] hexToBytes32(String hex) {
        Pattern pattern = Pattern.compile("[0-9a-f]{64}");
        CborChecks.check(pattern.matcher(hex).matches());
        byte[] bytes = new byte[32];
        for (int i = 0; i < 32; i++) {
            int offset = i * 2;
            String pair = hex.substring(offset, offset + 2);
            BinaryReader.checkRadix(16);
            bytes[i] = (byte) Integer.parseInt(pair, 16);
        }
        return bytes;
    }

    public static final byte[] parseRoutableAddress(String host) {
        byte[] address = ProtocolCodecs.parseIpv4(host);
        if (address == null) {
            ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
            return null;
        }
        List<Integer> octets = new ArrayList<>(address.length);
        for (byte b : address) {
            octets.add(b & 0xff);
        }
        int first = octets.get(0);
        int second = octets.get(1);
        int third = octets.get(2);
        // reject unspecified, private, loopback, multicast, shared, link-local and documentation ranges
        boolean routable = first != 0 && first != 10 && first != 127 && first < 224
                && (first != 100 || 64 > second || second >= 128) && (first != 169 || second != 254)
                && (first != 172 || 16 > second || second >= 32)
                && (first != 192 || second != 168 && second != 0 && (second != 88 || third != 99))
                && (first != 198 || second != 18 && second != 19 && (second != 51 || third != 100))
                && (first != 203 || second != 0 || third != 113);
        if (routable) {
            return address;
        }
        ErrorReporter.reportErrorKind(ErrorKind2.TRUST);
        return null;
    }

    public static final boolean matchesCounters(LinkedHashSet eligible, Map lastReadChatEvents, Transform originEventCounts) {
        Set keys = lastReadChatEvents.keySet();
        for (Object key : keys) {
            if (!eligible.contains((String) key)) {
                return false;
            }
        }
        for (String id : (LinkedHashSet<String>) eligible) {
            Long count = (Long) originEventCounts.apply(id);
            if (count == null || count < 0L) {
                return false;
            }
            Long lastRead = (Long) lastReadChatEvents.get(id);
            long expected = lastRead != null ? lastRead : 0L;
            if (count != expected) {
                return false;
            }
        }
        return true;
    }

    public static final boolean isTerminalState(CircleState state) {
        return ByteArrays.toSet(new CircleState[]{CircleState.LEFT, CircleState.CLOSED, CircleState.NEEDS_REVISION, CircleState.REMOVED}).contains(state);
    }

    public static void squareRepeated(int count, long[] x, long[] z) {
        long[] tt = new long[8];
        squareField(x, tt);
        while (true) {
            reduceField448(tt, z);
            if (--count <= 0) return;
            squareField(z, tt);
        }
    }

    public static String stackTraceToString(Throwable throwable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        throwable.printStackTrace(ps);
        ps.flush();
        try {
            return new String(baos.toByteArray());
        } finally {
            try {
                baos.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean hasMatchingEpoch(String localUserId, List<? extends SocialTableSnapshot> snapshots) {
        EpochMatch result = findMatchingEpoch(localUserId, toLongKeyedMap(snapshots));
        return result != null && result.stillRemoved;
    }

    public static final void rethrowIfFailed(Object e) {
        try {
            if (e instanceof Failure) throw ((Failure) e).error;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static RuntimeException trySetAccessible(AccessibleObject object, boolean checkPermission) {
        if (checkPermission && !ByteArrayConfig.allowSetAccessible) {
            return new UnsupportedOperationException("Reflective setAccessible(true) disabled");
        }

        try {
            object.setAccessible(true);
            return null;
        } catch (SecurityException se) {
            return se;
        } catch (RuntimeException re) {
            if ("java.lang.reflect.InaccessibleObjectException".equals(re.getClass().getName())) {
                return re;
            }
            throw re;
        }
    }

    public static void setOriginStack(Exception exception, Class<?> callerClass, String methodName) {
        StackTraceElement[] originStack = { new StackTraceElement(callerClass.getName(), methodName, null, -1) };
        exception.setStackTrace(originStack);
    }

    public static void xorInto(long[] left, long[] right, long[] output) {
        output[0] = left[0] ^ right[0];
        output[1] = left[1] ^ right[1];
        output[2] = left[2] ^ right[2];
        output[3] = left[3] ^ right[3];
        output[4] = left[4] ^ right[4];
        output[5] = left[5] ^ right[5];
        output[6] = left[6] ^ right[6];
    }

    public static long computeBudget(int n) {
        return Ranges.coerceIn(520L - (Math.max(n, 1) - 1) * 34L, 160L, 480L) * 1024L / 10L;
    }

    // Montgomery ladder over the 448-bit field; returns false when the result is all zero
    public static boolean scalarMultiply(int n, byte[] k, byte[] u, byte[] r) {
        Objects2.checkBounds(k, 0, 56);
        Objects2.checkBounds(u, 0, 56);
        Objects2.checkBounds(r, n, 56);
        int[] scalar = new int[14];
        for (int i = 0; i < 14; i++) {
            scalar[i] = ListFactory.decode32(i * 4, k);
        }
        scalar[0] &= ~3;
        scalar[13] |= 0x80000000;
        int[] x1 = new int[16];
        ListFactory.decode(u, x1);
        int[] x2 = new int[16];
        ListFactory.copy(0, 0, x1, x2);
        int[] z2 = new int[16];
        z2[0] = 1;
        int[] x3 = new int[16];
        x3[0] = 1;
        int[] z3 = new int[16];
        int[] t1 = new int[16];
        int[] t2 = new int[16];
        int bit = 447;
        int swap = 1;
        while (true) {
            ListFactory.add(x3, z3, t1);
            ListFactory.sub(x3, z3, x3);
            ListFactory.add(x2, z2, z3);
            ListFactory.sub(x2, z2, x2);
            ListFactory.mul(t1, x2, t1);
            ListFactory.mul(x3, z3, x3);
            ListFactory.sqr(z3, z3);
            ListFactory.sqr(x2, x2);
            ListFactory.sub(z3, x2, t2);
            ListFactory.mulInt(39082, t2, z2);
            ListFactory.add(z2, x2, z2);
            ListFactory.mul(z2, t2, z2);
            ListFactory.mul(x2, z3, x2);
            ListFactory.sub(t1, x3, z3);
            ListFactory.add(t1, x3, x3);
            ListFactory.sqr(x3, x3);
            ListFactory.sqr(z3, z3);
            ListFactory.mul(z3, x1, z3);
            bit--;
            int word = scalar[bit >>> 5] >>> (bit & 0x1f) & 1;
            int condition = swap ^ word;
            ListFactory.cswap(condition, x2, x3);
            ListFactory.cswap(condition, z2, z3);
            if (bit < 2) {
                for (int i = 0; i < 2; i++) {
                    int[] sum = new int[16];
                    int[] diff = new int[16];
                    ListFactory.add(x2, z2, sum);
                    ListFactory.sub(x2, z2, diff);
                    ListFactory.sqr(sum, sum);
                    ListFactory.sqr(diff, diff);
                    ListFactory.mul(sum, diff, x2);
                    ListFactory.sub(sum, diff, sum);
                    ListFactory.mulInt(39082, sum, z2);
                    ListFactory.add(z2, diff, z2);
                    ListFactory.mul(z2, sum, z2);
                }
                ListFactory.inv(z2, z2);
                ListFactory.mul(x2, z2, x2);
                ListFactory.reduce(1, x2);
                ListFactory.reduce(-1, x2);
                ListFactory.encode(n, r, x2);
                int accumulated = 0;
                for (int i = 0; i < 56; i++) {
                    accumulated |= r[n + i];
                }
                return accumulated != 0;
            }
            swap = word;
        }
    }

    public static byte[] deriveKeyBytes(int length, SessionKeyHolder session) {
        var secureSession = session.securityParameters();
        return secureSession.masterSecret.deriveUsingPRF(secureSession.prfAlgorithm, "key expansion", Objects2.concat(secureSession.serverRandom, secureSession.clientRandom), length).extract();
    }

    public static NotifyCredentials decodeSeedNotify(RelayPrincipalCertificate certificate, String notifySeedHex, byte[] endpointIdBytes) {
        try {
            byte[] notifySeed = hexToBytes(notifySeedHex);
            Charset charset = Charsets.UTF_8;
            byte[] prefix = "DRARANEX-RELAY-NOTIFY-RECEIVE-SEED/1\0".getBytes(charset);
            String serviceId = certificate.subject;
            byte[] withIds = ByteArrays.plus(ByteArrays.plus(prefix, hexToBytes(serviceId)), notifySeed);
            String relayKeyId = certificate.issuer;
            byte[] id = ByteArrays.plus(withIds, hexToBytes(relayKeyId));
            byte[] trustBytes = new byte[32];
            try {
                // derive the trust seed from the signing key, with the identifiers above as info
                HkdfGenerator hkdf = new HkdfGenerator(new DigestAlgorithm());
                byte[] keyMaterial = Objects2.cloneArray(endpointIdBytes);
                byte[] info = Objects2.cloneArray(id);
                MacEngine mac = (MacEngine) hkdf.mac;
                byte[] pseudoRandomKey = hkdf.extractKey(Objects2.cloneArray(null), Objects2.cloneArray(keyMaterial));
                mac.init(new KeyParam(pseudoRandomKey, 0, pseudoRandomKey.length));
                hkdf.info = Objects2.cloneArray(info);
                hkdf.generatedBytes = 0;
                hkdf.currentBlock = new byte[hkdf.hashLength];
                hkdf.generate(32, trustBytes);
                byte[] runtimeTrustSeed = new byte[32];
                BinaryReader.derivePublicKey(trustBytes, runtimeTrustSeed);

                boolean trusted = !Arrays.equals(runtimeTrustSeed, certificate.getSignature())
                        && !Arrays.equals(runtimeTrustSeed, Arrays.copyOf(certificate.publicKey, certificate.publicKey.length));
                if (!trusted) {
                    throw new RelayServiceException(ErrorKind2.TRUST);
                }

                LongKeyMap signedMap = CborChecks.mapOf(
                        new ValuePair(0, new StringValue("DRARANEX-RELAY-NOTIFY-RECEIVE/1")),
                        new ValuePair(1, new CborBytes(hexToBytes(serviceId))),
                        new ValuePair(2, new CborBytes(notifySeed)),
                        new ValuePair(3, new CborBytes(hexToBytes(certificate.subject))),
                        new ValuePair(4, new CborUnsigned(certificate.epoch)),
                        new ValuePair(5, new CborBytes(hexToBytes(relayKeyId))),
                        new ValuePair(6, new CborBytes(runtimeTrustSeed)));
                byte[] context = "DRARANEX-RELAY-NOTIFY-DELEGATION/1\0".getBytes(charset);
                CborOptions cborOptions = NotifyCredentials.CBOR_OPTIONS;
                byte[] signedBytes = ByteArrays.plus(context, CborCodec.encode(signedMap, cborOptions));
                byte[] signature = new byte[64];
                try {
                    BinaryReader.sign(signedBytes.length, endpointIdBytes, signedBytes, signature);
                } finally {
                    Arrays.fill(signedBytes, 0, signedBytes.length, (byte) 0);
                }
                Map entries = signedMap.entries;
                CborKey signatureKey = new CborKey(7L);
                CborBytes signatureValue = new CborBytes(signature);
                Map signedEntries;
                if (entries.isEmpty()) {
                    signedEntries = Collections.singletonMap(signatureKey, signatureValue);
                } else {
                    Map copy = new LinkedHashMap<>(entries);
                    copy.put(signatureKey, signatureValue);
                    signedEntries = copy;
                }
                byte[] encodedMap = CborCodec.encode(new LongKeyMap(signedEntries), cborOptions);
                byte[] payload = packMessage(certificate.getEncoded(), encodedMap, trustBytes);
                try {
                    return decodeDelegation(serviceId, notifySeedHex, payload);
                } finally {
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                }
            } finally {
                Arrays.fill(trustBytes, 0, 32, (byte) 0);
                Arrays.fill(id, 0, id.length, (byte) 0);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static ValuePair readStore(byte[] origin) {
        try {
            if (origin.length > 262144) {
                ThrowHelpers.checkFailed("Check failed.");
                return null;
            }
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(origin));
            String version = input.readUTF();
            if (!Objects2.areEqual(version, "DRARANEX-SOCIAL-NOTIFY-STORE/1") && !Objects2.areEqual(version, "DRARANEX-SOCIAL-NOTIFY-STORE/2")) {
                ThrowHelpers.checkFailed("Check failed.");
                return null;
            }
            long revision = input.readLong();
            if (revision <= 0L) {
                ThrowHelpers.checkFailed("Check failed.");
                return null;
            }
            int count = input.readUnsignedShort();
            if (count > 256) {
                ThrowHelpers.checkFailed("Check failed.");
                return null;
            }
            LinkedHashMap keys = new LinkedHashMap<>();
            try {
                for (int i = 0; i < count; i++) {
                    boolean extended = false;
                    if (Objects2.areEqual(version, "DRARANEX-SOCIAL-NOTIFY-STORE/2")) {
                        int flag = input.readUnsignedByte();
                        if (flag > 1) {
                            throw new IllegalStateException("Check failed.");
                        }
                        extended = flag == 1;
                    }

                    Peer material = DelegationCodec.read(input, extended);
                    byte[] secret = new byte[97];
                    byte[] publicKey = new byte[97];
                    byte[] extraKey = null;
                    try {
                        input.readFully(secret);
                        input.readFully(publicKey);
                        int hasExtraKey = input.readUnsignedByte();
                        if (hasExtraKey > 1) {
                            throw new IllegalStateException("Check failed.");
                        }
                        if (hasExtraKey == 1) {
                            extraKey = new byte[97];
                            input.readFully(extraKey);
                        }
                        int pinned = input.readUnsignedByte();
                        if (pinned > 1) {
                            throw new IllegalStateException("Check failed.");
                        }
                        String serviceId = fingerprintRecord(material);
                        boolean duplicate = keys.containsKey(serviceId);
                        if (!duplicate) {
                            for (Object existing : keys.values()) {
                                if (((SocialNotifyEntry) existing).keyType.matches(material)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        if (duplicate) {
                            throw new IllegalStateException("Check failed.");
                        }
                        keys.put(serviceId, new SocialNotifyEntry(material, secret, publicKey, extraKey, pinned == 1));
                    } finally {
                        Arrays.fill(secret, 0, 97, (byte) 0);
                        Arrays.fill(publicKey, 0, 97, (byte) 0);
                        if (extraKey != null) Arrays.fill(extraKey, 0, extraKey.length, (byte) 0);
                    }
                }

                if (input.available() != 0) {
                    throw new IllegalStateException("Check failed.");
                }
                byte[] encoded = writeStore(revision, keys);
                try {
                    if (!Arrays.equals(encoded, origin)) {
                        throw new IllegalStateException("Check failed.");
                    }
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
                return new ValuePair(revision, keys);
            } catch (Exception e) {
                // keys read so far never reach the caller, so they are closed here
                Iterator iterator = CommonHelpers.valuesIterator(keys);
                while (iterator.hasNext()) {
                    ((SocialNotifyEntry) iterator.next()).close();
                }
                throw e;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static final byte[] sha256(byte[] value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(value);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static byte[] writeStore(long revision, Map<String, SocialNotifyEntry> keys) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            boolean extended = false;
            for (SocialNotifyEntry key : keys.values()) {
                if (key.keyType.extension != null) {
                    extended = true;
                    break;
                }
            }

            DataOutputStream out = new DataOutputStream(buffer);
            try {
                out.writeUTF(extended ? "DRARANEX-SOCIAL-NOTIFY-STORE/2" : "DRARANEX-SOCIAL-NOTIFY-STORE/1");
                out.writeLong(revision);
                out.writeShort(keys.size());
                for (SocialNotifyEntry key : new TreeMap<>(keys).values()) {
                    if (extended) {
                        out.writeBoolean(key.keyType.extension != null);
                    }
                    Peer peer = key.keyType;
                    byte[] extraKey = key.seed;
                    DelegationCodec.write(out, peer);
                    out.write(key.secret);
                    out.write(key.publicKey);
                    out.writeBoolean(extraKey != null);
                    if (extraKey != null) {
                        out.write(extraKey);
                    }
                    out.writeBoolean(key.compressed);
                }
            } catch (Throwable e) {
                Objects2.closeFinally(out, e);
                throw e;
            }
            out.close();
            byte[] bytes = buffer.toByteArray();
            if (bytes.length <= 262144) return bytes;
            ThrowHelpers.checkFailed("Check failed.");
            return null;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static RelayServiceEndpoint parseServiceEntry(CborItem serviceEntryItem) {
        LinkedHashMap fields = CborChecks.fields(serviceEntryItem, new IntInterval(0, 6, 1));
        ImmutableEnumList kinds = EventKind.ENTRIES;
        java.util.Iterator iterator = kinds.iterator();
        boolean found = false;
        Object single = null;
        // the kind code must match exactly one entry
        while (true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                long code = ((EventKind) candidate).code;
                long maxKind = 7L;
                Object kindItem = CommonHelpers.getField(0, fields);
                CborUnsigned kindValue = kindItem instanceof CborUnsigned ? (CborUnsigned) kindItem : null;
                if (kindValue == null) {
                    ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
                    return null;
                }
                long value = kindValue.value;
                CborChecks.check(Long.compareUnsigned(value, Long.MAX_VALUE) <= 0 && 1L <= value && value <= maxKind);
                if (code != value) {
                    continue;
                }
                if (!found) {
                    found = true;
                    single = candidate;
                    continue;
                }
            } else if (found) {
                break;
            }
            single = null;
            break;
        }

        EventKind kind = (EventKind) single;
        if (kind == null) {
            ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
            return null;
        }
        boolean hasPort = kind.hasPort;
        String host = CborChecks.textField(fields, 1);
        long maxPort = 65535L;
        Object portItem = CommonHelpers.getField(2, fields);
        CborUnsigned portValue = portItem instanceof CborUnsigned ? (CborUnsigned) portItem : null;
        if (portValue == null) {
            ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
            return null;
        }
        long portLong = portValue.value;
        CborChecks.check(Long.compareUnsigned(portLong, Long.MAX_VALUE) <= 0 && 1L <= portLong && portLong <= maxPort);
        int port = (int) portLong;
        String address = CborChecks.textField(fields, 3);
        boolean addressMatchesHost = !hasPort && ProtocolCodecs.parseIpv4(address) != null && host.equals(address);
        boolean validHost;
        if (AddressChecks.isIpv4(0, host.length(), host)) {
            validHost = true;
            // octets with a leading zero are rejected
            for (Object part : StringHelpers.split(host, new char[]{'.'}, 0, 6)) {
                String octet = (String) part;
                if (!Objects2.areEqual(octet, "0") && StringHelpers.startsWith(octet, '0')) {
                    validHost = false;
                    break;
                }
            }
            if (validHost) {
                validHost = CborChecks.isHostName(address) || addressMatchesHost;
            }
        } else {
            int length = host.length();
            validHost = 2 <= length && length < 40 && HashUtil.matches("[0-9a-f:]+", host) && AddressChecks.isIpv6(host)
                    && (CborChecks.isHostName(address) || addressMatchesHost);
        }
        CborChecks.check(validHost);

        long secondaryPortLong = 0L;
        LongRange portRange = hasPort ? new LongRange(1L, 65535L) : new LongRange(0L, 0L);
        Object secondaryItem = CommonHelpers.getField(4, fields);
        CborUnsigned secondaryValue = secondaryItem instanceof CborUnsigned ? (CborUnsigned) secondaryItem : null;
        if (secondaryValue != null) {
            secondaryPortLong = secondaryValue.value;
            CborChecks.check(Long.compareUnsigned(secondaryPortLong, Long.MAX_VALUE) <= 0 && portRange.first <= secondaryPortLong && secondaryPortLong <= portRange.last);
        } else {
            ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
        }
        int secondaryPort = (int) secondaryPortLong;

        Iterable keyItems = CborChecks.arrayItems((CborItem) CommonHelpers.getField(5L, fields), new IntInterval(1, 2, 1));
        ArrayList keyIds = new ArrayList(CollectionUtil.sizeOrDefault(keyItems));
        for (CborItem keyItem : (Iterable<CborItem>) keyItems) {
            CborBytes keyBytes = keyItem instanceof CborBytes ? (CborBytes) keyItem : null;
            if (keyBytes == null) {
                ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
                return null;
            }
            int offset = keyBytes.offset;
            byte[] key = ByteArrays.copyOfRange(keyBytes.data, offset, keyBytes.length + offset);
            boolean nonZero = false;
            if (key.length == 32) {
                for (byte b : key) {
                    if (b != 0) {
                        nonZero = true;
                        break;
                    }
                }
            }
            CborChecks.check(nonZero);
            keyIds.add(ByteArrays.joinToString(key, new MultiFunction(24)));
        }
        CborChecks.check(ListUtil.distinct(keyIds).size() == keyIds.size());

        byte[] extension = CborChecks.bytesField(fields, 6, new IntInterval(0, 4096, 1));
        CborChecks.check(hasPort || extension.length == 0);
        if (extension.length != 0) {
            CborChecks.validateExtension(extension);
        }
        return new RelayServiceEndpoint(kind, host, port, address, secondaryPort, keyIds, extension);
    }

    public static IdentityKeyPair generateKeyPair(SecureRandom random) {
        try {
            byte[] seed = new byte[32];
            random.nextBytes(seed);

            byte[] nonce = new byte[32];
            ProtocolCodec.generatePrivateKey(random, nonce);

            Limbs mpiScalar;
            synchronized (seed) {
                mpiScalar = BinaryReader.derive(seed);
            }
            byte[] dataPrivKey = new byte[32];
            BinaryReader.encode(mpiScalar, dataPrivKey);

            byte[] dataPrivDer = RelationProtocol.derivePrefixedKey(112, dataPrivKey);

            byte[] nonceScalarArr = new byte[32];
            ProtocolCodec.publicFromPrivate(nonce, nonceScalarArr);

            byte[] nonceScalarCopy = new byte[32];
            System.arraycopy(nonceScalarArr, 0, nonceScalarCopy, 0, 32);

            byte[] signPrivDer = RelationProtocol.derivePrefixedKey(110, Objects2.cloneArray(nonceScalarCopy));
            byte[] dataPubDer = RelationProtocol.derivePrefixedKeyAlt(112, Objects2.cloneArray(seed));
            byte[] signPubDer = RelationProtocol.derivePrefixedKeyAlt(110, Objects2.cloneArray(nonce));

            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                byte[] fpDigest = sha256.digest(dataPrivDer);
                if (fpDigest.length != 32) {
                    RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected a 32-byte digest", null);
                    throw null;
                }

                String fingerprint = ByteArrays.joinToString(fpDigest, new UiActionFunction(11));
                var contact = new IdentityRecord(0, new HexDigest(fingerprint), dataPrivDer, signPrivDer);
                return new IdentityKeyPair(contact, dataPubDer, signPubDer);
            } finally {
                Arrays.fill(dataPrivDer, 0, dataPrivDer.length, (byte) 0);
                Arrays.fill(signPrivDer, 0, signPrivDer.length, (byte) 0);
                Arrays.fill(dataPubDer, 0, dataPubDer.length, (byte) 0);
                Arrays.fill(signPubDer, 0, signPubDer.length, (byte) 0);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Opens the group's delegation secret for the account keyId, as issued for the endpoint whose
     * 32 id bytes the account's binding holds (decodeDelegation checks both).
     */
    public static DocumentSession openSession(String keyId, byte[] binding, byte[] secret) {
        return new DocumentSession(decodeDelegation(keyId, ByteArrays.joinToString(binding, new MultiFunction(24)), secret));
    }

    public static OpenedSession openSession(SessionState session) {
        session.prepare();
        session.complete();
        return new OpenedSession(27);
    }

    public static byte[] signatureContext() {
        byte[] c = "DRARANEX-RELAY-SERVICE-SIGNATURE/1\0".getBytes(Charsets.UTF_8);
        return c;
    }

    public static byte[] hexToBytes(String hex) {
        Pattern pattern = Pattern.compile("[0-9a-f]{64}");
        CborChecks.check(pattern.matcher(hex).matches());

        List chunks = StringHelpers.chunked(2, hex);
        ArrayList bytes = new ArrayList(CollectionUtil.sizeOrDefault(chunks));
        for (Object chunk : chunks) {
            String s = (String) chunk;
            BinaryReader.checkRadix(16);
            bytes.add(Byte.valueOf((byte) Integer.parseInt(s, 16)));
        }
        return ListUtil.toByteArray(bytes);
    }

    public static String notifyKey(long value) {
        String prefix = "notify:";
        int length = 20;
        String paddedValue = StringHelpers.padStart(length, String.valueOf(value));
        return CommonHelpers.concat(prefix, paddedValue);
    }

    public static String computeServiceId(byte[] publicRoot) {
        try {
            byte[] rootCopy = Arrays.copyOf(publicRoot, publicRoot.length);
            if (rootCopy.length == 32 && BinaryReader.isValidPublicKey(rootCopy)) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                String domain = "DRARANEX-RELAY-SERVICE-ID/1\0";
                byte[] prefix = domain.getBytes(Charsets.UTF_8);
                byte[] serviceBytes = ByteArrays.plus(prefix, rootCopy);
                byte[] fullDigest = digest.digest(serviceBytes);
                return ByteArrays.joinToString(fullDigest, new MultiFunction(24));
            }
            ErrorReporter.reportErrorKind(ErrorKind2.SIGNATURE);
            return null;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static void packField(long[] x, long[] z) {
        long x0 = x[0], x1 = x[1], x2 = x[2], x3 = x[3];
        z[0] = x0 & 0x1FFFFFFFFFFFFL;
        z[1] = (x0 >>> 49 ^ x1 << 15) & 0x1FFFFFFFFFFFFL;
        z[2] = (x1 >>> 34 ^ x2 << 30) & 0x1FFFFFFFFFFFFL;
        z[3] = x2 >>> 19 ^ x3 << 45;
    }

    public static void multiplyField(long[] x, long[] y, long[] zz) {
        long[] x4 = new long[4];
        long[] y4 = new long[4];
        packField(x, x4);
        packField(y, y4);

        long[] u = new long[8];
        accumulateProduct(u, x4[0], y4[0], zz, 0);
        accumulateProduct(u, x4[1], y4[1], zz, 1);
        accumulateProduct(u, x4[2], y4[2], zz, 2);
        accumulateProduct(u, x4[3], y4[3], zz, 3);

        for (int i = 5; i > 0; --i) {
            zz[i] ^= zz[i - 1];
        }

        accumulateProduct(u, x4[0] ^ x4[1], y4[0] ^ y4[1], zz, 1);
        accumulateProduct(u, x4[2] ^ x4[3], y4[2] ^ y4[3], zz, 3);
        for (int i = 7; i > 1; --i) {
            zz[i] ^= zz[i - 2];
        }

        long c0 = x4[0] ^ x4[2];
        long c1 = x4[1] ^ x4[3];
        long c2 = y4[0] ^ y4[2];
        long c3 = y4[1] ^ y4[3];
        long c = c2 ^ c3;
        accumulateProduct(u, c0 ^ c1, c, zz, 3);
        long[] vv = new long[3];
        accumulateProduct(u, c0, c2, vv, 0);
        accumulateProduct(u, c1, c3, vv, 1);

        long v0 = vv[0], v1 = vv[1], v2 = vv[2];
        zz[2] ^= v0;
        zz[3] ^= v0 ^ v1;
        zz[4] ^= v1 ^ v2;
        zz[5] ^= v2;

        long z0 = zz[0], z1 = zz[1], z6 = zz[6], z7 = zz[7];
        zz[0] = z0 ^ z1 << 49;
        zz[1] = z1 >>> 15 ^ zz[2] << 34;
        zz[2] = zz[2] >>> 30 ^ zz[3] << 19;
        zz[3] = zz[3] >>> 45 ^ zz[4] << 4 ^ zz[5] << 53;
        zz[4] = zz[4] >>> 60 ^ z6 << 38 ^ zz[5] >>> 11;
        zz[5] = z6 >>> 26 ^ z7 << 23;
        zz[6] = z7 >>> 41;
        zz[7] = 0;
    }

    public static void accumulateProduct(long[] u, long x, long y, long[] z, int zOff) {
        u[1] = y;
        u[2] = y << 1;
        u[3] = u[2] ^ y;
        u[4] = y << 2;
        u[5] = u[4] ^ y;
        u[6] = u[3] << 1;
        u[7] = u[6] ^ y;

        int j = (int) x;
        long g = u[j & 7];
        long h = u[j >>> 3 & 7] << 3;
        long s = g ^ h;
        long m = 0;
        int i = 36;
        do {
            j = (int) (x >>> i);
            g = u[j & 7];
            h = u[j >>> 3 & 7] << 3;
            g ^= h;
            h = u[j >>> 6 & 7] << 6;
            g ^= h;
            h = u[j >>> 9 & 7] << 9;
            g ^= h;
            h = u[j >>> 12 & 7] << 12;
            g ^= h;
            s ^= g << i;
            m ^= g >>> -i;
            i -= 15;
        } while (i > 0);

        z[zOff] ^= 0x1FFFFFFFFFFFFL & s;
        z[zOff + 1] ^= s >>> 49 ^ m << 15;
    }

    public static void squareField(long[] x, long[] zz) {
        ProtocolCodecs.expandBits(3, x, zz);
        zz[6] = x[3] & 1;
    }

    public static String fingerprintRecord(Peer record) {
        try {
            byte[] recordBytes = DelegationCodec.serialize(record);
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] hash = digest.digest(recordBytes);
                return ByteArrays.joinToString(hash, new ByteEncoder(6));
            } finally {
                Arrays.fill(recordBytes, 0, recordBytes.length, (byte) 0);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static void multiplyAndReduce(long[] x, long[] y, long[] z) {
        long[] zz = new long[8];
        multiplyField(x, y, zz);
        reduceField448(zz, z);
    }

    public static PooledChannelHolder buildServerHandler() {
        try {
            IndexedMap localSettings = new IndexedMap();
            localSettings.put('\u0006', 8192L);
            localSettings.put('\u0003', 100L);
            TableProtocol connection = TableProtocol.DEFAULT;
            Boolean failNonStreamException = Boolean.FALSE;
            Long zero = 0L;

            IndexedMap settings = new IndexedMap();
            settings.put('\u0002', zero);
            settings.put('\u0003', 64L);
            settings.put('\u0004', 65535L);
            settings.put('\u0005', 16384L);
            settings.put('\u0001', zero);
            settings.put('\u0006', 1024L);
            Boolean enabled = Boolean.TRUE;

            NodeStore connectionState = new NodeStore(failNonStreamException);
            Long initialWindow = (Long) settings.get('\u0003');
            if (initialWindow != null) {
                int window = (int) Math.min(initialWindow.longValue(), 2147483647L);
                StreamStatus status = connectionState.flowState;
                status.initialWindowSize = window;
                status.windowLimit = (int) Math.min(2147483647L, (long) window + status.windowDelta);
            }

            Long rawWindow = (Long) settings.get('\u0006');
            long windowSize = rawWindow == null ? 8192L : rawWindow.longValue();
            FlowBudget localBudget = new FlowBudget(windowSize);
            FlowControl flowControl = new FlowControl(enabled, enabled, localBudget);
            Http2FrameReader frameCodecs = new Http2FrameReader(flowControl, 16);

            HeaderTableState headerTable = new HeaderTableState();
            HeaderEncoderCore headerEncoder = new HeaderEncoderCore(headerTable);
            FrameEncoder frameEncoder = new FrameEncoder(headerEncoder);
            SessionStack sessionStack = new SessionStack(connectionState, frameEncoder);
            FrameSink wrappedWriter = new FrameReaderImpl(sessionStack, 10000);
            int writerLimit = failNonStreamException ? 200 : 0;
            if (writerLimit > 0) {
                wrappedWriter = new RstFloodFilter(wrappedWriter, writerLimit, 30);
            }
            if (enabled) {
                if (connectionState.localEndpoint.server) {
                    wrappedWriter.close();
                    frameCodecs.close();
                    String errorMessage = "encoderEnforceMaxConcurrentStreams: " + enabled + " not supported for server";
                    throw new IllegalArgumentException(errorMessage);
                }
                wrappedWriter = new FrameWriterImpl(wrappedWriter);
            }

            Http2Connection decoderConnection = new Http2Connection(connectionState, wrappedWriter, frameCodecs, connection, true, true, enabled);
            NodeStore encoderConnection = wrappedWriter.connection();
            Long encoderWindow = (Long) settings.get('\u0003');
            if (encoderWindow != null) {
                StreamStatus status = encoderConnection.flowState;
                status.windowLimit = (int) Math.min(2147483647L, (long) (status.initialWindowSize = (int) Math.min(encoderWindow.longValue(), 2147483647L)) + status.windowDelta);
            }

            FrameSource frameSource = new FrameSourceImpl(decoderConnection, 2);
            int sourceLimit = failNonStreamException ? 200 : 0;
            if (sourceLimit > 0) {
                frameSource = new FrameSourceLimiter(frameSource, sourceLimit, 30);
            }

            PooledChannelHolder holder;
            try {
                holder = new PooledChannelHolder(frameSource, wrappedWriter, settings, true);
                holder.setTimeoutMillis(0L);
            } catch (Throwable e) {
                wrappedWriter.close();
                frameSource.close();
                throw new IllegalStateException("failed to build an Http2ConnectionHandler", e);
            }
            holder.setTimeoutMillis(0L);
            ChannelContext context = holder.context;
            if (context.current() == null) {
                context.set(null);
            }
            return holder;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static RelayLink parseRelayOwnerUrl(String url) {
        int length = url.length();
        CborChecks.check(1 <= length && length < 257);
        String quotedPath = Pattern.quote("/relay-owner.draranex");
        Pattern pattern = Pattern.compile("https://([0-9.]+)" + quotedPath + "#sha256=([0-9a-f]{64})");
        Matcher matcher = pattern.matcher(url);
        MatcherMatchResult matchResult = matcher.matches() ? new MatcherMatchResult(matcher, url) : null;
        if (matchResult == null) {
            ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
            return null;
        }

        String host = (String) ((CompositeListView) matchResult.groupValues()).get(1);
        byte[] address = ProtocolCodecs.parseIpv4(host);
        if (address == null) {
            ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
            return null;
        }
        List<Integer> octets = new ArrayList<>(address.length);
        for (byte b : address) {
            octets.add(b & 0xff);
        }
        int first = octets.get(0);
        int second = octets.get(1);
        int third = octets.get(2);
        // reject unspecified, private, loopback, multicast, shared, link-local and documentation ranges
        CborChecks.check(!(first == 0 || first == 10 || first == 127 || first >= 224
                || first == 100 && 64 <= second && second < 128 || first == 169 && second == 254
                || first == 172 && 16 <= second && second < 32
                || first == 192 && (second == 168 || second == 0 || second == 88 && third == 99)
                || first == 198 && (second == 18 || second == 19 || second == 51 && third == 100)
                || first == 203 && second == 0 && third == 113));
        return new RelayLink(0, host, (String) ((CompositeListView) matchResult.groupValues()).get(2));
    }

    public static EpochMatch findMatchingEpoch(String localUserId, LinkedHashMap snapshotsByEpoch) {
        ArrayList removedEpochs = new ArrayList();
        for (Object epoch : snapshotsByEpoch.keySet()) {
            long key = ((Number) epoch).longValue();
            Set previous = (Set) snapshotsByEpoch.get(key - 1L);
            if (previous != null && previous.contains(localUserId) && !((Set) MapUtils.getValue(snapshotsByEpoch, key)).contains(localUserId)) {
                removedEpochs.add(epoch);
            }
        }

        Long replacedSince = (Long) ListUtil.maxOrNull(removedEpochs);
        if (replacedSince == null) {
            return null;
        }
        long since = replacedSince;
        boolean stillRemoved = true;
        for (Object item : snapshotsByEpoch.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            long epochFromEntry = ((Number) entry.getKey()).longValue();
            Set members = (Set) entry.getValue();
            if (epochFromEntry > since && members.contains(localUserId)) {
                stillRemoved = false;
                break;
            }
        }
        return new EpochMatch(since, stillRemoved);
    }

    public static Map findRelayMatches(String localUserId, String recipientUserId, ArrayList<SocialTableSnapshot> sharedTables) {
        if (recipientUserId.equals(localUserId)) return Empty2.MAP;

        // Raggruppa gli snapshot per id tavolo.
        LinkedHashMap byTableId = new LinkedHashMap<>();
        for (SocialTableSnapshot snapshot : sharedTables) {
            String tableId = snapshot.tableId;
            Object group = byTableId.get(tableId);
            if (group == null) {
                group = new ArrayList();
                byTableId.put(tableId, group);
            }
            ((List) group).add(snapshot);
        }

        ArrayList pairs = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) byTableId.entrySet()) {
            String tableId = (String) entry.getKey();
            List snapshots = (List) entry.getValue();
            ValuePair pair = null;
            boolean allOwnedByLocal = true;
            for (Object snapshot : snapshots) {
                if (!((SocialTableSnapshot) snapshot).ownerId.equals(localUserId)) {
                    allOwnedByLocal = false;
                    break;
                }
            }
            if (allOwnedByLocal) {
                EpochMatch matchingEpoch = findMatchingEpoch(recipientUserId, toLongKeyedMap(snapshots));
                if (matchingEpoch != null) {
                    pair = new ValuePair(tableId, matchingEpoch);
                }
            }
            if (pair != null) {
                pairs.add(pair);
            }
        }
        return MapUtils.toMap(pairs);
    }

    public static final AccountRecord2 parseServiceRecord(byte[] exportedBytes) {
        try {
            int length = exportedBytes.length;
            CborChecks.check(1 <= length && length < 16385);

            byte[] exportedCopy = Arrays.copyOf(exportedBytes, exportedBytes.length);
            CborOptions options = CborChecks.OPTIONS;
            CborItem cborRoot = CborCodec.decode(exportedCopy, options);
            byte[] reEncoded = CborCodec.encode(cborRoot, options);
            CborChecks.check(Arrays.equals(reEncoded, exportedCopy));

            LinkedHashMap fields = CborChecks.fields(cborRoot, new IntInterval(0, 9, 1));
            CborChecks.check(CborChecks.textField(fields, 0).equals("DRARANEX-RELAY-SERVICE/1")
                    && Objects2.areEqual(CborChecks.textField(fields, 8), "DRARANEX-SERVICE-STACK/1"));

            byte[] publicKey = CborChecks.bytesField(fields, 1, new IntInterval(32, 32, 1));
            String serviceId = computeServiceId(publicKey);

            byte[] serviceSignature = CborChecks.bytesField(fields, 9, new IntInterval(64, 64));
            // the signature covers every field except itself (key 9)
            Map withoutSignature = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
                if (((CborKey) entry.getKey()).key != 9L) {
                    withoutSignature.put(entry.getKey(), entry.getValue());
                }
            }
            byte[] contextSignature = ByteArrays.plus(signatureContext(), CborCodec.encode(new CborLongKeyMap(withoutSignature), options));
            SizedOutputBuffer verifier = new SizedOutputBuffer(4);
            PublicKeyParams verificationKey = new PublicKeyParams(publicKey);
            ProtocolCodec.checkKey(verificationKey, false);
            Providers.ensureInit();
            verifier.reset();
            verifier.write(contextSignature, 0, contextSignature.length);
            CborChecks.checkOr(verifier.verifyTag(verificationKey, serviceSignature), ErrorKind2.SIGNATURE);

            long maxEpoch = 4294967295L;
            Object epochStartAny = fields.get(new CborKey(2));
            CborUnsigned epochStartCbor = epochStartAny instanceof CborUnsigned ? (CborUnsigned) epochStartAny : null;
            if (epochStartCbor == null) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            long epochStart = epochStartCbor.value;
            CborChecks.check(Long.compareUnsigned(epochStart, Long.MAX_VALUE) <= 0 && 1L <= epochStart && epochStart <= maxEpoch);

            long maxExpires = 253402300799L;
            Object expiryAny = fields.get(new CborKey(3));
            CborUnsigned expiryCbor = expiryAny instanceof CborUnsigned ? (CborUnsigned) expiryAny : null;
            if (expiryCbor == null) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            long expiresAt = expiryCbor.value;
            CborChecks.check(Long.compareUnsigned(expiresAt, Long.MAX_VALUE) <= 0 && 1L <= expiresAt && expiresAt <= maxExpires);

            long maxGraceEnd = 253402300799L;
            Object graceAny = fields.get(new CborKey(4));
            CborUnsigned graceCbor = graceAny instanceof CborUnsigned ? (CborUnsigned) graceAny : null;
            if (graceCbor == null) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            long graceEndsAt = graceCbor.value;
            CborChecks.check(Long.compareUnsigned(graceEndsAt, Long.MAX_VALUE) <= 0 && 1L <= graceEndsAt && graceEndsAt <= maxGraceEnd);

            CborChecks.check(graceEndsAt > expiresAt && graceEndsAt - expiresAt <= 31622400L);

            Iterable services = CborChecks.arrayItems((CborItem) fields.get(new CborKey(5L)), new IntInterval(7, 10));
            ArrayList endpoints = new ArrayList(CollectionUtil.sizeOrDefault(services));
            for (CborItem item : (Iterable<CborItem>) services) {
                endpoints.add(parseServiceEntry(item));
            }
            CborChecks.check(Objects2.areEqual(endpoints, ListUtil.sortedWith(endpoints, Objects2.compareBy(new MultiFunction(25), new MultiFunction(26), new MultiFunction(27), new MultiFunction(28)))));

            ArrayList endpointKeys = new ArrayList(CollectionUtil.sizeOrDefault(endpoints));
            for (Object endpointItem : endpoints) {
                RelayServiceEndpoint endpoint = (RelayServiceEndpoint) endpointItem;
                endpointKeys.add(ListFactory.listOf(new Object[]{endpoint.kind, endpoint.host, endpoint.port, endpoint.address}));
            }
            CborChecks.check(ListUtil.distinct(endpointKeys).size() == endpoints.size());

            Iterator kindIterator = EventKind.ENTRIES.iterator();
            while (kindIterator.hasNext()) {
                EventKind kind = (EventKind) kindIterator.next();
                int count = 0;
                for (Object endpointItem : endpoints) {
                    if (((RelayServiceEndpoint) endpointItem).kind == kind && ++count < 0) {
                        Lists.throwCountOverflow();
                        throw null;
                    }
                }
                CborChecks.check(kind == EventKind.INGRESS ? 1 <= count && count < 5 : count == 1);
            }

            ArrayList portEndpoints = new ArrayList();
            for (Object endpointItem : endpoints) {
                if (((RelayServiceEndpoint) endpointItem).kind.hasPort) {
                    portEndpoints.add(endpointItem);
                }
            }
            ArrayList portsList = new ArrayList(CollectionUtil.sizeOrDefault(portEndpoints));
            for (Object endpointItem : portEndpoints) {
                portsList.add(Integer.valueOf(((RelayServiceEndpoint) endpointItem).secondaryPort));
            }
            CborChecks.check(ListUtil.distinct(portsList).size() == 3);

            ArrayList portKeyIds = new ArrayList();
            for (Object endpointItem : portEndpoints) {
                MutableLists.addAll(((RelayServiceEndpoint) endpointItem).keyIds, portKeyIds);
            }
            CborChecks.check(ListUtil.distinct(portKeyIds).size() == portKeyIds.size());

            ArrayList otherEndpoints = new ArrayList();
            for (Object endpointItem : endpoints) {
                if (!((RelayServiceEndpoint) endpointItem).kind.hasPort) {
                    otherEndpoints.add(endpointItem);
                }
            }
            ArrayList otherKeyIds = new ArrayList();
            for (Object endpointItem : otherEndpoints) {
                MutableLists.addAll(((RelayServiceEndpoint) endpointItem).keyIds, otherKeyIds);
            }
            Set otherKeyIdSet = ListUtil.toSet(otherKeyIds);

            boolean disjointKeys = true;
            for (Object keyId : portKeyIds) {
                if (otherKeyIdSet.contains((String) keyId)) {
                    disjointKeys = false;
                    break;
                }
            }
            CborChecks.check(disjointKeys);

            Object recoveryItem = null;
            boolean foundRecovery = false;
            for (Object endpointItem : endpoints) {
                if (((RelayServiceEndpoint) endpointItem).kind == EventKind.RECOVERY) {
                    if (foundRecovery) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    recoveryItem = endpointItem;
                    foundRecovery = true;
                }
            }
            if (!foundRecovery) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            RelayServiceEndpoint recovery = (RelayServiceEndpoint) recoveryItem;

            Object provisionItem = null;
            boolean foundProvision = false;
            for (Object endpointItem : endpoints) {
                if (((RelayServiceEndpoint) endpointItem).kind == EventKind.PROVISION) {
                    if (foundProvision) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    provisionItem = endpointItem;
                    foundProvision = true;
                }
            }
            if (!foundProvision) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            RelayServiceEndpoint provision = (RelayServiceEndpoint) provisionItem;

            CborChecks.check(Objects2.areEqual(recovery.address, provision.address) && Objects2.areEqual(recovery.keyIds, provision.keyIds));

            LinkedHashMap roster = CborChecks.fields((CborItem) MapUtils.getValue(fields, new CborKey(6L)), new IntInterval(0, 4));
            String chatId = CborChecks.textField(roster, 0);
            String epoch = CborChecks.textField(roster, 1);
            String messageId = CborChecks.textField(roster, 2);

            long maxRosterTimestamp = 4294967295L;
            Object rosterTimestampAny = roster.get(new CborKey(3));
            CborUnsigned rosterTimestampCbor = rosterTimestampAny instanceof CborUnsigned ? (CborUnsigned) rosterTimestampAny : null;
            if (rosterTimestampCbor == null) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            long rosterTimestamp = rosterTimestampCbor.value;
            CborChecks.check(Long.compareUnsigned(rosterTimestamp, Long.MAX_VALUE) <= 0 && 1L <= rosterTimestamp && rosterTimestamp <= maxRosterTimestamp);

            String rosterChatId = CborChecks.encodeBytes(CborChecks.bytesField(roster, 4, new IntInterval(32, 32)));
            RosterMessage rosterMessage = new RosterMessage(rosterTimestamp, chatId, epoch, messageId, rosterChatId);

            Object meetingItem = null;
            boolean foundMeeting = false;
            for (Object endpointItem : endpoints) {
                if (((RelayServiceEndpoint) endpointItem).kind == EventKind.MEETING) {
                    if (foundMeeting) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    meetingItem = endpointItem;
                    foundMeeting = true;
                }
            }
            if (!foundMeeting) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            RelayServiceEndpoint meeting = (RelayServiceEndpoint) meetingItem;

            boolean hostnameValid = ProtocolCodecs.parseIpv4(chatId) != null && Objects2.areEqual(chatId, meeting.host) && Objects2.areEqual(chatId, meeting.address);
            boolean validDomains;
            if (CborChecks.isHostName(chatId) || hostnameValid) {
                validDomains = true;
                for (Object domainItem : ListFactory.listOf(new String[]{(String) rosterMessage.epoch, (String) rosterMessage.rosterChatId})) {
                    String domain = (String) domainItem;
                    Pattern domainPattern = Pattern.compile("[A-Za-z0-9._-]{1,63}");
                    if (!domainPattern.matcher(domain).matches()) {
                        validDomains = false;
                        break;
                    }
                }
            } else {
                validDomains = false;
            }
            CborChecks.check(validDomains);

            LinkedHashMap relayOwner = CborChecks.fields((CborItem) MapUtils.getValue(fields, new CborKey(7L)), new IntInterval(0, 1));
            String relayOwnerUrl = CborChecks.textField(relayOwner, 0);
            String relayOwnerFingerprint = CborChecks.encodeBytes(CborChecks.bytesField(relayOwner, 1, new IntInterval(16, 16)));
            RelayLink relayOwnerLink = new RelayLink(1, relayOwnerUrl, relayOwnerFingerprint);
            Pattern relayOwnerPattern = Pattern.compile("[A-Za-z0-9_-]{8,64}");
            CborChecks.check(relayOwnerPattern.matcher(relayOwnerUrl).matches());

            return new AccountRecord2(serviceId, epochStart, expiresAt, graceEndsAt, endpoints, rosterMessage, relayOwnerLink, exportedCopy);
        } catch (RelayServiceException ex) {
            throw ex;
        } catch (Exception ex) {
            ErrorReporter.reportErrorKind(ErrorKind2.FORMAT);
            return null;
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
