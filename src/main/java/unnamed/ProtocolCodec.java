package unnamed;

import android.text.Spanned;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.tls.ProtocolName;

import sun.misc.Unsafe;

public final class ProtocolCodec {
    public final int mode;

    public ProtocolCodec(int mode) {
        this.mode = mode;
    }

    public static final NotificationReceiveEndpoint toPackedEntry(RelayServiceEndpoint endpoint) {
        String host = endpoint.host;
        int port = endpoint.port;
        String serverName = endpoint.address;
        Iterable<String> pins = endpoint.keyIds;
        ArrayList pinBytes = new ArrayList(CollectionUtil.initialCapacity(pins));
        for (String pin : pins) {
            byte[] bytes = new byte[32];
            for (int index = 0; index < 32; index++) {
                int start = index * 2;
                String hexByte = pin.substring(start, start + 2);
                BinaryReader.checkRadix(16);
                bytes[index] = (byte) Integer.parseInt(hexByte, 16);
            }
            pinBytes.add(bytes);
        }
        byte[] payload = endpoint.getPayloadCopy();
        return new NotificationReceiveEndpoint(port, host, serverName, pinBytes, payload);
    }

    public static final void deriveSharedSecret(byte[] output, byte[] input) {
        Objects2.requireLength(output, 0, 32);
        Objects2.requireLength(input, 0, 32);
        int[] u = new int[10];
        int[] w = new int[10];
        Objects2.requireLength(output, 0, 32);
        byte[] scalar = new byte[32];
        BinaryReader.decodeScalar(output, scalar);
        RecoveryContext point = new RecoveryContext();
        BinaryReader.unpackPoint(scalar, point);
        int[] t0 = new int[10];
        int[] xx = new int[10];
        int[] yy = new int[10];
        int[] zz = new int[10];
        Curve25519Field.square((int[]) point.x, xx);
        Object y = point.y;
        Curve25519Field.square((int[]) y, yy);
        Object z = point.z;
        Curve25519Field.square((int[]) z, zz);
        Curve25519Field.multiply(xx, yy, t0);
        Curve25519Field.multiplyLoose(xx, yy, xx);
        Curve25519Field.multiply(xx, zz, xx);
        Curve25519Field.square(zz, zz);
        Curve25519Field.multiply(t0, BinaryReader.curveConstant, t0);
        Curve25519Field.add(t0, zz, t0);
        Curve25519Field.add(t0, xx, t0);
        Curve25519Field.normalize(t0);
        Curve25519Field.normalize(yy);
        Curve25519Field.normalize(zz);
        // Only a point that satisfies the curve equation is converted
        if ((Curve25519Field.zeroMask(t0) & (~Curve25519Field.zeroMask(yy)) & (~Curve25519Field.zeroMask(zz))) != 0) {
            Curve25519Field.copyReduced(0, 0, (int[]) y, u);
            Curve25519Field.copyReduced(0, 0, (int[]) z, w);
            Curve25519Field.multiplyDual(w, u, u, w);
            Curve25519Field.invert(w, w);
            Curve25519Field.multiply(u, w, u);
            Curve25519Field.normalize(u);
            Curve25519Field.packBytes(0, 0, input, u);
            Curve25519Field.packBytes(5, 16, input, u);
            return;
        }
        ThrowHelpers.throwInvalidPoint();
    }

    public static final void generateKey(SecureRandom secureRandom, byte[] k) {
        if (secureRandom != null) {
            if (k.length == 32) {
                secureRandom.nextBytes(k);
                clampScalar(k);
                return;
            }
            ErrorReporter.failRequirement("k");
            return;
        }
        ThrowHelpers.throwNullPointer("'random' cannot be null");
    }

    public static final ProtocolName readSingleCertificate(Hashtable hashtable) throws CodedException2 {
        byte[] data = ByteUtils.getExtensionData(hashtable, 16);
        if (data == null) {
            return null;
        }
        Vector vector = parseCertificateVector(data);
        if (vector.size() != 1) {
            throw new CodedException2((short) 50, null, null);
        }
        return (ProtocolName) vector.elementAt(0);
    }

    public static final byte[] encodeEnvelope(IdentityKeyPair identityKeyPair, Controller controller, Map map) {
        Iterable<Entry> entries = controller.entries;
        ArrayList identities = new ArrayList(CollectionUtil.initialCapacity(entries));
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            identities.add(it.next().identity);
        }
        return TableProtocol.encodeFields(new CerchiaLedger(identityKeyPair, identities).signMessage(map));
    }

    public static final String pathOf(SocialKnownContact contact) {
        contact.getClass();
        return joinSegments(contact.name, contact.parent);
    }

    public static final Map sanitizeAttributes(List entries, Map attributes) {
        ArrayList labels = new ArrayList(CollectionUtil.initialCapacity(entries));
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            labels.add(((Entry) it.next()).label);
        }
        Set set = ListUtil.toSet(labels);
        int size = attributes.size();
        SocialValidation.requireValid(size <= 12 && set.containsAll(attributes.keySet()));
        boolean allSafe = true;
        Collection values = attributes.values();
        Iterator valueIterator = values.iterator();
        while (valueIterator.hasNext()) {
            if (!isSafeDisplayString((String) valueIterator.next())) {
                allSafe = false;
                break;
            }
        }
        SocialValidation.requireValid(allSafe);
        Map unmodifiableMap = Collections.unmodifiableMap(new LinkedHashMap(new TreeMap(attributes)));
        unmodifiableMap.getClass();
        return unmodifiableMap;
    }

    public static final byte[] readByteArrayExtension(Hashtable hashtable) throws CodedException2 {
        byte[] data = ByteUtils.getExtensionData(hashtable, 44);
        if (data == null) {
            return null;
        }
        if (data.length < 2) {
            throw new CodedException2((short) 50, null, null);
        }
        int declaredLength = ByteUtils.readUint16At(0, data);
        if (data.length == declaredLength + 2 && declaredLength >= 1) {
            int length = data.length - 2;
            byte[] body = new byte[length];
            System.arraycopy(data, 2, body, 0, length);
            return body;
        }
        throw new CodedException2((short) 50, null, null);
    }

    public static final boolean verifyGrant(IdentityKeyPair identity, String sender, ControlPacket packet, ControlCommandHandler controllerHistory, TaskMapper currentControllers) {
        long version = packet.expiresAt;
        byte[] payload = packet.data;
        String circleId = packet.label;
        String kind = packet.id;
        Controller controller;
        switch (kind) {
            case "ACTIVATION":
            case "PROPOSAL":
                if (kind.equals("PROPOSAL")) {
                    CborOptions limits = TableControlMessages.LIMITS;
                    payload.getClass();
                    controller = TableProtocol.parseProposal(identity, payload);
                } else {
                    controller = TableControlMessages.parseAccept(identity, payload);
                }
                return matchesBinding(packet, sender, controller, version) && matchesOptionalBinding(packet, sender, (Controller) currentControllers.apply(circleId));
            case "ROUTE": {
                Controller routeController = (Controller) controllerHistory.apply(circleId, version);
                if (routeController == null) {
                    return false;
                }
                byte[] secret = TableControlMessages.parseJoinMessage(identity, routeController, payload).secret;
                try {
                    if (matchesBinding(packet, sender, routeController, version) && matchesOptionalBinding(packet, sender, (Controller) currentControllers.apply(circleId))) {
                        return true;
                    }
                    return false;
                } finally {
                    Arrays.fill(secret, 0, secret.length, (byte) 0);
                }
            }
            case "NOTE_GRANT":
            case "NOTE_RECEIPT": {
                controller = (Controller) controllerHistory.apply(circleId, version);
                if (controller == null) {
                    return false;
                }
                NoteEnvelope noteEnvelope = decodeEnvelope(identity, controller, payload);
                byte[] grant = noteEnvelope.readGrant;
                try {
                    if (noteEnvelope.kind.equals("TABLE_" + kind) && matchesBinding(packet, sender, controller, version) && matchesOptionalBinding(packet, sender, (Controller) currentControllers.apply(circleId))) {
                        return true;
                    }
                    return false;
                } finally {
                    if (grant != null) {
                        Arrays.fill(grant, 0, grant.length, (byte) 0);
                    }
                }
            }
            case "DECISION": {
                if (TableRemovalCodec.isTagged(payload)) {
                    RemovalNotice decodeRemoval = TableRemovalCodec.decodeRemoval(identity, payload);
                    long baseVersion = decodeRemoval.baseVersion;
                    if (decodeRemoval.circleId.equals(circleId) && decodeRemoval.rosterVersion == version) {
                        Controller historical = (Controller) controllerHistory.apply(circleId, baseVersion);
                        Controller current = (Controller) currentControllers.apply(circleId);
                        Controller effective;
                        if (historical == null) {
                            effective = current;
                        } else {
                            effective = historical;
                        }
                        if (effective != null && ((String) effective.roster.circle).equals(circleId) && Objects2.equal(effective.authorId, sender)
                                && effective.anchor.digest.equals(decodeRemoval.anchor.digest) && matchesOptionalBinding(packet, sender, current)
                                && (historical == null || (matchesBinding(packet, sender, historical, baseVersion) && historical.proposal.equals(decodeRemoval.proposalId)))) {
                            return true;
                        }
                    }
                    return false;
                }
                controller = (Controller) controllerHistory.apply(circleId, version);
                if (controller == null) {
                    return false;
                }
                TableControlMessages.extractSender(identity, controller, payload);
                return matchesBinding(packet, sender, controller, version) && matchesOptionalBinding(packet, sender, (Controller) currentControllers.apply(circleId));
            }
            case "DEPARTURE": {
                Controller current = (Controller) currentControllers.apply(circleId);
                return matchesBinding(packet, sender, Curve25519Field.reconcileDeparture(identity, current == null ? (Controller) Curve25519Field.decodeDeparture(identity, payload).first : current, payload).controller, version) && matchesOptionalBinding(packet, sender, current);
            }
            default:
                return false;
        }
    }

    public static final ChannelRegistry newLimitedReader(ParameterSet2 parameterSet2, boolean limited) {
        return new ChannelRegistry(parameterSet2);
    }

    public static final boolean matchesBinding(ControlPacket packet, String sender, Controller controller, long version) {
        RosterMessage circle = controller.roster;
        return ((String) circle.circle).equals(packet.label) && circle.rosterId == version && Objects2.equal(controller.authorId, sender);
    }

    public static final void checkZeroExtension(Hashtable hashtable) throws CodedException2 {
        byte[] data = ByteUtils.getExtensionData(hashtable, 21);
        if (data == null) {
            return;
        }
        int accumulated = 0;
        for (byte b : data) {
            accumulated |= b;
        }
        if (accumulated != 0) {
            throw new CodedException2((short) 47, null, null);
        }
    }

    public static final boolean matchesOptionalBinding(ControlPacket packet, String sender, Controller controller) {
        return controller == null || (((String) controller.roster.circle).equals(packet.label) && Objects2.equal(controller.authorId, sender));
    }

    public static final void readExtensionList(Hashtable hashtable) throws EOFException, CodedException2 {
        byte[] data = ByteUtils.getExtensionData(hashtable, 0);
        if (data == null) {
            return;
        }
        ByteArrayInputStream outerStream = new ByteArrayInputStream(data);
        byte[] listBytes = ByteUtils.readSizedBytes(outerStream);
        ByteArrayInputStream listStream = new ByteArrayInputStream(listBytes);
        short[] seenTypes = new short[0];
        Vector vector = new Vector();
        while (listStream.available() > 0) {
            short readExtensionType = ByteUtils.readExtensionType(listStream);
            byte[] body = ByteUtils.readSizedBytes(listStream);
            ExtensionEntry entry = new ExtensionEntry(readExtensionType, body);
            short type = entry.type;
            // A repeated type marks the list as invalid
            if (Objects2.contains(seenTypes, type)) {
                seenTypes = null;
            } else {
                int length = seenTypes.length;
                short[] extended = new short[length + 1];
                System.arraycopy(seenTypes, 0, extended, 0, length);
                extended[length] = type;
                seenTypes = extended;
            }
            if (seenTypes == null) {
                throw new CodedException2((short) 47, null, null);
            }
            vector.addElement(entry);
        }
        Connection.closeStream(outerStream);
    }

    public static final String joinSegments(String base, String segment) {
        base.getClass();
        if (segment == null) {
            return base;
        }
        return ResourceUtils.concat3(segment, "/", base);
    }

    public static final int[] readIntArrayExtension(Hashtable hashtable) throws CodedException2 {
        byte[] data = ByteUtils.getExtensionData(hashtable, 10);
        if (data == null) {
            return null;
        }
        return parseIntArray(data);
    }

    public static final long deriveHashedValue(byte[] nodeId, byte[] salt, int difficulty, long iterations, Condition condition) {
        long solvePow;
        boolean valid;
        if (1 <= nodeId.length && nodeId.length < 257 && salt.length == 16 && 1 <= difficulty && difficulty < 19 && 1 <= iterations && iterations < 30001) {
            valid = true;
        } else {
            valid = false;
        }
        if (!valid) {
            ErrorReporter.failRequirement("Failed requirement.");
            return 0L;
        }
        ActiveSession activeSession = new ActiveSession(difficulty, iterations, Arrays.copyOf(nodeId, nodeId.length), Arrays.copyOf(salt, salt.length));
        try {
            ProtocolFrames protocolFrames = ProtocolFrames.INSTANCE;
            solvePow = ProtocolFrames.solvePow(activeSession, condition);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                Objects2.closeWithCause(activeSession, th);
            }
        }
        Objects2.closeWithCause(activeSession, null);
        return solvePow;
    }

    public static final SuiteNames readSingleByteExtension(Hashtable hashtable) throws CodedException2 {
        byte[] data = ByteUtils.getExtensionData(hashtable, 43);
        if (data == null) {
            return null;
        }
        if (data.length != 2) {
            throw new CodedException2((short) 50, null, null);
        }
        return SuiteNames.of(data[0] & 0xff, data[1] & 0xff);
    }

    public static final void squareRepeated(int n, long[] a, long[] c) {
        long[] spread = new long[4];
        ProtocolCodecs.spreadLimbs(2, a, spread);
        while (true) {
            reduceField(spread, c);
            n--;
            if (n <= 0) {
                return;
            }
            ProtocolCodecs.spreadLimbs(2, c, spread);
        }
    }

    public static final byte[] encodeReadGrant(IdentityKeyPair identityKeyPair, Controller controller, String subject, byte[] grant) {
        subject.getClass();
        String ownId = identityKeyPair.identity.personId.value;
        checkSenderRecipient(controller, ownId, subject);
        if (grant.length == 67 && ByteArrays.asSet(new Integer[]{1, 3}).contains((int) grant[0])) {
            Map attributes = buildAttributes(controller, "TABLE_NOTE_GRANT", ownId, subject);
            String encoded = Base64.getEncoder().encodeToString(grant);
            Map fields;
            if (attributes.isEmpty()) {
                fields = Collections.singletonMap("readGrant", encoded);
                fields.getClass();
            } else {
                Map copy = new LinkedHashMap(attributes);
                copy.put("readGrant", encoded);
                fields = copy;
            }
            return encodeEnvelope(identityKeyPair, controller, fields);
        }
        ErrorReporter.failRequirement("Failed requirement.");
        return null;
    }

    public static final void squareRepeated13(int n, long[] a, long[] c) {
        long[] spread = new long[13];
        squareField(a, spread);
        while (true) {
            reduceWide(spread, c);
            n--;
            if (n <= 0) {
                return;
            }
            squareField(c, spread);
        }
    }

    public static final long nextAlignedTime(long start, long intervalMs, long reference) {
        if (reference < start) {
            return start;
        }
        return start + ((((reference - start) / intervalMs) + 1) * intervalMs);
    }

    public static final boolean hasAcceptedFriend(DurableReliabilityState state, ReliableEvent event) {
        List receipts = state.inboundReceipts;
        for (ReceiptRecord record : (List<ReceiptRecord>) receipts) {
            if (record.receipt.outcome == ReceiptResult.APPLIED) {
                ReliableEvent received = record.event;
                if (received.type == EventType.FRIEND_ACCEPT && sameRelationAndRole(received, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean hasFriendAcceptInList(DurableReliabilityState state, ReliableEvent event) {
        List allEvents = collectAllEvents(state);
        if (allEvents.isEmpty()) {
            return false;
        }
        Iterator it = allEvents.iterator();
        while (it.hasNext()) {
            ReliableEvent other = (ReliableEvent) it.next();
            if (other.type == EventType.FRIEND_ACCEPT && sameRelationAndRole(other, event)) {
                return true;
            }
        }
        return false;
    }

    public static int utf8Length(Spanned charSequence, int start, int end) {
        int total = 0;
        while (start < end) {
            int codePointAt = Character.codePointAt(charSequence, start);
            int count = Character.charCount(codePointAt);
            if (count > end - start) {
                count = end - start;
            }
            int byteCount;
            if (count < Character.charCount(codePointAt)) {
                byteCount = 3;
            } else if (codePointAt < 128) {
                byteCount = 1;
            } else if (codePointAt < 2048) {
                byteCount = 2;
            } else {
                byteCount = codePointAt < 65536 ? 3 : 4;
            }
            total += byteCount;
            start += count;
        }
        return total;
    }

    public static final byte[] hmacDerive(byte[] chainKey, byte[] messageKey, byte[] keyHandle) {
        chainKey.getClass();
        byte[] hmacSha256 = hmacSha256(messageKey, chainKey);
        try {
            return hmacSha256(hmacSha256, ByteArrays.concatBytes(keyHandle, new byte[]{1}));
        } finally {
            Arrays.fill(hmacSha256, 0, hmacSha256.length, (byte) 0);
        }
    }

    public static final boolean isSafeDisplayString(String str) {
        str.getClass();
        if (!StringUtils.isBlank(str) && str.equals(StringUtils.strip(str).toString()) && str.codePointCount(0, str.length()) <= 40) {
            for (int i = 0; i < str.length(); i++) {
                char charAt = str.charAt(i);
                if (Character.isISOControl(charAt) || '\u202a' <= charAt && charAt < '\u202f' || '\u2066' <= charAt && charAt < '\u206a') {
                    return false;
                }
            }
            IntInterval indices = new IntInterval(0, str.length() - 1, 1);
            boolean pairsValid = true;
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator it = indices.iterator();
                while (true) {
                    IndexIterator indexIterator = (IndexIterator) it;
                    if (!indexIterator.hasMore) {
                        break;
                    }
                    int nextInt = indexIterator.nextInt();
                    // Surrogates must appear as complete pairs
                    if (Character.isHighSurrogate(str.charAt(nextInt))) {
                        int following = nextInt + 1;
                        if (following >= str.length() || !Character.isLowSurrogate(str.charAt(following))) {
                            pairsValid = false;
                            break;
                        }
                    } else if (Character.isLowSurrogate(str.charAt(nextInt)) && (nextInt <= 0 || !Character.isHighSurrogate(str.charAt(nextInt - 1)))) {
                        pairsValid = false;
                        break;
                    }
                }
            }
            if (pairsValid) {
                return true;
            }
        }
        return false;
    }

    public static final byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] doFinal = instance.doFinal(data);
            doFinal.getClass();
            return doFinal;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static final RelayOwnerSetup parseCertificateBundle(RelayLink destination, byte[] input) throws NoSuchAlgorithmException {
        String host = destination.code;
        int length = input.length;
        boolean withinLimit = 1 <= length && length < 18433;
        CborLimits cborLimits = Preconditions.DEFAULT_LIMITS;
        if (withinLimit) {
            ArrayList hexPairs = StringUtils.splitEvery(2, destination.url);
            ArrayList digestBytes = new ArrayList(CollectionUtil.initialCapacity(hexPairs));
            Iterator it = hexPairs.iterator();
            while (it.hasNext()) {
                String hexPair = (String) it.next();
                BinaryReader.checkRadix(16);
                digestBytes.add(Byte.valueOf((byte) Integer.parseInt(hexPair, 16)));
            }
            boolean equal = MessageDigest.isEqual(ListUtil.toByteArray(digestBytes), MessageDigest.getInstance("SHA-256").digest(input));
            ErrorKind2 trust = ErrorKind2.TRUST;
            if (equal) {
                RelayOwnerSetup result = PersonaRelayCodec.parseSetup(input);
                Iterable<RelayServiceEndpoint> endpoints = result.configuration.endpoints;
                ArrayList untrusted = new ArrayList();
                for (RelayServiceEndpoint endpoint : endpoints) {
                    if (!endpoint.kind.hasPort) {
                        untrusted.add(endpoint);
                    }
                }
                boolean allMatch = true;
                Iterator untrustedIterator = untrusted.iterator();
                while (untrustedIterator.hasNext()) {
                    RelayServiceEndpoint next = (RelayServiceEndpoint) untrustedIterator.next();
                    if (!next.host.equals(host) || !next.address.equals(host)) {
                        allMatch = false;
                        break;
                    }
                }
                if (allMatch) {
                    return result;
                }
                ErrorReporter.fail(trust);
                return null;
            }
            ErrorReporter.fail(trust);
            return null;
        }
        ErrorReporter.fail(ErrorKind2.CAPACITY);
        return null;
    }

    public static final void expandField(long[] a, long[] c) {
        long x0 = a[0];
        long x1 = a[1];
        long x2 = a[2];
        long x3 = a[3];
        long x4 = a[4];
        long x5 = a[5];
        long x6 = a[6];
        c[0] = x0 & 0x7ffffffffffffffL;
        c[1] = (x0 >>> 59 ^ x1 << 5) & 0x7ffffffffffffffL;
        c[2] = (x1 >>> 54 ^ x2 << 10) & 0x7ffffffffffffffL;
        c[3] = (x2 >>> 49 ^ x3 << 15) & 0x7ffffffffffffffL;
        c[4] = (x3 >>> 44 ^ x4 << 20) & 0x7ffffffffffffffL;
        c[5] = (x4 >>> 39 ^ x5 << 25) & 0x7ffffffffffffffL;
        c[6] = x5 >>> 34 ^ x6 << 30;
    }

    public static final void multiplyUnreduced(long[] x, long[] y, long[] zz) {
        long x0 = x[0];
        long a1 = (x[1] << 7 ^ x0 >>> 57) & 0x1ffffffffffffffL;
        long a0 = x0 & 0x1ffffffffffffffL;
        long y0 = y[0];
        long b1 = (y0 >>> 57 ^ y[1] << 7) & 0x1ffffffffffffffL;
        long b0 = y0 & 0x1ffffffffffffffL;
        long[] h = new long[6];
        clmulChunk(zz, a0, b0, h, 0);
        clmulChunk(zz, a1, b1, h, 2);
        clmulChunk(zz, a0 ^ a1, b0 ^ b1, h, 4);
        long r = h[1] ^ h[2];
        long h0 = h[0];
        long h3 = h[3];
        long m1 = h[4] ^ h0 ^ r;
        long m2 = r ^ (h[5] ^ h3);
        zz[0] = h0 ^ m1 << 57;
        zz[1] = m1 >>> 7 ^ m2 << 50;
        zz[2] = m2 >>> 14 ^ h3 << 43;
        zz[3] = h3 >>> 21;
    }

    public static final void multiplyWide(long[] x, long[] y, long[] zz) {
        long[] xs = new long[7];
        long[] ys = new long[7];
        expandField(x, xs);
        expandField(y, ys);
        long[] table = new long[8];
        for (int i = 0; i < 7; i++) {
            clmulAccumulate(table, xs[i], ys[i], zz, i << 1);
        }
        long z0 = zz[0];
        long z1 = zz[1];
        long s2 = zz[2] ^ z0;
        long r1 = s2 ^ z1;
        zz[1] = r1;
        long s3 = z1 ^ zz[3];
        long s4 = s2 ^ zz[4];
        long r2 = s4 ^ s3;
        zz[2] = r2;
        long s5 = s3 ^ zz[5];
        long s6 = s4 ^ zz[6];
        long r3 = s6 ^ s5;
        zz[3] = r3;
        long s7 = s5 ^ zz[7];
        long s8 = s6 ^ zz[8];
        long r4 = s8 ^ s7;
        zz[4] = r4;
        long s9 = s7 ^ zz[9];
        long s10 = s8 ^ zz[10];
        long r5 = s10 ^ s9;
        zz[5] = r5;
        long s11 = s9 ^ zz[11];
        long s12 = s10 ^ zz[12];
        long r6 = s12 ^ s11;
        zz[6] = r6;
        long s13 = (s11 ^ zz[13]) ^ s12;
        zz[7] = z0 ^ s13;
        zz[8] = r1 ^ s13;
        zz[9] = r2 ^ s13;
        zz[10] = r3 ^ s13;
        zz[11] = r4 ^ s13;
        zz[12] = r5 ^ s13;
        zz[13] = r6 ^ s13;
        clmulAccumulate(table, xs[0] ^ xs[1], ys[0] ^ ys[1], zz, 1);
        clmulAccumulate(table, xs[0] ^ xs[2], ys[0] ^ ys[2], zz, 2);
        clmulAccumulate(table, xs[0] ^ xs[3], ys[0] ^ ys[3], zz, 3);
        clmulAccumulate(table, xs[1] ^ xs[2], ys[1] ^ ys[2], zz, 3);
        clmulAccumulate(table, xs[0] ^ xs[4], ys[0] ^ ys[4], zz, 4);
        clmulAccumulate(table, xs[1] ^ xs[3], ys[1] ^ ys[3], zz, 4);
        clmulAccumulate(table, xs[0] ^ xs[5], ys[0] ^ ys[5], zz, 5);
        clmulAccumulate(table, xs[1] ^ xs[4], ys[1] ^ ys[4], zz, 5);
        clmulAccumulate(table, xs[2] ^ xs[3], ys[2] ^ ys[3], zz, 5);
        clmulAccumulate(table, xs[0] ^ xs[6], ys[0] ^ ys[6], zz, 6);
        clmulAccumulate(table, xs[1] ^ xs[5], ys[1] ^ ys[5], zz, 6);
        clmulAccumulate(table, xs[2] ^ xs[4], ys[2] ^ ys[4], zz, 6);
        clmulAccumulate(table, xs[1] ^ xs[6], ys[1] ^ ys[6], zz, 7);
        clmulAccumulate(table, xs[2] ^ xs[5], ys[2] ^ ys[5], zz, 7);
        clmulAccumulate(table, xs[3] ^ xs[4], ys[3] ^ ys[4], zz, 7);
        clmulAccumulate(table, xs[2] ^ xs[6], ys[2] ^ ys[6], zz, 8);
        clmulAccumulate(table, xs[3] ^ xs[5], ys[3] ^ ys[5], zz, 8);
        clmulAccumulate(table, xs[3] ^ xs[6], ys[3] ^ ys[6], zz, 9);
        clmulAccumulate(table, xs[4] ^ xs[5], ys[4] ^ ys[5], zz, 9);
        clmulAccumulate(table, xs[4] ^ xs[6], ys[4] ^ ys[6], zz, 10);
        clmulAccumulate(table, xs[5] ^ xs[6], ys[5] ^ ys[6], zz, 11);
        long w0 = zz[0];
        long w1 = zz[1];
        long w2 = zz[2];
        long w3 = zz[3];
        long w4 = zz[4];
        long w5 = zz[5];
        long w6 = zz[6];
        long w7 = zz[7];
        long w8 = zz[8];
        long w9 = zz[9];
        long w10 = zz[10];
        long w11 = zz[11];
        long w12 = zz[12];
        long w13 = zz[13];
        zz[0] = w0 ^ (w1 << 59);
        zz[1] = (w1 >>> 5) ^ (w2 << 54);
        zz[2] = (w2 >>> 10) ^ (w3 << 49);
        zz[3] = (w3 >>> 15) ^ (w4 << 44);
        zz[4] = (w4 >>> 20) ^ (w5 << 39);
        zz[5] = (w5 >>> 25) ^ (w6 << 34);
        zz[6] = (w6 >>> 30) ^ (w7 << 29);
        zz[7] = (w7 >>> 35) ^ (w8 << 24);
        zz[8] = (w8 >>> 40) ^ (w9 << 19);
        zz[9] = (w9 >>> 45) ^ (w10 << 14);
        zz[10] = (w10 >>> 50) ^ (w11 << 9);
        zz[11] = (w11 >>> 55) ^ (w12 << 4) ^ (w13 << 63);
        zz[12] = w13 >>> 1;
    }

    public static void clmulChunk(long[] t, long x, long y, long[] zz, int zzOff) {
        t[1] = y;
        long y2 = y << 1;
        t[2] = y2;
        t[3] = y2 ^ y;
        long y4 = y << 2;
        t[4] = y4;
        t[5] = y4 ^ y;
        t[6] = t[3] << 1;
        t[7] = t[6] ^ y;
        long lo = t[((int) x) & 7];
        int shift = 48;
        long hi = 0;
        do {
            int bits = (int) (x >>> shift);
            long partial = t[bits & 7] ^ (t[(bits >>> 3) & 7] << 3);
            long product = partial ^ (t[(bits >>> 6) & 7] << 6);
            lo ^= product << shift;
            hi ^= product >>> (-shift);
            shift -= 9;
        } while (shift > 0);
        zz[zzOff] = 0x1ffffffffffffffL & lo;
        zz[zzOff + 1] = ((x & 0x100804020100800L & ((y << 7) >> 63)) >>> 8) ^ hi;
        zz[zzOff + 1] = zz[zzOff + 1] << 7;
        zz[zzOff + 1] = zz[zzOff + 1] ^ (lo >>> 57);
    }

    public static final void clmulAccumulate(long[] t, long x, long y, long[] zz, int zzOff) {
        t[1] = y;
        long y2 = y << 1;
        t[2] = y2;
        t[3] = y2 ^ y;
        long y4 = y << 2;
        t[4] = y4;
        t[5] = y4 ^ y;
        t[6] = t[3] << 1;
        t[7] = t[6] ^ y;
        int low = (int) x;
        long first = t[low & 7];
        long lo = (t[(low >>> 3) & 7] << 3) ^ first;
        int shift = 54;
        long hi = 0;
        do {
            int bits = (int) (x >>> shift);
            long product = t[bits & 7] ^ (t[(bits >>> 3) & 7] << 3);
            lo ^= product << shift;
            hi ^= product >>> (-shift);
            shift -= 6;
        } while (shift > 0);
        zz[zzOff] = zz[zzOff] ^ (0x7ffffffffffffffL & lo);
        zz[zzOff + 1] = zz[zzOff + 1] ^ ((lo >>> 59) ^ (hi << 5));
    }

    public static final void squareField(long[] a, long[] c) {
        ProtocolCodecs.spreadLimbs(6, a, c);
        c[12] = ProtocolCodecs.spreadBit((int) a[6]);
    }

    public static final NoteEnvelope decodeEnvelope(IdentityKeyPair identityKeyPair, Controller controller, byte[] input) {
        input.getClass();
        Envelope signedFields = TableProtocol.parseFields(TableProtocol.decodeCbor(input));
        Iterable<Entry> entries = controller.entries;
        ArrayList identities = new ArrayList(CollectionUtil.initialCapacity(entries));
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            identities.add(it.next().identity);
        }
        Map verifyInbound = new CerchiaLedger(identityKeyPair, identities).verifyInbound(signedFields);
        String kind = (String) verifyInbound.get("kind");
        if (kind == null) {
            SocialValidation.fail();
            throw null;
        }
        String sender = (String) verifyInbound.get("sender");
        if (sender == null) {
            SocialValidation.fail();
            throw null;
        }
        String recipient = (String) verifyInbound.get("recipient");
        if (recipient == null) {
            SocialValidation.fail();
            throw null;
        }
        checkSenderRecipient(controller, sender, recipient);
        boolean isGrant = kind.equals("TABLE_NOTE_GRANT");
        boolean valid = false;
        if (isGrant) {
            String readGrant = (String) verifyInbound.get("readGrant");
            if (readGrant == null) {
                SocialValidation.fail();
                throw null;
            }
            Map attributes = buildAttributes(controller, kind, sender, recipient);
            Map expected;
            if (attributes.isEmpty()) {
                expected = Collections.singletonMap("readGrant", readGrant);
                expected.getClass();
            } else {
                Map copy = new LinkedHashMap(attributes);
                copy.put("readGrant", readGrant);
                expected = copy;
            }
            SocialValidation.requireValid(verifyInbound.equals(expected));
            byte[] decode = Base64.getDecoder().decode(readGrant);
            SocialValidation.requireValid(decode.length == 67 && ByteArrays.asSet(new Integer[]{1, 3}).contains(Integer.valueOf(decode[0]))
                    && Objects2.equal(Base64.getEncoder().encodeToString(decode), readGrant));
            return new NoteEnvelope(kind, sender, recipient, decode, null);
        }
        if (!kind.equals("TABLE_NOTE_RECEIPT")) {
            SocialValidation.fail();
            throw null;
        }
        String grantDigest = (String) verifyInbound.get("grantDigest");
        if (grantDigest == null) {
            SocialValidation.fail();
            throw null;
        }
        if (HashUtil.matchesRegex("[0-9a-f]{64}", grantDigest)) {
            Map attributes = buildAttributes(controller, kind, sender, recipient);
            Map expected;
            if (attributes.isEmpty()) {
                expected = Collections.singletonMap("grantDigest", grantDigest);
                expected.getClass();
            } else {
                Map copy = new LinkedHashMap(attributes);
                copy.put("grantDigest", grantDigest);
                expected = copy;
            }
            if (verifyInbound.equals(expected)) {
                valid = true;
            }
        }
        SocialValidation.requireValid(valid);
        return new NoteEnvelope(kind, sender, recipient, null, grantDigest);
    }

    public static final IndexedBytes computeMerkleRoot(RecoveryStore2 store, SessionKeyHolder keys, byte[] address, byte[] key, byte[] buffer) {
        int height = ((BitReader) store.backing).bitIndex;
        byte[][] payload = (byte[][]) keys.target;
        IndexedBytes[] nodes = new IndexedBytes[payload.length];
        for (int i = 0; i != payload.length; i++) {
            nodes[i] = new IndexedBytes(0, payload[i]);
        }
        ProtocolCodecs.setNodeIndex(address, 0, 20);
        int level = 0;
        while (height > 1) {
            double half = height / 2;
            for (int i = 0; i < ((int) Math.floor(half)); i++) {
                ProtocolCodecs.setNodeIndex(address, i, 24);
                int left = i * 2;
                nodes[i] = hashNodes(store, nodes[left], nodes[left + 1], address, key, buffer);
            }
            if (height % 2 == 1) {
                nodes[(int) Math.floor(half)] = nodes[height - 1];
            }
            height = (int) Math.ceil(height / 2.0d);
            ProtocolCodecs.setNodeIndex(address, level + 1, 20);
            level++;
        }
        return nodes[0];
    }

    public static final void squareMulField(long[] a, long[] b, long[] c) {
        long[] product = new long[8];
        multiplyUnreduced(a, b, product);
        reduceField(product, c);
    }

    public static final void multiplyReduced(long[] x, long[] y, long[] z) {
        long[] product = new long[14];
        multiplyWide(x, y, product);
        reduceWide(product, z);
    }

    public static final void writeBytesExtension(Hashtable hashtable, byte[] data) throws CodedException2 {
        byte[] encoded;
        if (data != null && data.length >= 1 && data.length < 65536) {
            ByteUtils.requireUint16(data.length);
            byte[] prefixed = new byte[data.length + 2];
            ByteUtils.writeUint16At(prefixed, data.length, 0);
            System.arraycopy(data, 0, prefixed, 2, data.length);
            encoded = prefixed;
        } else {
            throw new CodedException2((short) 80, null, null);
        }
        hashtable.put(44, encoded);
    }

    public static final ArrayList collectAllEvents(DurableReliabilityState state) {
        List outbox = state.outbox;
        Iterable completed = state.completedOutbound;
        ArrayList completedEvents = new ArrayList(CollectionUtil.initialCapacity(completed));
        Iterator it = completed.iterator();
        while (it.hasNext()) {
            completedEvents.add(((ReceiptRecord) it.next()).event);
        }
        ArrayList concatLists = ListUtil.concatLists(outbox, completedEvents);
        Iterable unconfirmed = state.unconfirmedOutbound;
        ArrayList unconfirmedEvents = new ArrayList(CollectionUtil.initialCapacity(unconfirmed));
        Iterator it2 = unconfirmed.iterator();
        while (it2.hasNext()) {
            unconfirmedEvents.add(((UnconfirmedRecord) it2.next()).event);
        }
        return ListUtil.concatLists(concatLists, unconfirmedEvents);
    }

    public static final void xorFieldElements(long[] a, long[] b, long[] c) {
        c[0] = a[0] ^ b[0];
        c[1] = a[1] ^ b[1];
        c[2] = a[2] ^ b[2];
        long a3 = a[3];
        c[3] = b[3] ^ a3;
    }

    public static final byte[] finishLengthPrefixed(ByteArrayOutputStream byteArrayOutputStream) throws CodedException2 {
        int size = byteArrayOutputStream.size() - 2;
        ByteUtils.requireUint16(size);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        ByteUtils.writeUint16At(bytes, size, 0);
        return bytes;
    }

    public static final void writeCertificateList(Hashtable hashtable, Vector vector) throws IOException {
        byte[] encoded;
        if (vector.isEmpty()) {
            ByteUtils.requireUint16(0);
            byte[] empty = new byte[2];
            ByteUtils.writeUint16At(empty, 0, 0);
            encoded = empty;
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ByteUtils.writeUint16To(0, byteArrayOutputStream);
            for (int i = 0; i < vector.size(); i++) {
                KeyShareEntry entry = (KeyShareEntry) vector.elementAt(i);
                ByteUtils.writeUint16To(entry.namedGroup, byteArrayOutputStream);
                ByteUtils.writeSizedBytes(byteArrayOutputStream, entry.keyExchange);
            }
            encoded = finishLengthPrefixed(byteArrayOutputStream);
        }
        hashtable.put(51, encoded);
    }

    public static final RelayEndpoint newDeviceRecord(int port, String host, String serverName, ArrayList pins, byte[] certificate) {
        Inet4Address inet4Address = AddressUtils.ANY_IPV4;
        boolean sizeValid = true;
        if (!AddressUtils.isDomainName(0, host.length(), host) && (!HashUtil.matchesRegex("[0-9a-fA-F:]{2,39}", host) || !AddressUtils.isIpv6Literal(host))) {
            ErrorReporter.failRequirement("Failed requirement.");
            return null;
        }
        int size = pins.size();
        if (1 > size || size >= 3) {
            sizeValid = false;
        }
        if (sizeValid) {
            return new RelayEndpoint(port, host, serverName, pins, certificate);
        }
        ErrorReporter.failRequirement("Failed requirement.");
        return null;
    }

    public static final void writeShortList(Hashtable hashtable, short[] values) throws CodedException2 {
        short[] withZero;
        if (Objects2.contains(values, (short) 0)) {
            withZero = values;
        } else {
            int length = values.length;
            short[] extended = new short[length + 1];
            System.arraycopy(values, 0, extended, 1, length);
            extended[0] = 0;
            withZero = extended;
        }
        hashtable.put(11, ByteUtils.encodeShortArray(withZero));
    }

    public static final IndexedBytes hashNodes(RecoveryStore2 store, IndexedBytes left, IndexedBytes right, byte[] address, byte[] key, byte[] buffer) {
        if (left.index == right.index) {
            byte[] seed = (byte[]) store.counterSource;
            BlockCipherPrf counterPrf = (BlockCipherPrf) store.stateK;
            int size = ((BitReader) store.backing).byteIndex;
            ProtocolCodecs.setNodeIndex(address, 0, 28);
            counterPrf.derive(3, 0, seed, address, key);
            ProtocolCodecs.setNodeIndex(address, 1, 28);
            counterPrf.derive(3, 0, seed, address, buffer);
            ProtocolCodecs.setNodeIndex(address, 2, 28);
            counterPrf.derive(3, size, seed, address, buffer);
            byte[] leftBytes = left.bytes;
            for (int i = 0; i < size; i++) {
                buffer[i] = (byte) (buffer[i] ^ leftBytes[i]);
            }
            byte[] rightBytes = right.bytes;
            for (int i = 0; i < size; i++) {
                buffer[size + i] = (byte) (buffer[size + i] ^ rightBytes[i]);
            }
            byte[] hashed = new byte[size];
            counterPrf.derive(1, 0, key, buffer, hashed);
            return new IndexedBytes(left.index, hashed);
        }
        ThrowHelpers.throwIllegalState("height of both nodes must be equal");
        return null;
    }

    public static final PointList buildOutboxList(DurableReliabilityState state) {
        PointList records = new PointList(10);
        for (ReliableEvent event : (List<ReliableEvent>) state.outbox) {
            records.add(new EventRecord(event, "outbox"));
        }
        for (ReceiptRecord record : (List<ReceiptRecord>) state.completedOutbound) {
            records.add(new EventRecord(record.event, "completedOutbound", true, record.receipt));
        }
        for (UnconfirmedRecord record : (List<UnconfirmedRecord>) state.unconfirmedOutbound) {
            records.add(new EventRecord(record.event, "unconfirmedOutbound"));
        }
        for (ReceiptRecord record : (List<ReceiptRecord>) state.inboundReceipts) {
            records.add(new EventRecord(record.event, "inboundReceipts", false, record.receipt));
        }
        return ListFactory.freeze(records);
    }

    public static final Vector parseCertificateVector(byte[] data) throws CodedException2 {
        Vector vector = new Vector();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        if (ByteUtils.readUint16From(byteArrayInputStream) == data.length - 2) {
            while (byteArrayInputStream.available() > 0) {
                vector.addElement(ProtocolName.asRawBytes(ByteUtils.readValue(1, byteArrayInputStream)));
            }
            return vector;
        }
        throw new CodedException2((short) 50, null, null);
    }

    public static final void checkBindingMatch(ReliableEvent event, RelationBasis basis) {
        if (!event.relationId.equals(basis.relationId) || !event.transcriptDigest.equals(basis.transcriptDigest) || !event.peerPersonId.equals(basis.peerPersonId) || !Objects2.equal(event.peerDeviceId, basis.peerDeviceId)) {
            ErrorReporter.report("RELATION_BINDING_COLLISION", "Relation durable binding mismatch");
        }
    }

    /** Ed25519 signature over the domain string followed by the canonical encoding of fields. */
    public static final byte[] sign(IdentityKeyPair identity, String domain, LongKeyMap fields) {
        byte[] message = ByteArrays.concat(ProtocolCodecs.utf8(domain), CborFields.encodeMap(fields));
        byte[] signature = new byte[64];
        org.bouncycastle.math.ec.rfc8032.Ed25519.sign(identity.ed25519PrivateKey.key, 0, message, 0, message.length, signature, 0);
        return signature;
    }

    /** A public key can only verify; a signer asked to sign with one is misused. */
    public static final void checkKey(PublicKeyParams key, boolean forSigning) {
        if (key == null || forSigning) {
            throw new IllegalArgumentException("Ed25519 public key cannot be used for signing");
        }
    }

    public static final void requireEmpty(byte[] data) throws CodedException2 {
        if (data.length != 0) {
            throw new CodedException2((short) 47, null, null);
        }
    }

    public static final void checkDurableBindings(ReliableEvent event, ReliableEvent other) {
        if (!event.relationId.equals(other.relationId) || !event.transcriptDigest.equals(other.transcriptDigest) || !event.peerPersonId.equals(other.peerPersonId) || !Objects2.equal(event.peerDeviceId, other.peerDeviceId)) {
            ErrorReporter.report("RELATION_BINDING_COLLISION", "Conflicting durable event bindings");
        }
    }

    /** Same as readHttpResponse: one HTTP response of at most maxBody body bytes. */
    public static final AlgorithmSignature readResponse(InputStream inputStream, int maxBody, SwitchTask3 task) throws IOException {
        return readHttpResponse(inputStream, maxBody, task);
    }

    public static final AlgorithmSignature readHttpResponse(InputStream inputStream, int maxBody, SwitchTask3 task) throws IOException {
        Preconditions.check(1 <= maxBody && maxBody < 32769);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] terminator = {13, 10, 13, 10};
        // Read byte by byte until the blank line that ends the header block
        int matched = 0;
        while (matched < 4) {
            task.a();
            int read = inputStream.read();
            Preconditions.check(read >= 0 && byteArrayOutputStream.size() < 8192);
            byteArrayOutputStream.write(read);
            if (((byte) read) == terminator[matched]) {
                matched++;
            } else if (read == 13) {
                matched = 1;
            } else {
                matched = 0;
            }
        }
        byte[] headerBytes = byteArrayOutputStream.toByteArray();
        headerBytes.getClass();
        int index = 0;
        for (byte b : headerBytes) {
            int next = index + 1;
            int value = b & 255;
            Preconditions.check(value == 9 || value == 10 || value == 13 || (32 <= value && value < 127));
            if (value == 13) {
                Preconditions.check(next < headerBytes.length && headerBytes[next] == 10);
            }
            if (value == 10) {
                Preconditions.check(index > 0 && headerBytes[index - 1] == 13);
            }
            index = next;
        }
        List lines = StringUtils.splitByDelimiters(new String(headerBytes, Charsets.UTF_8), new String[]{"\r\n"});
        Pattern statusPattern = Pattern.compile("HTTP/1\\.1 ([0-9]{3}) [\\t -~]{0,256}");
        statusPattern.getClass();
        CharSequence statusLine = (CharSequence) ListUtil.first(lines);
        statusLine.getClass();
        Matcher matcher = statusPattern.matcher(statusLine);
        matcher.getClass();
        MatcherMatchResult match;
        if (!matcher.matches()) {
            match = null;
        } else {
            match = new MatcherMatchResult(matcher, statusLine);
        }
        ErrorKind2 format = ErrorKind2.FORMAT;
        if (match != null) {
            String statusText = (String) ((CompositeListView) match.getGroupValues()).get(1);
            if (statusText != null) {
                int status = Integer.parseInt(statusText);
                Preconditions.check(200 <= status && status < 600 && !(300 <= status && status < 400));
                List headerLines = ListUtil.takeFirst(ListUtil.drop(lines, 1), 2);
                Preconditions.check(headerLines.size() <= 32);
                LinkedHashMap headers = new LinkedHashMap();
                for (String line : (List<String>) headerLines) {
                    int colon = StringUtils.indexOfChar(line, ':', 6);
                    Preconditions.check(1 <= colon && colon < 65);
                    String name = line.substring(0, colon);
                    Pattern namePattern = Pattern.compile("[!#$%&'*+.^_`|~0-9A-Za-z-]+");
                    namePattern.getClass();
                    Preconditions.check(namePattern.matcher(name).matches());
                    String trimChars = StringUtils.trimChars(line.substring(colon + 1), ' ', '\t');
                    boolean accepted;
                    if (trimChars.length() <= 4096) {
                        Locale locale = Locale.ROOT;
                        locale.getClass();
                        String lowerName = name.toLowerCase(locale);
                        lowerName.getClass();
                        accepted = headers.put(lowerName, trimChars) == null;
                    } else {
                        accepted = false;
                    }
                    Preconditions.check(accepted);
                }
                Set keySet = headers.keySet();
                keySet.getClass();
                boolean noForbiddenHeader = true;
                for (Object headerName : keySet) {
                    if (ByteArrays.asSet(new String[]{"transfer-encoding", "location", "cookie", "set-cookie", "www-authenticate", "proxy-authenticate", "upgrade", "trailer", "proxy-connection"}).contains((String) headerName)) {
                        noForbiddenHeader = false;
                        break;
                    }
                }
                Preconditions.check(noForbiddenHeader);
                Preconditions.check(Objects2.equal(headers.get("connection"), "close"));
                Preconditions.check(headers.get("content-encoding") == null || Objects2.equal(headers.get("content-encoding"), "identity"));
                String contentLength = (String) headers.get("content-length");
                if (contentLength != null) {
                    Pattern lengthPattern = Pattern.compile("0|[1-9][0-9]{0,4}");
                    lengthPattern.getClass();
                    Preconditions.check(lengthPattern.matcher(contentLength).matches());
                    int bodyLength = Integer.parseInt(contentLength);
                    if (bodyLength <= (status != 200 ? 2048 : maxBody)) {
                        Preconditions.check(Objects2.equal(headers.get("content-type"), "application/cbor") || (status != 200 && bodyLength == 0 && headers.get("content-type") == null));
                        byte[] body = new byte[bodyLength];
                        try {
                            int offset = 0;
                            while (offset < bodyLength) {
                                task.a();
                                int read = inputStream.read(body, offset, bodyLength - offset);
                                Preconditions.check(read > 0);
                                offset += read;
                            }
                            task.a();
                            Preconditions.check(inputStream.read() == -1);
                            return new AlgorithmSignature(body, status, 3);
                        } catch (Throwable th) {
                            Arrays.fill(body, 0, bodyLength, (byte) 0);
                            throw th;
                        }
                    }
                    ErrorReporter.fail(ErrorKind2.CAPACITY);
                    return null;
                }
                ErrorReporter.fail(format);
                return null;
            }
        }
        ErrorReporter.fail(format);
        return null;
    }

    public static final void checkReceiptMatch(ReliableEvent event, TerminalReceipt receipt) {
        EventType type = event.type;
        if (!Objects2.equal(receipt.eventId, event.eventId) || receipt.eventType != type || !receipt.relationId.equals(event.relationId) || !receipt.transcriptDigest.equals(event.transcriptDigest) || !Objects2.equal(receipt.semanticDigest, event.semanticDigest) || !Objects2.equal(receipt.controlRef, event.controlRef) || receipt.createdAt != event.createdAt || receipt.validUntil != event.validUntil) {
            ErrorReporter.report("RECEIPT_MISMATCH", "Receipt does not bind the exact outbound event");
        } else if (receipt.outcome == ReceiptResult.REVOKED_DOMINATES && type == EventType.RELATION_REVOKE) {
            ErrorReporter.report("INVALID_RECEIPT", "A revocation cannot be dominated");
        }
    }

    public static final byte[] readHttpOctetBody(InputStream inputStream, SwitchTask task) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] terminator = {13, 10, 13, 10};
        // Read byte by byte until the blank line that ends the header block
        int matched = 0;
        while (matched < 4) {
            task.call();
            int read = inputStream.read();
            Preconditions.check(read >= 0 && byteArrayOutputStream.size() < 8192);
            byteArrayOutputStream.write(read);
            if (((byte) read) == terminator[matched]) {
                matched++;
            } else if (read == 13) {
                matched = 1;
            } else {
                matched = 0;
            }
        }
        byte[] headerBytes = byteArrayOutputStream.toByteArray();
        headerBytes.getClass();
        int index = 0;
        for (byte b : headerBytes) {
            int next = index + 1;
            int value = b & 255;
            Preconditions.check(value == 9 || value == 10 || value == 13 || (32 <= value && value < 127));
            if (value == 13) {
                Preconditions.check(next < headerBytes.length && headerBytes[next] == 10);
            }
            if (value == 10) {
                Preconditions.check(index > 0 && headerBytes[index - 1] == 13);
            }
            index = next;
        }
        List lines = StringUtils.splitByDelimiters(new String(headerBytes, Charsets.UTF_8), new String[]{"\r\n"});
        CharSequence statusLine = (CharSequence) ListUtil.first(lines);
        Pattern statusPattern = Pattern.compile("HTTP/1\\.1 200 [\\t -~]{0,256}");
        statusPattern.getClass();
        statusLine.getClass();
        Preconditions.check(statusPattern.matcher(statusLine).matches());
        List headerLines = ListUtil.takeFirst(ListUtil.drop(lines, 1), 2);
        Preconditions.check(headerLines.size() <= 32);
        LinkedHashMap headers = new LinkedHashMap();
        for (String line : (List<String>) headerLines) {
            int colon = StringUtils.indexOfChar(line, ':', 6);
            Preconditions.check(1 <= colon && colon < 65);
            String name = line.substring(0, colon);
            Pattern namePattern = Pattern.compile("[!#$%&'*+.^_`|~0-9A-Za-z-]+");
            namePattern.getClass();
            Preconditions.check(namePattern.matcher(name).matches());
            String trimChars = StringUtils.trimChars(line.substring(colon + 1), ' ', '\t');
            boolean accepted;
            if (trimChars.length() <= 4096) {
                Locale locale = Locale.ROOT;
                locale.getClass();
                String lowerName = name.toLowerCase(locale);
                lowerName.getClass();
                accepted = headers.put(lowerName, trimChars) == null;
            } else {
                accepted = false;
            }
            Preconditions.check(accepted);
        }
        Set keySet = headers.keySet();
        keySet.getClass();
        boolean noForbiddenHeader = true;
        for (Object headerName : keySet) {
            if (ByteArrays.asSet(new String[]{"transfer-encoding", "location", "cookie", "set-cookie", "www-authenticate", "proxy-authenticate", "upgrade", "trailer"}).contains((String) headerName)) {
                noForbiddenHeader = false;
                break;
            }
        }
        Preconditions.check(noForbiddenHeader);
        Preconditions.check(Objects2.equal(headers.get("content-type"), "application/octet-stream"));
        Preconditions.check(headers.get("content-encoding") == null || Objects2.equal(headers.get("content-encoding"), "identity"));
        Preconditions.check(Objects2.equal(headers.get("connection"), "close"));
        String contentLength = (String) headers.get("content-length");
        if (contentLength == null) {
            ErrorReporter.fail(ErrorKind2.FORMAT);
            return null;
        }
        Pattern lengthPattern = Pattern.compile("[1-9][0-9]{0,4}");
        lengthPattern.getClass();
        Preconditions.check(lengthPattern.matcher(contentLength).matches());
        int bodyLength = Integer.parseInt(contentLength);
        if (bodyLength <= 18432) {
            byte[] body = new byte[bodyLength];
            int offset = 0;
            try {
                while (offset < bodyLength) {
                    task.call();
                    int read = inputStream.read(body, offset, bodyLength - offset);
                    Preconditions.check(read > 0);
                    offset += read;
                }
                task.call();
                Preconditions.check(inputStream.read() == -1);
                return body;
            } catch (Throwable th) {
                Arrays.fill(body, 0, bodyLength, (byte) 0);
                throw th;
            }
        }
        ErrorReporter.fail(ErrorKind2.CAPACITY);
        return null;
    }

    public static final void checkRelationBinding(ReliabilityRelation relation, ReliableEvent event) {
        if (!relation.relationId.equals(event.relationId) || !relation.transcriptDigest.equals(event.transcriptDigest) || !relation.peerPersonId.equals(event.peerPersonId) || !Objects2.equal(relation.peerDeviceId, event.peerDeviceId)) {
            ErrorReporter.report("RELATION_BINDING_COLLISION", "Event relation binding mismatch");
        }
    }

    public static final int[] parseIntArray(byte[] data) throws CodedException2 {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        int byteLength = ByteUtils.readUint16From(byteArrayInputStream);
        if (byteLength < 2 || (byteLength & 1) != 0) {
            throw new CodedException2((short) 50, null, null);
        }
        int count = byteLength / 2;
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = ByteUtils.readUint16From(byteArrayInputStream);
        }
        Connection.closeStream(byteArrayInputStream);
        return values;
    }

    public static final void checkEventIdReuse(ReliableEvent event, ReliableEvent other) {
        if (!Objects2.equal(event, other)) {
            ErrorReporter.report("EVENT_ID_COLLISION", "eventId was reused with different semantics");
        }
    }

    public static final byte[] encodeReceipt(IdentityKeyPair identityKeyPair, Controller controller, byte[] input) {
        input.getClass();
        NoteEnvelope decodeEnvelope = decodeEnvelope(identityKeyPair, controller, input);
        byte[] grant = decodeEnvelope.readGrant;
        String recipient = decodeEnvelope.recipient;
        try {
            if (!decodeEnvelope.kind.equals("TABLE_NOTE_GRANT") || !recipient.equals(identityKeyPair.identity.personId.value)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Map attributes = buildAttributes(controller, "TABLE_NOTE_RECEIPT", recipient, decodeEnvelope.sender);
            String digest = ByteArrays.encodeWith(SocialValidation.sha256(input), new ByteEncoder(9));
            Map fields;
            if (attributes.isEmpty()) {
                fields = Collections.singletonMap("grantDigest", digest);
                fields.getClass();
            } else {
                Map copy = new LinkedHashMap(attributes);
                copy.put("grantDigest", digest);
                fields = copy;
            }
            return encodeEnvelope(identityKeyPair, controller, fields);
        } finally {
            if (grant != null) {
                Arrays.fill(grant, 0, grant.length, (byte) 0);
            }
        }
    }

    public static final Map buildAttributes(Controller controller, String kind, String sender, String recipient) {
        Iterable<Entry> entries = controller.entries;
        Entry senderEntry = null;
        boolean senderFound = false;
        for (Entry entry : entries) {
            if (entry.identity.person.id.equals(sender)) {
                if (senderFound) {
                    ErrorReporter.failRequirement("Collection contains more than one matching element.");
                    return null;
                }
                senderEntry = entry;
                senderFound = true;
            }
        }
        if (!senderFound) {
            ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
            return null;
        }
        Entry recipientEntry = null;
        boolean recipientFound = false;
        for (Entry entry : entries) {
            if (entry.identity.person.id.equals(recipient)) {
                if (recipientFound) {
                    ErrorReporter.failRequirement("Collection contains more than one matching element.");
                    return null;
                }
                recipientEntry = entry;
                recipientFound = true;
            }
        }
        if (!recipientFound) {
            ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
            return null;
        }
        Pair[] pairs = new Pair[10];
        pairs[0] = new Pair("kind", kind);
        RosterMessage circle = controller.roster;
        pairs[1] = new Pair("circle", (String) circle.circle);
        pairs[2] = new Pair("roster", String.valueOf(circle.rosterId));
        pairs[3] = new Pair("proposal", controller.proposal);
        pairs[4] = new Pair("sender", sender);
        pairs[5] = new Pair("recipient", recipient);
        pairs[6] = new Pair("senderRoot", ByteArrays.encodeWith(SocialValidation.sha256(IdentityRecoveryCodec.serializeAccountDescriptor(senderEntry.account)), new ByteEncoder(9)));
        pairs[7] = new Pair("senderCertificate", ByteArrays.encodeWith(SocialValidation.sha256(IdentityRecoveryCodec.serializeDeviceEpochCertificate(senderEntry.certificate)), new ByteEncoder(9)));
        pairs[8] = new Pair("recipientRoot", ByteArrays.encodeWith(SocialValidation.sha256(IdentityRecoveryCodec.serializeAccountDescriptor(recipientEntry.account)), new ByteEncoder(9)));
        pairs[9] = new Pair("recipientCertificate", ByteArrays.encodeWith(SocialValidation.sha256(IdentityRecoveryCodec.serializeDeviceEpochCertificate(recipientEntry.certificate)), new ByteEncoder(9)));
        return MapUtil.mapOf(pairs);
    }

    public static final void reduceField(long[] zz, long[] z) {
        long x0 = zz[0];
        long x1 = zz[1];
        long x2 = zz[2];
        long x3 = zz[3];
        long t2 = x2 ^ (x3 >>> 40 ^ x3 >>> 49);
        long t1 = x1 ^ (x3 << 15 ^ x3 << 24) ^ (t2 >>> 40 ^ t2 >>> 49);
        long carry = t1 >>> 49;
        z[0] = x0 ^ (t2 << 15 ^ t2 << 24) ^ carry ^ carry << 9;
        z[1] = 0x1ffffffffffffL & t1;
    }

    public static final List snapshotWithBudget(List list, int limit, String label) {
        if (list.size() <= limit) {
            List unmodifiableList = Collections.unmodifiableList(new ArrayList(list));
            unmodifiableList.getClass();
            return unmodifiableList;
        }
        ErrorReporter.report("SNAPSHOT_ITEM_BUDGET_EXCEEDED", label.concat(" cannot fit the reliability snapshot item profile"));
        return null;
    }

    public static final void reduceWide(long[] zz, long[] z) {
        long x0 = zz[0];
        long x1 = zz[1];
        long x2 = zz[2];
        long x3 = zz[3];
        long x4 = zz[4];
        long x5 = zz[5];
        long x6 = zz[6];
        long x7 = zz[7];
        long x12 = zz[12];
        long t7 = x7 ^ (x12 >>> 2);
        long x11 = zz[11];
        long t6 = x6 ^ (((x12 << 62) ^ (x12 >>> 25)) ^ (x11 >>> 2));
        long x10 = zz[10];
        long x9 = zz[9];
        long x8 = zz[8];
        long carry = t6 >>> 25;
        z[0] = x0 ^ ((t7 << 39) ^ carry);
        z[1] = (x1 ^ ((x8 << 39) ^ ((t7 << 62) ^ (t7 >>> 25)))) ^ (carry << 23);
        z[2] = (x2 ^ ((x9 << 39) ^ ((x8 << 62) ^ (x8 >>> 25)))) ^ (t7 >>> 2);
        z[3] = (x3 ^ ((x10 << 39) ^ ((x9 << 62) ^ (x9 >>> 25)))) ^ (x8 >>> 2);
        z[4] = (x4 ^ ((x11 << 39) ^ ((x10 << 62) ^ (x10 >>> 25)))) ^ (x9 >>> 2);
        z[5] = (x5 ^ ((x12 << 39) ^ ((x11 << 62) ^ (x11 >>> 25)))) ^ (x10 >>> 2);
        z[6] = t6 & 0x1ffffffL;
    }

    public static final boolean scalarMultCheck(int rOff, byte[] k, byte[] u, byte[] r) {
        Objects2.requireLength(k, 0, 32);
        Objects2.requireLength(u, 0, 32);
        Objects2.requireLength(r, rOff, 32);
        int[] n = new int[8];
        for (int i = 0; i < 8; i++) {
            n[i] = Curve25519Field.readLimb(i * 4, k);
        }
        n[0] = n[0] & (-8);
        n[7] = (n[7] & Integer.MAX_VALUE) | 1073741824;
        int[] x1 = new int[10];
        Curve25519Field.loadScalar(0, 0, u, x1);
        Curve25519Field.loadScalar(16, 5, u, x1);
        x1[9] = x1[9] & 16777215;
        int[] x2 = new int[10];
        Curve25519Field.copyReduced(0, 0, x1, x2);
        int[] z2 = new int[10];
        z2[0] = 1;
        int[] x3 = new int[10];
        x3[0] = 1;
        int[] z3 = new int[10];
        int[] t1 = new int[10];
        int[] t2 = new int[10];
        int bit = 254;
        int swap = 1;
        // Montgomery ladder over the clamped scalar bits
        while (true) {
            Curve25519Field.multiplyDual(x3, z3, t1, x3);
            Curve25519Field.multiplyDual(x2, z2, z3, x2);
            Curve25519Field.multiply(t1, x2, t1);
            Curve25519Field.multiply(x3, z3, x3);
            Curve25519Field.square(z3, z3);
            Curve25519Field.square(x2, x2);
            Curve25519Field.multiplyLoose(z3, x2, t2);
            Curve25519Field.squareChain(t2, z2);
            Curve25519Field.add(z2, x2, z2);
            Curve25519Field.multiply(z2, t2, z2);
            Curve25519Field.multiply(x2, z3, x2);
            Curve25519Field.multiplyDual(t1, x3, x3, z3);
            Curve25519Field.square(x3, x3);
            Curve25519Field.square(z3, z3);
            Curve25519Field.multiply(z3, x1, z3);
            bit--;
            int word = (n[bit >>> 5] >>> (bit & 31)) & 1;
            int mask = swap ^ word;
            Curve25519Field.conditionalSwap(mask, x2, x3);
            Curve25519Field.conditionalSwap(mask, z2, z3);
            if (bit < 3) {
                for (int i = 0; i < 3; i++) {
                    int[] a = new int[10];
                    int[] b = new int[10];
                    Curve25519Field.multiplyDual(x2, z2, a, b);
                    Curve25519Field.square(a, a);
                    Curve25519Field.square(b, b);
                    Curve25519Field.multiply(a, b, x2);
                    Curve25519Field.multiplyLoose(a, b, a);
                    Curve25519Field.squareChain(a, z2);
                    Curve25519Field.add(z2, b, z2);
                    Curve25519Field.multiply(z2, a, z2);
                }
                Curve25519Field.invert(z2, z2);
                Curve25519Field.multiply(x2, z2, x2);
                Curve25519Field.normalize(x2);
                Curve25519Field.packBytes(0, rOff, r, x2);
                Curve25519Field.packBytes(5, rOff + 16, r, x2);
                int accumulated = 0;
                for (int i = 0; i < 32; i++) {
                    accumulated |= r[rOff + i];
                }
                return !(accumulated == 0);
            }
            swap = word;
        }
    }

    public static final RelaySession2 openSession(ExpiringKey relay, int keyVersion, byte[] delegation, ControlAuth auth) {
        if (keyVersion != relay.keyVersion) {
            ErrorReporter.failRequirement("Failed requirement.");
            return null;
        }
        RelaySession2 session = new RelaySession2(decodeDeviceRecord(relay.ingress), Objects.requireNonNull(Collections.singletonMap(Integer.valueOf(keyVersion), decodeDeviceRecord(relay.notify))));
        if (delegation != null) {
            CborOptions cborLimits = NotifyCredentials.CBOR_OPTIONS;
            NotifyCredentials decodeDelegation;
            try {
                decodeDelegation = RelayProtocol2.decodeDelegation(relay.accountId, null, delegation);
            } catch (Throwable th) {
                session.close();
                throw th;
            }
            try {
                SwitchTask3 task = new SwitchTask3(session, auth, 4);
                session.setHandler(new RelayMembershipContext(null, decodeDelegation.trustRoot, task, null, null, decodeDelegation, new MultiFunction(14), 24));
                return session;
            } catch (Throwable th) {
                decodeDelegation.close();
                session.close();
                throw th;
            }
        }
        return session;
    }

    public static final void checkLength(long length, long limit) throws CorruptedStreamException {
        if (length > limit) {
            throw new CorruptedStreamException("corrupted stream - out of bounds length found: " + length + " > " + limit);
        }
    }

    public static final RelayEndpoint decodeDeviceRecord(NotificationReceiveEndpoint endpoint) {
        String host = (String) endpoint.primary;
        int port = endpoint.number;
        String serverName = (String) endpoint.secondary;
        ArrayList pins = (ArrayList) endpoint.container;
        ArrayList pinCopies = new ArrayList(CollectionUtil.initialCapacity(pins));
        int size = pins.size();
        for (int i = 0; i < size; i++) {
            byte[] pin = (byte[]) pins.get(i);
            pinCopies.add(Arrays.copyOf(pin, pin.length));
        }
        byte[] certificate = (byte[]) endpoint.payload;
        byte[] copyOf = Arrays.copyOf(certificate, certificate.length);
        return newDeviceRecord(port, host, serverName, pinCopies, copyOf.length == 0 ? null : copyOf);
    }

    public static final void checkSenderRecipient(Controller controller, String sender, String recipient) {
        RosterMessage circle = controller.roster;
        SocialValidation.requireValid(!sender.equals(recipient) && ((Set) circle.memberIds).contains(sender) && ((Set) circle.memberIds).contains(recipient));
    }

    public static final ReliabilityRelation findRelationById(DurableReliabilityState state, String relationId) {
        Iterator it = state.relations.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((ReliabilityRelation) next).relationId.equals(relationId)) {
                return (ReliabilityRelation) next;
            }
        }
        return null;
    }

    public static final void requireSizeStep(int size, int step) {
        if (size <= 0 || step <= 0) {
            String message = size != step ? "Both size " + size + " and step " + step + " must be greater than zero."
                    : HashUtil.concatIntMiddle(size, "size ", " must be greater than zero.");
            throw new IllegalArgumentException(message.toString());
        }
    }

    public static final void clampScalar(byte[] k) {
        if (k != null) {
            if (k.length == 32) {
                k[0] = (byte) (k[0] & 248);
                k[31] = (byte) (k[31] & Byte.MAX_VALUE);
                k[31] = (byte) (k[31] | 64);
                return;
            }
            ErrorReporter.failRequirement("k");
            return;
        }
        ThrowHelpers.throwNullPointer("'k' cannot be null");
    }

    public static final void requireDigestHex(String value, String label) {
        if (HashUtil.matchesRegexBoth("[0-9a-f]{64}", value, value)) {
            return;
        }
        ErrorReporter.report("INVALID_DIGEST", label.concat(" must be 32-byte lowercase hex"));
    }

    public static final OpenPairResult openPair(byte[] first, byte[] second) {
        AssemblyStream stream = new AssemblyStream(first, second);
        PairReader executor = new PairReader(stream);
        BindingChannel channel;
        try {
            channel = new BindingChannel(first, second);
        } catch (Throwable th) {
            stream.close();
            throw th;
        }
        return new OpenPairResult(executor, channel);
    }

    public static final void requireIdentifier(String value, String label) {
        boolean valid = false;
        if (value.length() != 0 && value.length() <= 256) {
            int i = 0;
            while (true) {
                if (i >= value.length()) {
                    valid = true;
                    break;
                }
                char charAt = value.charAt(i);
                if ((charAt >= 0 && charAt < 32) || charAt == 127) {
                    break;
                }
                i++;
            }
        }
        if (!valid) {
            ErrorReporter.report("INVALID_IDENTIFIER", label.concat(" must be a bounded non-control string"));
        }
    }

    public static final byte[] encodeCertificateChain(Vector vector) throws IOException {
        if (vector.size() >= 1) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ByteUtils.writeUint16To(0, byteArrayOutputStream);
            for (int i = 0; i < vector.size(); i++) {
                ((ProtocolName) vector.elementAt(i)).encode(byteArrayOutputStream);
            }
            return finishLengthPrefixed(byteArrayOutputStream);
        }
        throw new CodedException2((short) 80, null, null);
    }

    public static final CborMap buildMap(Pair... pairs) {
        ArrayList entries = new ArrayList(pairs.length);
        for (Pair pair : pairs) {
            String key = (String) pair.first;
            CborValue value = (CborValue) pair.second;
            entries.add(new CborMapEntry(new StringValue2(key), value));
        }
        return new CborMap(entries);
    }

    public static final IdentityRecord parseRelationIdentity(byte[] encoded) {
        LinkedHashMap asFieldMap = RelationProtocol.asFieldMap(RelationProtocol.parseDeterministic("relation identity", encoded), RelationProtocol.identityFields, "relation identity");
        long version = RelationProtocol.getInteger("version", asFieldMap);
        if (version == 0) {
            String personId = RelationProtocol.asText(RelationProtocol.getField("personId", asFieldMap), "personId");
            if (HashUtil.matchesRegex("[0-9a-f]{64}", personId)) {
                HexDigest digest = new HexDigest(personId);
                byte[] signingKey = RelationProtocol.decodeCanonical(44, RelationProtocol.asText(RelationProtocol.getField("signingPublicKey", asFieldMap), "signingPublicKey"), "signingPublicKey");
                byte[] encryptionKey = RelationProtocol.decodeCanonical(44, RelationProtocol.asText(RelationProtocol.getField("encryptionPublicKey", asFieldMap), "encryptionPublicKey"), "encryptionPublicKey");
                IdentityRecord record = new IdentityRecord((int) version, digest, signingKey, encryptionKey);
                byte[] encodeCbor = TableProtocol.encodeCbor(record.encode(), CborOptions.DEFAULT);
                try {
                    if (Arrays.equals(encodeCbor, encoded)) {
                        return record;
                    }
                    RelationProtocol.fail(VerificationError.NON_CANONICAL, "Identity changed on re-encode", null);
                    throw null;
                } finally {
                    Arrays.fill(encodeCbor, 0, encodeCbor.length, (byte) 0);
                }
            }
            RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected 32-byte lowercase hex", null);
            throw null;
        }
        RelationProtocol.fail(VerificationError.INVALID_VALUE, "Unsupported relation identity version", null);
        throw null;
    }

    public static final void requireSafeTime(long value, String label) {
        if (!(value < 0 || value > 9007199254740991L)) {
            return;
        }
        ErrorReporter.report("INVALID_TIME", label.concat(" must be a non-negative safe integer"));
    }

    public static final byte[] noticeBytes(String canonicalMetadata) {
        byte[] bytes = ResourceUtils.concat3("DraraNex/table-entry-notice/1/", canonicalMetadata, "\u0000").getBytes(Charsets.UTF_8);
        bytes.getClass();
        return bytes;
    }

    public static final void requireProtocolToken(String value) {
        if (HashUtil.matchesRegexBoth("[A-Za-z0-9._~:-]{1,256}", value, value)) {
            return;
        }
        ErrorReporter.report("INVALID_TOKEN", "controlRef must be a protocol token");
    }

    public static final ReliableEvent findRelationByKey(String eventId, List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Objects2.equal(((ReliableEvent) next).eventId, eventId)) {
                return (ReliableEvent) next;
            }
        }
        return null;
    }

    public static final ArrayList replaceOrAppend(List list, ReliabilityRelation relation) {
        ArrayList result = new ArrayList(CollectionUtil.initialCapacity(list));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ReliabilityRelation existing = (ReliabilityRelation) it.next();
            if (existing.relationId.equals(relation.relationId)) {
                existing = relation;
            }
            result.add(existing);
        }
        return result;
    }

    public static final ReceiptRecord findGrantBySender(String eventId, List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Objects2.equal(((ReceiptRecord) next).event.eventId, eventId)) {
                return (ReceiptRecord) next;
            }
        }
        return null;
    }

    public static final void checkHttpStatus(int status) {
        if (status != 429) {
            if (status != 503) {
                if (status != 409) {
                    if (status != 200) {
                        throw new ShortInvitationException(AvailabilityState.UNAVAILABLE);
                    }
                    return;
                }
                ErrorReporter.fail(ErrorKind2.CONFLICT);
                return;
            }
            throw new ShortInvitationException(AvailabilityState.BUSY);
        }
        throw new ShortInvitationException(AvailabilityState.BUSY);
    }

    public static final UnconfirmedRecord findOutboundBySender(String eventId, List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Objects2.equal(((UnconfirmedRecord) next).event.eventId, eventId)) {
                return (UnconfirmedRecord) next;
            }
        }
        return null;
    }

    public static final ReliableEvent findOutboundByRef(DurableReliabilityState state, String relationId) {
        Object found;
        ListIterator it = buildOutboxList(state).listIterator(0);
        while (true) {
            FrozenListIterator iterator = (FrozenListIterator) it;
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
            if (((EventRecord) found).event.relationId.equals(relationId)) {
                break;
            }
        }
        EventRecord record = (EventRecord) found;
        if (record != null) {
            return record.event;
        }
        return null;
    }

    public static final ExpiringKey buildRelationSnapshot(AccountRecord2 account) {
        try {
            account.getClass();
            Iterable<RelayServiceEndpoint> endpoints = account.endpoints;
            ArrayList ingressEndpoints = new ArrayList();
            for (RelayServiceEndpoint endpoint : endpoints) {
                if (endpoint.kind == EventKind.INGRESS) {
                    ingressEndpoints.add(endpoint);
                }
            }
            RelayServiceEndpoint ingress = (RelayServiceEndpoint) ingressEndpoints.get(0);
            RelayServiceEndpoint notifyEndpoint = null;
            boolean notifyFound = false;
            for (RelayServiceEndpoint endpoint : endpoints) {
                if (endpoint.kind == EventKind.NOTIFY) {
                    if (notifyFound) {
                        ErrorReporter.failRequirement("Collection contains more than one matching element.");
                        return null;
                    }
                    notifyFound = true;
                    notifyEndpoint = endpoint;
                }
            }
            if (!notifyFound) {
                ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
                return null;
            }
            long notBefore = account.notBefore;
            long notAfter = account.notAfter;
            // Narrow the validity window to every attached certificate
            Iterator<RelayServiceEndpoint> it = endpoints.iterator();
            while (it.hasNext()) {
                byte[] payloadCopy = it.next().getPayloadCopy();
                if (payloadCopy.length == 0) {
                    continue;
                }
                Certificate generateCertificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(payloadCopy));
                generateCertificate.getClass();
                X509Certificate x509Certificate = (X509Certificate) generateCertificate;
                notBefore = Math.max(notBefore, -Math.floorDiv(-x509Certificate.getNotBefore().getTime(), 1000L));
                notAfter = Math.min(notAfter, Math.floorDiv(x509Certificate.getNotAfter().getTime(), 1000L) + 1);
            }
            return new ExpiringKey(account.accountId, account.scope, notBefore, notAfter, notifyEndpoint.version, toPackedEntry(ingress), toPackedEntry(notifyEndpoint));
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static final boolean sameRelationAndRole(ReliableEvent event, ReliableEvent other) {
        return event.relationId.equals(other.relationId) && event.transcriptDigest.equals(other.transcriptDigest) && Objects2.equal(event.semanticDigest, other.semanticDigest) && event.peerPersonId.equals(other.peerPersonId) && Objects2.equal(event.peerDeviceId, other.peerDeviceId);
    }

    public void setVolatileState(Touchable referenceCounted) {
        long offset = fieldOffset();
        if (offset == -1) {
            fieldUpdater().set(referenceCounted, 2);
            return;
        }
        Tag tag = ByteArrayConstants.EMPTY_TAG;
        Unsafe unsafe = UnsafeSupport.UNSAFE;
        if (UnsafeSupport.hasFenceSupport) {
            unsafe.putInt(referenceCounted, offset, 2);
            unsafe.storeFence();
            return;
        }
        unsafe.putIntVolatile(referenceCounted, offset, 2);
    }

    public final long fieldOffset() {
        switch (this.mode) {
            case 0:
                return ByteBufBase.REF_CNT_OFFSET;
            default:
                if (ByteArrayConstants.isOffsetSupported()) {
                    return ReferenceCountedBuffer.REF_CNT_OFFSET;
                }
                return -1;
        }
    }

    public final AtomicIntegerFieldUpdater fieldUpdater() {
        switch (this.mode) {
            case 0:
                return ByteBufBase.REF_CNT_UPDATER;
            default:
                return ReferenceCountedBuffer.REF_CNT_UPDATER;
        }
    }

    public boolean tryAcquireShared(Touchable referenceCounted) {
        int rawCount;
        long offset = fieldOffset();
        if (offset != -1) {
            Tag tag = ByteArrayConstants.EMPTY_TAG;
            rawCount = UnsafeSupport.UNSAFE.getInt(referenceCounted, offset);
        } else {
            rawCount = fieldUpdater().get(referenceCounted);
        }
        if (rawCount == 2) {
            if (fieldUpdater().compareAndSet(referenceCounted, 2, 1) || acquireShared(referenceCounted)) {
                return true;
            }
        } else {
            if (rawCount != 2 && rawCount != 4 && (rawCount & 1) != 0) {
                throw new ReferenceCountException(0, -1);
            }
            if (1 >= rawCount >>> 1 || !fieldUpdater().compareAndSet(referenceCounted, rawCount, rawCount - 2)) {
                return acquireShared(referenceCounted);
            }
        }
        return false;
    }

    public void incrementReader(Touchable referenceCounted) {
        int previous = fieldUpdater().getAndAdd(referenceCounted, 2);
        if (previous != 2 && previous != 4 && (previous & 1) != 0) {
            throw new ReferenceCountException(0, 1);
        }
        // Undo the increment when it overflowed
        if (previous <= 0 && previous + 2 >= 0 || previous >= 0 && previous + 2 < previous) {
            fieldUpdater().getAndAdd(referenceCounted, -2);
            throw new ReferenceCountException(previous == 2 || previous == 4 || (previous & 1) == 0 ? previous >>> 1 : 0, 1);
        }
    }

    public boolean acquireShared(Touchable referenceCounted) {
        while (true) {
            int rawCount = fieldUpdater().get(referenceCounted);
            if (rawCount != 2 && rawCount != 4 && (rawCount & 1) != 0) {
                throw new ReferenceCountException(0, -1);
            }
            int count = rawCount >>> 1;
            if (1 == count) {
                if (fieldUpdater().compareAndSet(referenceCounted, rawCount, 1)) {
                    return true;
                }
            } else {
                if (1 >= count) {
                    throw new ReferenceCountException(count, -1);
                }
                if (fieldUpdater().compareAndSet(referenceCounted, rawCount, rawCount - 2)) {
                    return false;
                }
            }
            Thread.yield();
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    // Arithmetic in GF(2^409) (seven 64-bit limbs, products in fourteen) handed on to BouncyCastle.
    public static void multiply(long[] x, long[] y, long[] z) {
        org.bouncycastle.math.ec.custom.sec.SecT409Field.multiply(x, y, z);
    }

    /** The unreduced product. */
    public static void multiplyToExtended(long[] x, long[] y, long[] zz) {
        Arrays.fill(zz, 0L);
        org.bouncycastle.math.ec.custom.sec.SecT409Field.multiplyAddToExt(x, y, zz);
    }

    /** The unreduced square. */
    public static void squareToExtended(long[] x, long[] zz) {
        Arrays.fill(zz, 0L);
        org.bouncycastle.math.ec.custom.sec.SecT409Field.squareAddToExt(x, zz);
    }

    public static void squareTimes(int n, long[] x, long[] z) {
        org.bouncycastle.math.ec.custom.sec.SecT409Field.squareN(x, n, z);
    }

    public static void reduce(long[] xx, long[] z) {
        org.bouncycastle.math.ec.custom.sec.SecT409Field.reduce(xx, z);
    }

    // Integer-keyed CBOR records, under the names the invitation code uses.
    public static CborUnsigned uint(long value) {
        return ProtocolCodecs.unsignedValue(value);
    }

    public static TextValue text(String value) {
        return ProtocolCodecs.textValue(value);
    }

    public static Bytes bytes(byte[] value) {
        return ProtocolCodecs.bytesValue(value);
    }

    public static LongKeyMap map(ValuePair... pairs) {
        return ProtocolCodecs.buildMap(pairs);
    }

    public static byte[] utf8(String text) {
        return ProtocolCodecs.utf8(text);
    }

    public static byte[] digest(byte[]... parts) {
        return ProtocolCodecs.sha256Of(parts);
    }

    public static byte[] randomBytes(int length) {
        return ProtocolCodecs.randomBytes(length);
    }

    public static void require(boolean value) {
        ProtocolCodecs.require(value);
    }

    public static void failNullKey() {
        ProtocolCodecs.checkPresent();
    }

    /**
     * The first time after now that lies a whole number of periods from anchor, e.g. anchor 300,
     * period 2000 and now 5000 give 6300.
     */
    public static long nextBoundary(long anchor, long period, long now) {
        return Math.addExact(now, Math.floorMod(anchor - now - 1L, period) + 1L);
    }

    // X25519, handed on to BouncyCastle.
    public static void generatePrivateKey(java.security.SecureRandom random, byte[] k) {
        org.bouncycastle.math.ec.rfc7748.X25519.generatePrivateKey(random, k);
    }

    public static void publicFromPrivate(byte[] k, byte[] r) {
        org.bouncycastle.math.ec.rfc7748.X25519.generatePublicKey(k, 0, r, 0);
    }

    /** The shared secret of scalar k and point u into r; false when it is all zeros. */
    public static boolean calculateAgreement(int offset, byte[] k, byte[] u, byte[] r) {
        return org.bouncycastle.math.ec.rfc7748.X25519.calculateAgreement(k, offset, u, offset, r, offset);
    }

    public static boolean scalarMult(int offset, byte[] k, byte[] u, byte[] r) {
        return calculateAgreement(offset, k, u, r);
    }

    public static boolean computeAgreement(int offset, byte[] k, byte[] u, byte[] r) {
        return calculateAgreement(offset, k, u, r);
    }

    /**
     * This device's introduction for a meeting invitation it issued: the account descriptor, the
     * device certificate and the sealed key, bound to the invitation by the SHA-256 of its
     * encoding (the commitment MeetingInvitation2.verify checks). The introduction secret is kept
     * as the proof and the service's relay credential, when there is one, as the extra bytes.
     */
    public static MeetingIntroduction seal(MeetingInvitation invitation, int version, RecoveryAccountDescriptor descriptor,
            RecoveryDeviceEpochCertificate certificate, IdentityKeyPair identity, CborEncoder sealKey,
            byte[] introductionSecret, byte[] credential) {
        return new MeetingIntroduction(version, descriptor, certificate, sealKey, introductionSecret, credential,
                ProtocolCodecs.sha256Of(invitation.encodedHeader()));
    }

    /**
     * This side's message of a recovered-connection step, in the form parseConnectionMessage
     * reads: the transcript fields of the exchange's certificate, the sealed key bundle, the
     * digest of the last message (empty for OFFER) and, in version 2, the proof; then the
     * identity's signature under the next key. A proof makes it version 2.
     */
    public static RecoveryMessage buildSessionOffer(LiveRuntime runtime, NegotiationStep step, CborEncoder sealKey,
            IdentityKeyPair identity, List history, byte[] proof) {
        int version = proof != null ? 2 : 1;
        require(history.size() == step.ordinal());
        KeyBundle keys = CborFields.parseKeyBundle(sealKey.toBytes());
        byte[] previous = step == NegotiationStep.OFFER ? new byte[0]
                : ProtocolCodecs.sha256Of(((RecoveryMessage) ListUtil.last(history)).encode());
        LongKeyMap unsigned = ProtocolCodecs.connectionFields(version, runtime.connectionContext(), step, keys, previous, proof);
        byte[] signature = sign(identity, version == 2 ? "org.nimbara/recovered-connection/signature/2\0"
                : "org.nimbara/recovered-connection/signature/1\0", unsigned);
        LinkedHashMap signed = new LinkedHashMap(unsigned.entries);
        signed.put(new CborKey(version == 2 ? 16L : 15L), new Bytes(signature));
        return new RecoveryMessage(step, sealKey, CborFields.encodeMap(new LongKeyMap(signed)), proof);
    }

    /** Text with no control or format character. */
    public static boolean isSafeText(String text) {
        return !TextChecks.containsDisallowed(text);
    }
}
