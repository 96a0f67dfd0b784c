package unnamed;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class Utils {
    public static void conditionalCopy(int i, int i2, int[] src, int[] dst) {
        int mask = -(i2 & 1);
        for (int limb = 0; limb < i; limb++) {
            int temp = dst[limb];
            dst[limb] = temp ^ ((src[limb] ^ temp) & mask);
        }
    }

    public static void multiplyAccumulate(int[] x, int[] y, int[] z) {
        long y0 = (long) y[0] & 4294967295L;
        long y1 = (long) y[1] & 4294967295L;
        long y2 = (long) y[2] & 4294967295L;
        long y3 = (long) y[3] & 4294967295L;
        long y4 = (long) y[4] & 4294967295L;
        long x0 = (long) x[0] & 4294967295L;
        long carry = x0 * y0;
        z[0] = (int) carry;
        long carry2 = (carry >>> 32) + (x0 * y1);
        z[1] = (int) carry2;
        long carry3 = (carry2 >>> 32) + (x0 * y2);
        z[2] = (int) carry3;
        long carry4 = (carry3 >>> 32) + (x0 * y3);
        z[3] = (int) carry4;
        long carry5 = (x0 * y4) + (carry4 >>> 32);
        z[4] = (int) carry5;
        z[5] = (int) (carry5 >>> 32);
        for (int i = 1; i < 5; i++) {
            long xi = (long) x[i] & 4294967295L;
            long carry6 = (xi * y0) + ((long) z[i] & 4294967295L);
            z[i] = (int) carry6;
            long carry7 = (xi * y1) + ((long) z[i + 1] & 4294967295L) + (carry6 >>> 32);
            z[i + 1] = (int) carry7;
            long carry8 = (xi * y2) + ((long) z[i + 2] & 4294967295L) + (carry7 >>> 32);
            z[i + 2] = (int) carry8;
            long carry9 = (xi * y3) + ((long) z[i + 3] & 4294967295L) + (carry8 >>> 32);
            z[i + 3] = (int) carry9;
            long carry10 = (xi * y4) + ((long) z[i + 4] & 4294967295L) + (carry9 >>> 32);
            z[i + 4] = (int) carry10;
            z[i + 5] = (int) (carry10 >>> 32);
        }
    }

    /**
     * Same as collectGrants, with the "bound by the current authority" test given as a two-argument
     * callback (asked with the record and null; it answers a Boolean).
     */
    public static ArrayList buildGrantEntries(ArrayList stored, SwitchingTask get, ArrayList connections, SyncJob keyProvider,
            ResourceCallTask ids, ResourceCallTask usable, final BinaryOperation boundByCurrentAuth) {
        return collectGrants(stored, get, connections, keyProvider, ids, usable, (InboxPredicate) boundByCurrentAuth);
    }

    public static ArrayList collectGrants(ArrayList matches2, SwitchingTask canceled2, ArrayList active, SyncJob bindSession, ResourceCallTask availableInbox, ResourceCallTask listKeys, InboxPredicate boundByCurrentAuth) {
        ArrayList matches = new ArrayList<>(6);
        try {
            listKeys.call();
            int size = matches2.size();
            int index = 0;
            while (index < size) {
                ValuePair match = (ValuePair) matches2.get(index);
                index++;
                String pointer = (String) match.first;
                byte[] bytes = (byte[]) match.second;
                try {
                    RecoveryInboxRecord record = parseInbox(bytes);
                    Throwable primary = null;
                    try {
                        RecoveryRouteContext routeContext = record.identity;
                        String recoveryId = StringUtils.stripPrefix(pointer, "inbox-");
                        byte[] bytes2 = (byte[]) canceled2.invoke("grant-" + recoveryId);
                        try {
                            RecoveryRouteGrant routeGrant;
                            if (bytes2 != null) {
                                routeGrant = verifyRouteGrant(bytes2, routeContext);
                            } else {
                                routeGrant = null;
                            }
                            boolean z = false;
                            if (routeGrant != null && (Boolean) boundByCurrentAuth.test(record) && !active.isEmpty()) {
                                int activeCount = active.size();
                                for (int i = 0; i < activeCount; i++) {
                                    if (Arrays.equals(((MeetingConnection) active.get(i)).state.encodeDescriptors(), routeContext.encodeDescriptors())) {
                                        z = true;
                                        break;
                                    }
                                }
                            }
                            RecoveryServiceOrigin match2 = ((DualHolder) bindSession.execute()).findMatchingService(record.relayId, record.instanceId);
                            if (z && matches.size() < 6) {
                                matches.add(new RecoveryEntry(recoveryId, new RecoveryWriteGrantEntry(record.identity, Objects.requireNonNull(routeGrant), null, record.consentGeneration, 4), match2));
                            }
                        } finally {
                            if (bytes2 != null) {
                                Arrays.fill(bytes2, 0, bytes2.length, (byte) 0);
                            }
                        }
                    } catch (Throwable th) {
                        primary = th;
                        throw th;
                    } finally {
                        Objects2.closeSuppressed(record, primary);
                    }
                } catch (Throwable th) {
                    ByteArrays.wipe(bytes);
                    throw th;
                }
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
            SyncStatus error = SyncStatus.STORAGE;
            for (Object item : matches) {
                RecoveryEntry candidate = (RecoveryEntry) item;
                String name = candidate.name;
                Pattern pattern = Pattern.compile("[0-9a-f]{32}");
                if (!pattern.matcher(name).matches()) {
                    throw new RecoveryOperationRejectedException(error);
                }
                int pointersInbox2 = 0;
                if (!matches2.isEmpty()) {
                    int pointerCount = matches2.size();
                    for (int i = 0; i < pointerCount; i++) {
                        if (Objects2.equalsNullable(((ValuePair) matches2.get(i)).first, "inbox-" + name) && ++pointersInbox2 < 0) {
                            Lists.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                if (pointersInbox2 != 1) {
                    throw new RecoveryOperationRejectedException(error);
                }
                DualHolder existing = (DualHolder) bindSession.execute();
                RecoveryStore2 remoteKey = candidate.key.recovery;
                existing.findMatchingService(candidate.key.serviceId, remoteKey.copyStateV());
            }
            Set availablePointers = (Set) availableInbox.call();
            boolean pointersAck2 = true;
            if (!matches.isEmpty()) {
                for (Object item : matches) {
                    RecoveryEntry part = (RecoveryEntry) item;
                    if (!availablePointers.contains("inbox-" + part.name) || !availablePointers.contains("grant-" + part.name)) {
                        pointersAck2 = false;
                        break;
                    }
                }
            }
            if (!pointersAck2) {
                throw new RecoveryOperationRejectedException(error);
            }
            listKeys.call();
            ArrayList out2 = new ArrayList<>(CollectionUtil.sizeOrDefault(matches));
            for (Object item : matches) {
                out2.add(((RecoveryEntry) item).key);
            }
            return out2;
        } finally {
            int size = matches2.size();
            for (int i = 0; i < size; i++) {
                ByteArrays.wipe((byte[]) ((ValuePair) matches2.get(i)).second);
            }
        }
    }

    // Adds x * y (five limbs each) into z and returns the final carry.
    public static int multiplyAddFive(int[] x, int[] y, int[] z) {
        long y0 = (long) y[0] & 4294967295L;
        long y1 = (long) y[1] & 4294967295L;
        long y2 = (long) y[2] & 4294967295L;
        long y3 = (long) y[3] & 4294967295L;
        long y4 = (long) y[4] & 4294967295L;
        long carryOut = 0L;
        for (int i = 0; i < 5; i++) {
            long xi = (long) x[i] & 4294967295L;
            long carry = (xi * y0) + ((long) z[i] & 4294967295L);
            z[i] = (int) carry;
            long carry2 = (xi * y1) + ((long) z[i + 1] & 4294967295L) + (carry >>> 32);
            z[i + 1] = (int) carry2;
            long carry3 = (xi * y2) + ((long) z[i + 2] & 4294967295L) + (carry2 >>> 32);
            z[i + 2] = (int) carry3;
            long carry4 = (xi * y3) + ((long) z[i + 3] & 4294967295L) + (carry3 >>> 32);
            z[i + 3] = (int) carry4;
            long carry5 = (xi * y4) + ((long) z[i + 4] & 4294967295L) + (carry4 >>> 32);
            z[i + 4] = (int) carry5;
            long carry6 = (carry5 >>> 32) + ((long) z[i + 5] & 4294967295L) + carryOut;
            z[i + 5] = (int) carry6;
            carryOut = carry6 >>> 32;
        }
        return (int) carryOut;
    }

    public static void copyIntsAt(int i, int[] src, int[] dst) {
        dst[i] = src[0];
        dst[i + 1] = src[1];
        dst[i + 2] = src[2];
        dst[i + 3] = src[3];
        dst[i + 4] = src[4];
    }

    public static int multiplyAddAt(int i, int i2, int i3, int[] x, int[] z) {
        long y_word = (long) i2 & 4294967295L;
        long carry = 0;
        int i4 = 0;
        do {
            long product = ((long) x[i4] & 4294967295L) * y_word;
            int zIndex = i3 + i4;
            long result = product + ((long) z[zIndex] & 4294967295L) + carry;
            z[zIndex] = (int) result;
            carry = result >>> 32;
            i4++;
        } while (i4 < i);
        return (int) carry;
    }

    public static void copyLongsAt(int i, long[] src, long[] dst) {
        dst[i] = src[0];
        dst[i + 1] = src[1];
        dst[i + 2] = src[2];
        dst[i + 3] = src[3];
        dst[i + 4] = src[4];
    }

    public static NotificationReceiveEndpoint readRecord(DataInputStream src) throws IOException {
        String eklHash = src.readUTF();
        int slot = src.readUnsignedShort();
        String leax = src.readUTF();
        int count = src.readUnsignedByte();
        if (1 <= count && count < 3) {
            ArrayList noncesPpeiB64 = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                byte[] bytes = new byte[32];
                src.readFully(bytes);
                noncesPpeiB64.add(bytes);
            }
            int temInvLen = src.readUnsignedShort();
            if (temInvLen <= 4096) {
                byte[] temInv = new byte[temInvLen];
                src.readFully(temInv);
                return new NotificationReceiveEndpoint(slot, Objects.requireNonNull(eklHash), Objects.requireNonNull(leax), noncesPpeiB64, temInv);
            }
            ErrorReporter.fail("Failed requirement.");
            return null;
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    public static RosterMessage createRoster(String circleId, long roster, CerchiaLedger coreCtx, Set members) {
        String coreM = (String) coreCtx.state;
        if (HashUtil.matchesRegex("[A-Za-z0-9_-]{1,64}", circleId) && roster >= 1L) {
            int size = members.size();
            if (2 <= size && size < 13 && members.contains(coreM)) {
                if (!members.isEmpty()) {
                    for (Object item : members) {
                        String member = (String) item;
                        if (HashUtil.matchesRegexBoth("[0-9a-f]{64}", member, member)) {
                            continue;
                        }
                        ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
                        return null;
                    }
                }
                ValuePair[] valuePairArr = new ValuePair[6];
                valuePairArr[0] = new ValuePair("kind", "ROSTER");
                valuePairArr[1] = new ValuePair("circle", circleId);
                valuePairArr[2] = new ValuePair("roster", String.valueOf(roster));
                valuePairArr[3] = new ValuePair("sender", coreM);
                valuePairArr[4] = new ValuePair("recipient", coreM);
                valuePairArr[5] = new ValuePair("members", ListUtil.joinToString(ListUtil.toList(members), ",", null, 62));
                return new RosterMessage(circleId, roster, coreM, members, coreCtx.signMessage(MapExtensions.Y0(valuePairArr)));
            }
        }
        ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
        return null;
    }

    public static final ImmutableBytes wrapExact(int i, byte[] input) {
        ListFactory.requireTrue(input.length == i);
        return new ImmutableBytes(input);
    }

    public static RecoveryInboxRecord createInbox(RecoveryRouteContext identity, RecoveryStore2 recovery, long consentGeneration) {
        SecureRandom rng = new SecureRandom();
        ArrayList nonces = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            byte[] bytes = new byte[32];
            rng.nextBytes(bytes);
            nonces.add(bytes);
        }
        try {
            RecoveryProvisionRequest req = ProvisionCodec.createProvision(recovery.copyStateV(), (byte[]) nonces.get(0), (byte[]) nonces.get(1), (byte[]) nonces.get(2), (byte[]) nonces.get(3));
            Throwable th = null;
            RecoveryInboxRecord recoveryInboxRecord;
            try {
                byte[] keyBytes = req.getKeyBytes();
                try {
                    recoveryInboxRecord = new RecoveryInboxRecord(identity, (String) recovery.relayId, recovery.copyStateV(), (byte[]) nonces.get(0), (byte[]) nonces.get(1), (byte[]) nonces.get(2), (byte[]) nonces.get(3), keyBytes, consentGeneration);
                } finally {
                    Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
                }
            } catch (Throwable th2) {
                th = th2;
                throw th2;
            } finally {
                Objects2.closeSuppressed(req, th);
            }
            return recoveryInboxRecord;
        } finally {
            for (Object wipe : nonces) {
                ByteArrays.wipe((byte[]) wipe);
            }
        }
    }

    public static CodeBlock scalarMultiply(CodeBlock p, BigInteger k) {
        BigInteger e = k.abs();
        CodeBlock h = p.curve.infinity();
        int t = e.bitLength();
        if (t > 0) {
            if (e.testBit(0)) {
                h = p;
            }
            for (int i = 1; i < t; i++) {
                p = p.twice();
                if (e.testBit(i)) {
                    h = h.add(p);
                }
            }
        }
        return k.signum() < 0 ? h.negate() : h;
    }

    public static RecoveryRouteGrant signRouteGrant(RecoveryRouteContext identity, IdentityKeyPair signer, RecoveryStore2 recovery) {
        try {
            if (!signer.identity.equals(identity.ownerCertificate.signerKey.identity)) {
                throw new RecoveryWireException(RejectReason.BINDING);
            }
            ValuePair[] pairs = new ValuePair[5];
            pairs[0] = new ValuePair("profile", new CborText("INPERSON-RECOVERY-ROUTE-GRANT/1"));
            pairs[1] = new ValuePair("version", new CborInteger(1L));
            pairs[2] = new ValuePair("type", new CborText("RECOVERY_ROUTE_GRANT"));
            pairs[3] = new ValuePair("binding", identity.buildIdentityFields());
            pairs[4] = new ValuePair("route", recovery.toParams());
            CborMap payloadMap = ListFactory.mapOfPairs(pairs);
            byte[] domainBytes = ListFactory.domainBytes("SIGN");
            byte[] message = ByteArrays.concatBytes(domainBytes, TableProtocol.encodeCbor(payloadMap, ListFactory.defaultLimits));
            byte[] privateKey = signer.privateKey.getBytes();
            byte[] signature;
            try {
                SignatureBuffer buffer = new SignatureBuffer(4);
                EdPrivateKeyParams key = FieldElement.privateKeyParams(privateKey);
                if ((Object) key instanceof KeyUsage2) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                ServiceConstraints.check();
                buffer.reset();
                buffer.write(message, 0, message.length);
                if (key == null) {
                    throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                }
                signature = buffer.generateSignature(key);
            } finally {
                Arrays.fill(privateKey, 0, privateKey.length, (byte) 0);
                Arrays.fill(message, 0, message.length, (byte) 0);
            }
            return verifyRouteGrant(TableProtocol.encodeCbor(new CborMap(ListUtil.plusElement(payloadMap.entries, new CborMapEntry(new CborText("signature"), new CborByteString(signature)))), ListFactory.defaultLimits), identity);
        } catch (RecoveryWireException e) {
            throw e;
        } catch (Exception e2) {
            ErrorReporter.report(RejectReason.SCHEMA);
            return null;
        }
    }

    public static int shiftLeft1(int i, int carry, int[] x, int[] z) {
        for (int i2 = 0; i2 < i; i2++) {
            int next = x[i2];
            z[i2] = (carry >>> 31) | (next << 1);
            carry = next;
        }
        return carry >>> 31;
    }

    public static int decrementFrom(int i, int i2, int[] z) {
        while (i2 < i) {
            z[i2] = z[i2] - 1;
            if (z[i2] == -1) {
                i2++;
            } else {
                return 0;
            }
        }
        return -1;
    }

    public static int shiftRight2(int i, int[] z) {
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            int next = z[i3];
            z[i3] = (i2 >>> -2) | (next << 2);
            i2 = next;
        }
        return i2 >>> -2;
    }

    public static SealedRecord parseRecord(byte[] recordBytes) {
        LongKeyMap reader = ProtocolCodecs.newReader(16384, recordBytes);
        ProtocolCodecs.expectArrayLength(reader, 3);
        long key = ProtocolCodecs.readInt(reader, 2);
        long value = ProtocolCodecs.readInt(reader, 3);
        ProtocolCodecs.requireCondition(0L <= key && key < 3L && 0L <= value && value < 2L, ErrorCode2.STORAGE);
        return new SealedRecord(HashUtil.deriveBytes(0, 12288, 1, reader, 0), HashUtil.deriveBytes(0, 2304, 1, reader, 1), ReviewOutcome.values()[(int) key], VerifyStatus.values()[(int) value]);
    }

    public static int shiftLeft3(int i, int[] x, int[] z) {
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            int next = x[i3];
            z[i3] = (i2 >>> -3) | (next << 3);
            i2 = next;
        }
        return i2 >>> -3;
    }

    public static InboxLocator parseInboxLocator(byte[] recordBytes) {
        LinkedHashMap map = ExceptionUtil.parseMap(recordBytes, ByteArrays.setOf(new String[]{"at", "inbox", "peer", "origin"}));
        Object obj = map.get("at");
        CborInteger atCbor = null;
        if (obj instanceof CborInteger) {
            atCbor = (CborInteger) obj;
        }
        SyncStatus error = SyncStatus.STORAGE;
        if (atCbor != null) {
            long boundAt = atCbor.value;
            if (boundAt >= 0L) {
                String inboxKey = ExceptionUtil.stringField("inbox", map);
                InboxKeys.requireValidId(inboxKey);
                String peerDeviceId = ExceptionUtil.stringField("peer", map);
                if (peerDeviceId.length() == 0 || HashUtil.matchesRegex("[0-9a-f]{32,128}", peerDeviceId)) {
                    byte[] inboxIdBytes = ExceptionUtil.bytesField(map, "origin", new IntInterval(0, 32, 1));
                    if (inboxIdBytes.length == 0 || inboxIdBytes.length == 32) {
                        return new InboxLocator(boundAt, inboxKey, peerDeviceId, inboxIdBytes);
                    }
                    ThrowHelpers.throwWrappedDecode(error);
                    return null;
                }
                ThrowHelpers.throwWrappedDecode(error);
                return null;
            }
            ThrowHelpers.throwWrappedDecode(error);
            return null;
        }
        ThrowHelpers.throwWrappedDecode(error);
        return null;
    }

    public static int estimateCount(Counters hint, int overhead) {
        long aBytes = hint.totalBytes();
        while (true) {
            long bBytes = hint.maxBytes();
            long totalBytes = hint.totalBytes();
            if (aBytes == totalBytes) {
                long target = (bBytes - totalBytes) / overhead;
                int maxCount = hint.count();
                if (target < 0L) {
                    return 0;
                }
                if (maxCount != -1 && target > maxCount) {
                    return maxCount;
                }
                if (target > 2147483647L) {
                    return Integer.MAX_VALUE;
                }
                return (int) target;
            }
            aBytes = totalBytes;
        }
    }

    public static RecoveryInboxRecord parseInbox(byte[] recordBytes) {
        CborValue votype = TableProtocol.decodeCborLimited(recordBytes, ExceptionUtil.defaultLimits);
        CborMap votypemap = null;
        if (votype instanceof CborMap) {
            votypemap = (CborMap) votype;
        }
        SyncStatus error = SyncStatus.STORAGE;
        if (votypemap != null) {
            // The profile entry must appear exactly once.
            Iterator it = votypemap.entries.iterator();
            boolean found = false;
            Object seenProfile = null;
            while (it.hasNext()) {
                Object obj = it.next();
                if (!Objects2.equalsNullable(((CborMapEntry) obj).key.value, "profile")) {
                    continue;
                }
                if (found) {
                    seenProfile = null;
                    break;
                }
                seenProfile = obj;
                found = true;
            }
            CborMapEntry entryProfile = (CborMapEntry) seenProfile;
            CborValue profileValue = null;
            if (entryProfile != null) {
                profileValue = entryProfile.value;
            }
            CborText ctprofile = null;
            if (profileValue instanceof CborText) {
                ctprofile = (CborText) profileValue;
            }
            if (ctprofile != null) {
                String profile2 = ctprofile.value;
                if (ByteArrays.setOf(new String[]{"DRARANEX_PRIVATE_INBOX/1", "DRARANEX_PRIVATE_INBOX/2"}).contains(profile2)) {
                    Set amapacc = ByteArrays.setOf(new String[]{"profile", "context", "relayId", "instanceId", "locator", "write", "read", "admin", "request"});
                    LinkedHashMap avmapacc = ExceptionUtil.parseMap(recordBytes, SetOps.plus(amapacc, profile2.endsWith("/2") ? ErrorMapper.singletonSet("consentGeneration") : NoElements.INSTANCE));
                    long consentGeneration;
                    if (profile2.endsWith("/2")) {
                        Object obj2 = avmapacc.get("consentGeneration");
                        CborInteger intPgeneration = null;
                        if (obj2 instanceof CborInteger) {
                            intPgeneration = (CborInteger) obj2;
                        }
                        if (intPgeneration == null) {
                            ThrowHelpers.throwWrappedDecode(error);
                            return null;
                        }
                        consentGeneration = intPgeneration.value;
                    } else {
                        consentGeneration = 0L;
                    }
                    return new RecoveryInboxRecord(CborCodec.wrap(ExceptionUtil.bytesField(avmapacc, "context", new IntInterval(1, 8192, 1))), ExceptionUtil.stringField("relayId", avmapacc),
                            ExceptionUtil.bytesField(avmapacc, "instanceId", new IntInterval(16, 16, 1)), ExceptionUtil.bytesField(avmapacc, "locator", new IntInterval(32, 32, 1)),
                            ExceptionUtil.bytesField(avmapacc, "write", new IntInterval(32, 32, 1)), ExceptionUtil.bytesField(avmapacc, "read", new IntInterval(32, 32, 1)),
                            ExceptionUtil.bytesField(avmapacc, "admin", new IntInterval(32, 32, 1)), ExceptionUtil.bytesField(avmapacc, "request", new IntInterval(1, 1024, 1)), consentGeneration);
                }
                ThrowHelpers.throwWrappedDecode(error);
                return null;
            }
            ThrowHelpers.throwWrappedDecode(error);
            return null;
        }
        ThrowHelpers.throwWrappedDecode(error);
        return null;
    }

    // Squares a five-limb value into ten limbs.
    public static void square(int[] x, int[] zz) {
        long x_0 = (long) x[0] & 4294967295L;
        int zz_off = 10;
        int z_1 = 0;
        int i = 4;
        do {
            long xVal = (long) x[i] & 4294967295L;
            long p1 = xVal * xVal;
            zz[zz_off - 1] = (z_1 << 31) | ((int) (p1 >>> 33));
            zz_off -= 2;
            zz[zz_off] = (int) (p1 >>> 1);
            z_1 = (int) p1;
        } while (--i > 0);
        long zz_0 = x_0 * x_0;
        zz[0] = (int) zz_0;
        long x_1 = (long) x[1] & 4294967295L;
        long zz_2 = (long) zz[2] & 4294967295L;
        long t1 = x_1 * x_0 + (zz_0 >>> 33 | z_1 << 31 & 4294967295L);
        int w1 = (int) t1;
        zz[1] = (int) (zz_0 >>> 32) & 1 | w1 << 1;
        long x_2 = (long) x[2] & 4294967295L;
        long zz_3 = (long) zz[3] & 4294967295L;
        int zz_4 = zz[4];
        long t2 = x_2 * x_0 + (zz_2 + (t1 >>> 32));
        int w2 = (int) t2;
        zz[2] = w2 << 1 | w1 >>> 31;
        long c1 = ResourceUtils.mixLongs(x_2, x_1, t2 >>> 32, zz_3);
        long t3 = ((long) zz_4 & 4294967295L) + (c1 >>> 32);
        long x_3 = (long) x[3] & 4294967295L;
        long t4 = ((long) zz[5] & 4294967295L) + (t3 >>> 32);
        long t5 = ((long) zz[6] & 4294967295L) + (t4 >>> 32);
        long t6 = x_3 * x_0 + (c1 & 4294967295L);
        int w3 = (int) t6;
        zz[3] = w2 >>> 31 | w3 << 1;
        long c2 = ResourceUtils.mixLongs(x_3, x_1, t6 >>> 32, t3 & 4294967295L);
        long c3 = ResourceUtils.mixLongs(x_3, x_2, c2 >>> 32, t4 & 4294967295L);
        long t7 = t5 + (c3 >>> 32);
        long x_4 = (long) x[4] & 4294967295L;
        long t8 = ((long) zz[7] & 4294967295L) + (t7 >>> 32);
        long t9 = ((long) zz[8] & 4294967295L) + (t8 >>> 32);
        long t10 = x_4 * x_0 + (c2 & 4294967295L);
        int w4 = (int) t10;
        zz[4] = w3 >>> 31 | w4 << 1;
        long c4 = ResourceUtils.mixLongs(x_4, x_1, t10 >>> 32, c3 & 4294967295L);
        long c5 = ResourceUtils.mixLongs(x_4, x_2, c4 >>> 32, t7 & 4294967295L);
        long c6 = ResourceUtils.mixLongs(x_4, x_3, c5 >>> 32, t8 & 4294967295L);
        long t11 = t9 + (c6 >>> 32);
        int w5 = (int) c4;
        zz[5] = w5 << 1 | w4 >>> 31;
        int w6 = (int) c5;
        zz[6] = w5 >>> 31 | w6 << 1;
        int w7 = (int) c6;
        zz[7] = w6 >>> 31 | w7 << 1;
        int w8 = (int) t11;
        zz[8] = w7 >>> 31 | w8 << 1;
        zz[9] = zz[9] + (int) (t11 >>> 32) << 1 | w8 >>> 31;
    }

    public static RecoveryRouteGrant verifyRouteGrant(byte[] grantBytes, RecoveryRouteContext identity) {
        try {
            CborValue decoded = ListFactory.decode(grantBytes, ListFactory.defaultLimits);
            LinkedHashMap map = ListFactory.pickFields(decoded, ByteArrays.setOf(new String[]{"profile", "version", "type", "binding", "route", "signature"}));
            ListFactory.requireTrue(ListFactory.getText(map, "profile").equals("INPERSON-RECOVERY-ROUTE-GRANT/1") && ListFactory.getInt("version", map) == 1L
                    && ListFactory.getText(map, "type").equals("RECOVERY_ROUTE_GRANT"));
            boolean bindingMatches = Arrays.equals(ListFactory.encodeWithLimits((CborValue) MapUtils.getValueOrThrow(map, "binding"), ListFactory.defaultLimits), TableProtocol.encodeCbor(identity.buildIdentityFields(), ListFactory.defaultLimits));
            if (!bindingMatches) {
                throw new RecoveryWireException(RejectReason.BINDING);
            }
            CborValue routeValue = (CborValue) MapUtils.getValueOrThrow(map, "route");
            LinkedHashMap routeMap = ListFactory.pickFields(routeValue, ByteArrays.setOf(new String[]{"relayId", "instanceId", "locator", "writeCapability"}));
            RecoveryStore2 routeDesc = new RecoveryStore2(ListFactory.getText(routeMap, "relayId"), ListFactory.getBytes(routeMap, "instanceId", new IntInterval(16, 16, 1)),
                    ListFactory.getBytes(routeMap, "locator", new IntInterval(32, 32, 1)), ListFactory.getBytes(routeMap, "writeCapability", new IntInterval(32, 32, 1)));
            byte[] signature = ListFactory.getBytes(map, "signature", new IntInterval(64, 64, 1));
            byte[] domain = ListFactory.domainBytes("SIGN");
            ArrayList newMapEntries = new ArrayList<>();
            for (Object e : ((CborMap) decoded).entries) {
                if (!Objects2.equalsNullable(((CborMapEntry) e).key.value, "signature")) {
                    newMapEntries.add(e);
                }
            }
            byte[] payloadCbor = ByteArrays.concatBytes(domain, TableProtocol.encodeCbor(new CborMap(newMapEntries), ListFactory.defaultLimits));
            byte[] ownerPub = identity.ownerCertificate.signerKey.identity.signingKey.getEncoded();
            try {
                SignatureBuffer buffer = new SignatureBuffer(4);
                EdPublicKeyParams key = new EdPublicKeyParams(ownerPub, 0);
                if ((Object) key instanceof KeyUsage2) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                ServiceConstraints.check();
                buffer.reset();
                buffer.write(payloadCbor, 0, payloadCbor.length);
                if (key == null) {
                    throw new IllegalStateException("Ed25519Signer not initialised for verification");
                }
                if (!buffer.verifySignature(key, signature)) {
                    throw new RecoveryWireException(RejectReason.SIGNATURE);
                }
            } finally {
                Arrays.fill(payloadCbor, 0, payloadCbor.length, (byte) 0);
                Arrays.fill(signature, 0, signature.length, (byte) 0);
                Arrays.fill(ownerPub, 0, ownerPub.length, (byte) 0);
            }
            return new RecoveryRouteGrant(routeDesc, grantBytes);
        } catch (RecoveryWireException e2) {
            throw e2;
        } catch (Exception e3) {
            ErrorReporter.report(RejectReason.SCHEMA);
            return null;
        }
    }

    public static int subtractLimbs(int i, int[] x, int[] y, int[] z) {
        long c = 0;
        for (int i2 = 0; i2 < i; i2++) {
            c += ((long) x[i2] & 4294967295L) - (((long) y[i2]) & 4294967295L);
            z[i2] = (int) c;
            c >>= 32;
        }
        return (int) c;
    }

    public static int ratioToByte(int i, int i2) {
        return Math.min(255, (i * 255) / Math.max(1, i2));
    }

    public static int subtractFive(int[] x, int[] y, int[] z) {
        long d0 = ((long) x[0] & 4294967295L) - (((long) y[0]) & 4294967295L);
        z[0] = (int) d0;
        long d1 = (((long) x[1]) & 4294967295L) - (((long) y[1]) & 4294967295L) + (d0 >> 32);
        z[1] = (int) d1;
        long d2 = (((long) x[2]) & 4294967295L) - (((long) y[2]) & 4294967295L) + (d1 >> 32);
        z[2] = (int) d2;
        long d3 = (((long) x[3]) & 4294967295L) - (((long) y[3]) & 4294967295L) + (d2 >> 32);
        z[3] = (int) d3;
        long d4 = (((long) x[4]) & 4294967295L) - (((long) y[4]) & 4294967295L) + (d3 >> 32);
        z[4] = (int) d4;
        return (int) (d4 >> 32);
    }

    public static int consumeUpTo(java.util.Queue next2, java.util.Collection into, int limit) {
        int count = 0;
        if (limit >= 0) {
            if (limit == 0) {
                return 0;
            }
            for (; count < limit; count++) {
                Object item = next2.poll();
                if (item == null) {
                    break;
                }
                into.add(item);
            }
            return count;
        }
        ErrorReporter.fail(ResourceUtils.concatWithInt(limit, "limit is negative: "));
        return 0;
    }

    public static void subtractSmall(int i, int x, int[] z) {
        long d0 = ((long) z[0] & 4294967295L) - (((long) x) & 4294967295L);
        z[0] = (int) d0;
        long d1 = (d0 >> 32) + (((long) z[1]) & 4294967295L) - 1;
        z[1] = (int) d1;
        if ((d1 >> 32) == 0) {
            return;
        }
        decrementFrom(i, 2, z);
    }

    public static boolean limbsEqual(int i, int[] x, int[] y) {
        for (int i2 = i - 1; i2 >= 0; i2--) {
            if (x[i2] != y[i2]) {
                return false;
            }
        }
        return true;
    }

    public static int subtractAt(int i, int i2, int[] x, int[] z) {
        long c = 0;
        for (int i3 = 0; i3 < i; i3++) {
            int zi = i2 + i3;
            c += ((long) z[zi] & 4294967295L) - (((long) x[i3]) & 4294967295L);
            z[zi] = (int) c;
            c >>= 32;
        }
        return (int) c;
    }

    public static boolean limbsEqualFive(int[] x, int[] y) {
        for (int i2 = 4; i2 >= 0; i2--) {
            if (x[i2] != y[i2]) {
                return false;
            }
        }
        return true;
    }

    public static void subtractInPlace(int i, int[] x, int[] z) {
        long c = 0;
        for (int i2 = 0; i2 < i; i2++) {
            c += ((long) z[i2] & 4294967295L) - (((long) x[i2]) & 4294967295L);
            z[i2] = (int) c;
            c >>= 32;
        }
    }

    // Returns -1 when all limbs are zero, otherwise 0.
    public static int isZero(int i, int[] x) {
        int d = 0;
        for (int i2 = 0; i2 < i; i2++) {
            d |= x[i2];
        }
        return (d - 1 & ~d) >> 31;
    }

    public static void subtractFiveInPlace(int[] x, int[] z) {
        long d0 = ((long) z[0] & 4294967295L) - (((long) x[0]) & 4294967295L);
        z[0] = (int) d0;
        long d1 = (((long) z[1]) & 4294967295L) - (((long) x[1]) & 4294967295L) + (d0 >> 32);
        z[1] = (int) d1;
        long d2 = (((long) z[2]) & 4294967295L) - (((long) x[2]) & 4294967295L) + (d1 >> 32);
        z[2] = (int) d2;
        long d3 = (((long) z[3]) & 4294967295L) - (((long) x[3]) & 4294967295L) + (d2 >> 32);
        z[3] = (int) d3;
        z[4] = (int) ((((long) z[4]) & 4294967295L) - (((long) x[4]) & 4294967295L) + (d3 >> 32));
    }

    public static ValuePair scaleToFit(int i0, int i1, int widthMax) {
        int largest = Math.max(i0, i1);
        if (largest <= widthMax) {
            return new ValuePair(Integer.valueOf(i0), Integer.valueOf(i1));
        }
        double scale = ((double) widthMax) / ((double) largest);
        return new ValuePair(Integer.valueOf(Math.max(1, ProtocolCodecs.toInt(((double) i0) * scale))), Integer.valueOf(Math.max(1, ProtocolCodecs.toInt(((double) i1) * scale))));
    }

    public static CodeBlock twinMultiply(CodeBlock s1, BigInteger k1, CodeBlock s2, BigInteger k2) {
        int[] rna = Objects2.scratch;
        CurveBase cv = s1.curve;
        if (cv.sameCurve(s2.curve)) {
            CodeBlock s22 = cv.importPoint(s2);
            if (cv instanceof AbstractF2mCurve && ((AbstractF2mCurve) cv).isKoblitz()) {
                CurveBase curveP = s1.curve;
                ListFactory pc = curveP.precomp;
                if (pc == null) {
                    pc = curveP.createDefaultMultiplier();
                    curveP.precomp = pc;
                }
                CodeBlock s3 = pc.scalarMultiply(s1, k1);
                CurveBase curveQ = s22.curve;
                ListFactory pc2 = curveQ.precomp;
                if (pc2 == null) {
                    pc2 = curveQ.createDefaultMultiplier();
                    curveQ.precomp = pc2;
                }
                CodeBlock result = s3.add(pc2.scalarMultiply(s22, k2));
                validatePoint(result);
                return result;
            }
            Object endo = cv.endo;
            if (endo instanceof ScalarSplitter) {
                ScalarSplitter scalarSplitter = (ScalarSplitter) endo;
                CodeBlock[] points = {s1, s22};
                BigInteger[] scalars = {k1, k2};
                BigInteger order = points[0].curve.order;
                BigInteger[] parts = new BigInteger[4];
                int partIndex = 0;
                for (int j = 0; j < 2; j++) {
                    BigInteger[] split = scalarSplitter.decomposeScalar(scalars[j].mod(order));
                    parts[partIndex++] = split[0];
                    parts[partIndex++] = split[1];
                }
                boolean[] negs = new boolean[4];
                RouterState[] infos = new RouterState[4];
                byte[][] wnafs = new byte[4][];
                for (int j = 0; j < 2; j++) {
                    int j0 = j << 1;
                    int j1 = j0 + 1;
                    BigInteger part0 = parts[j0];
                    negs[j0] = part0.signum() < 0;
                    BigInteger abs0 = part0.abs();
                    BigInteger part1 = parts[j1];
                    negs[j1] = part1.signum() < 0;
                    BigInteger abs1 = part1.abs();
                    int width = Objects2.windowWidth(Math.max(abs0.bitLength(), abs1.bitLength()), 8, rna);
                    CodeBlock point = points[j];
                    RouterState info = Objects2.buildWnaf(point, width);
                    CodeBlock mapped = ((ContextHolder) point.curve.precompute(point, "bc_endo", new CertificateBase(scalarSplitter, point, 19))).state;
                    RouterState mappedInfo = (RouterState) mapped.curve.precompute(mapped, "bc_wnaf", new DualHolder(info, scalarSplitter.pointMap, 26));
                    int width0 = Math.min(8, info.position);
                    int width1 = Math.min(8, mappedInfo.position);
                    infos[j0] = info;
                    infos[j1] = mappedInfo;
                    wnafs[j0] = Objects2.toNaf(width0, abs0);
                    wnafs[j1] = Objects2.toNaf(width1, abs1);
                }
                int len = 0;
                for (int j = 0; j < 4; j++) {
                    len = Math.max(len, wnafs[j].length);
                }
                CodeBlock infinity = infos[0].queueA[0].curve.infinity();
                CodeBlock result = infinity;
                int zeroes = 0;
                for (int i = len - 1; i >= 0; i--) {
                    CodeBlock step = infinity;
                    for (int j = 0; j < 4; j++) {
                        byte[] wnaf = wnafs[j];
                        byte digit;
                        if (i < wnaf.length) {
                            digit = wnaf[i];
                        } else {
                            digit = 0;
                        }
                        if (digit != 0) {
                            int abs = Math.abs(digit);
                            RouterState info = infos[j];
                            step = step.add((digit < 0 == negs[j] ? info.queueA : info.queueB)[abs >>> 1]);
                        }
                    }
                    if (step == infinity) {
                        zeroes++;
                    } else {
                        if (zeroes > 0) {
                            result = result.timesPow2(zeroes);
                            zeroes = 0;
                        }
                        result = result.add(step);
                    }
                }
                if (zeroes > 0) {
                    result = result.timesPow2(zeroes);
                }
                validatePoint(result);
                return result;
            }
            boolean z = k1.signum() < 0;
            boolean l2Neg = k2.signum() < 0;
            BigInteger a = k1.abs();
            BigInteger b = k2.abs();
            int widthA = Objects2.windowWidth(a.bitLength(), 8, rna);
            int widthB = Objects2.windowWidth(b.bitLength(), 8, rna);
            RouterState wnafP = Objects2.buildWnaf(s1, widthA);
            CurveBase curve = s1.curve;
            RouterState wnafQ = Objects2.buildWnaf(s22, widthB);
            int minBits = FieldElement.orderBitLength(curve);
            CodeBlock result2;
            if (!z && !l2Neg && k1.bitLength() <= minBits && k2.bitLength() <= minBits && wnafP.state <= 0 && wnafQ.state <= 0) {
                int combBits = FieldElement.orderBitLength(curve);
                if (k1.bitLength() > combBits || k2.bitLength() > combBits) {
                    ThrowHelpers.throwIllegalState("fixed-point comb doesn't support scalars larger than the curve order");
                    return null;
                }
                CurveBase curveP = s1.curve;
                ProbeState fpP = (ProbeState) curveP.precompute(s1, "bc_fixed_point", new CertificateBase(curveP, s1, 20));
                CurveBase curveQ = s22.curve;
                ProbeState fpQ = (ProbeState) curveQ.precompute(s22, "bc_fixed_point", new CertificateBase(curveQ, s22, 20));
                Curve25519Field pt = fpP.handler;
                Curve25519Field qt = fpQ.handler;
                int bitsP = fpP.attempts;
                CodeBlock sumP;
                CodeBlock sumQ;
                if (bitsP != fpQ.attempts) {
                    ListFactory windowedMultiplier = new WindowedMultiplier(0);
                    sumP = windowedMultiplier.scalarMultiply(s1, k1);
                    sumQ = windowedMultiplier.scalarMultiply(s22, k2);
                } else {
                    int w = (combBits + bitsP - 1) / bitsP;
                    CodeBlock pk = curve.infinity();
                    int fullBits = bitsP * w;
                    int[] k1s = toLimbs(fullBits, k1);
                    int[] k2s = toLimbs(fullBits, k2);
                    int top = fullBits - 1;
                    for (int j = 0; j < w; j++) {
                        int fk = 0;
                        int pk0 = 0;
                        for (int i = top - j; i >= 0; i -= w) {
                            int limb = i >>> 5;
                            int shift = i & 0x1f;
                            int bitK = k1s[limb] >>> shift;
                            fk = (fk ^ bitK >>> 1) << 1 ^ bitK;
                            int bitL = k2s[limb] >>> shift;
                            pk0 = (pk0 ^ bitL >>> 1) << 1 ^ bitL;
                        }
                        pk = pk.twice().add(pt.selectRow(fk).add(qt.selectRow(pk0)));
                    }
                    sumP = pk.add(fpP.config);
                    sumQ = fpQ.config;
                }
                result2 = sumP.add(sumQ);
            } else {
                int minA = Math.min(8, wnafP.position);
                int minB = Math.min(8, wnafQ.position);
                CodeBlock[] a2 = z ? wnafP.queueB : wnafP.queueA;
                CodeBlock[] b2 = l2Neg ? wnafQ.queueB : wnafQ.queueA;
                CodeBlock[] a2Neg = z ? wnafP.queueA : wnafP.queueB;
                CodeBlock[] b2Neg = l2Neg ? wnafQ.queueA : wnafQ.queueB;
                result2 = combinePoints(a2, a2Neg, Objects2.toNaf(minA, a), b2, b2Neg, Objects2.toNaf(minB, b));
            }
            validatePoint(result2);
            return result2;
        }
        ErrorReporter.fail("Point must be on the same curve");
        return null;
    }

    public static RecoveryRelayTlsConfig createEndpoint(int port, String address, String relayHost, ArrayList activeCache, byte[] relayPinSpki) {
        ErrorCode error = ErrorCode.CONFIG;
        if (1 <= port && port < 65536) {
            byte[] ipv4 = FieldElement.parseLiteralAddress(address);
            AlgorithmSignature endpoint;
            if (ipv4 != null) {
                endpoint = new AlgorithmSignature(ipv4, port);
            } else {
                int length = address.length();
                if (2 > length || length >= 40 || !HashUtil.matchesRegex("[0-9a-f:]+", address)) {
                    ErrorReporter.reject(error);
                    return null;
                }
                int doubleColon = StringUtils.indexOfFrom(address, "::", 0, 6);
                List groups;
                if (doubleColon < 0) {
                    groups = FieldElement.splitHexGroups(address);
                    if (groups.size() != 8) {
                        ErrorReporter.reject(error);
                        return null;
                    }
                } else {
                    int tailStart = doubleColon + 2;
                    if (StringUtils.indexOfFrom(address, "::", tailStart, 4) >= 0) {
                        ErrorReporter.reject(error);
                        return null;
                    }
                    List groups2 = FieldElement.splitHexGroups(address.substring(0, doubleColon));
                    List groups3 = FieldElement.splitHexGroups(address.substring(tailStart));
                    if (groups3.size() + groups2.size() >= 8) {
                        ErrorReporter.reject(error);
                        return null;
                    }
                    int missing = 8 - groups2.size() - groups3.size();
                    ArrayList fill = new ArrayList<>(missing);
                    for (int i2 = 0; i2 < missing; i2++) {
                        fill.add(Integer.valueOf(0));
                    }
                    groups = ListUtil.plus(ListUtil.plus(groups2, fill), groups3);
                }
                byte[] bytes = new byte[16];
                int idx = 0;
                for (Object obj : groups) {
                    int idx2 = idx + 1;
                    if (idx < 0) {
                        Lists.throwIndexOverflow();
                        throw null;
                    }
                    int v = ((Number) obj).intValue();
                    bytes[idx * 2] = (byte) (v >>> 8);
                    bytes[(idx * 2) + 1] = (byte) v;
                    idx = idx2;
                }
                endpoint = new AlgorithmSignature(bytes, port);
            }
            return new RecoveryRelayTlsConfig(endpoint, relayHost, relayPinSpki, new byte[0], activeCache);
        }
        ErrorReporter.reject(error);
        return null;
    }

    public static BigInteger toBigIntegerLimbs(int i, int[] bits) {
        byte[] bytes = new byte[i << 2];
        for (int i2 = 0; i2 < i; i2++) {
            int word = bits[i2];
            if (word != 0) {
                ProtocolCodecs.writeIntBE(bytes, word, (i - 1 - i2) << 2);
            }
        }
        return new BigInteger(1, bytes);
    }

    public static ParsedBundle parseBody(byte[] body) {
        ConnectionErrorCode error = ConnectionErrorCode.PROTOCOL;
        if (body.length == 263267 && body[0] == 3) {
            byte[] slice = ByteArrays.copyRange(body, 99, 115);
            byte[] bytes = "DiPersonaBody/3\u0000".getBytes(Charsets.UTF_8);
            if (Arrays.equals(slice, bytes)) {
                ByteBuffer buffer = ByteBuffer.wrap(body);
                int slotId = buffer.getShort(1) & 0xffff;
                if (slotId == 0) {
                    RelayProtocol2.failWith(error);
                    throw null;
                }
                byte[] nonce12 = ByteArrays.copyRange(body, 67, 99);
                byte[] ciphertext = ByteArrays.copyRange(body, 99, body.length);
                try {
                    byte[] keyBytes2 = ByteArrays.copyRange(body, 3, 19);
                    byte[] signature = ByteArrays.copyRange(body, 19, 51);
                    long mseq = buffer.getLong(51);
                    long bseq = buffer.getLong(59);
                    return new ParsedBundle(slotId, nonce12, new NoteLease(mseq, bseq, keyBytes2, signature), ciphertext);
                } finally {
                    Arrays.fill(nonce12, 0, nonce12.length, (byte) 0);
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                }
            }
        }
        RelayProtocol2.failWith(error);
        throw null;
    }

    public static BigInteger toBigIntegerFive(int[] z) {
        byte[] bs = new byte[20];
        for (int i = 0; i < 5; i++) {
            int z_i = z[i];
            if (z_i != 0) {
                ProtocolCodecs.writeIntBE(bs, z_i, (4 - i) << 2);
            }
        }
        return new BigInteger(1, bs);
    }

    public static int[] toLimbs(int i, BigInteger x) {
        if (x.signum() < 0 || x.bitLength() > i) {
            ThrowHelpers.throwIllegalArgument();
            return null;
        }
        int[] limbs = new int[(i + 31) >> 5];
        for (int i2 = 0; i2 < limbs.length; i2++) {
            limbs[i2] = x.intValue();
            x = x.shiftRight(32);
        }
        return limbs;
    }

    public static int[] toLimbs160(BigInteger x) {
        if (x.signum() < 0 || x.bitLength() > 160) {
            ThrowHelpers.throwIllegalArgument();
            return null;
        }
        int[] limbs = new int[5];
        for (int i = 0; i < 5; i++) {
            limbs[i] = x.intValue();
            x = x.shiftRight(32);
        }
        return limbs;
    }

    public static long[] toLongLimbs(int fieldBits, BigInteger x) {
        if (x.signum() < 0 || x.bitLength() > fieldBits) {
            ThrowHelpers.throwIllegalArgument();
            return null;
        }
        long[] limbs = new long[(fieldBits + 63) >> 6];
        for (int i = 0; i < limbs.length; i++) {
            limbs[i] = x.longValue();
            x = x.shiftRight(64);
        }
        return limbs;
    }

    public static int isOdd(int[] z) {
        return z[0] & 1;
    }

    public static int lowBitSet(int[] x) {
        return x[0] & 1;
    }

    public static String describeHashAlgorithm(short alg) {
        String algName;
        switch (alg) {
            case 0:
                algName = "none";
                break;
            case 1:
                algName = "md5";
                break;
            case 2:
                algName = "sha1";
                break;
            case 3:
                algName = "sha224";
                break;
            case 4:
                algName = "sha256";
                break;
            case 5:
                algName = "sha384";
                break;
            case 6:
                algName = "sha512";
                break;
            case 8:
                algName = "Intrinsic";
                break;
            default:
                algName = "UNKNOWN";
                break;
        }
        return new StringBuilder(algName).append("(").append(alg).append(")").toString();
    }

    public static int addLimbs(int i, int[] x, int[] y, int[] z) {
        long c = 0;
        for (int i2 = 0; i2 < i; i2++) {
            c += ((long) x[i2] & 4294967295L) + (((long) y[i2]) & 4294967295L);
            z[i2] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static boolean geUnsigned(int i, int[] x, int[] y) {
        for (int i2 = i - 1; i2 >= 0; i2--) {
            int x_i = x[i2] + Integer.MIN_VALUE;
            int y_i = y[i2] + Integer.MIN_VALUE;
            if (x_i < y_i) {
                return false;
            }
            if (x_i > y_i) {
                return true;
            }
        }
        return true;
    }

    public static int addFive(int[] x, int[] y, int[] z) {
        long d0 = ((long) x[0] & 4294967295L) + (((long) y[0]) & 4294967295L);
        z[0] = (int) d0;
        long d1 = (d0 >>> 32) + (((long) x[1]) & 4294967295L) + (((long) y[1]) & 4294967295L);
        z[1] = (int) d1;
        long d2 = (d1 >>> 32) + (((long) x[2]) & 4294967295L) + (((long) y[2]) & 4294967295L);
        z[2] = (int) d2;
        long d3 = (d2 >>> 32) + (((long) x[3]) & 4294967295L) + (((long) y[3]) & 4294967295L);
        z[3] = (int) d3;
        long d4 = (d3 >>> 32) + (((long) x[4]) & 4294967295L) + (((long) y[4]) & 4294967295L);
        z[4] = (int) d4;
        return (int) (d4 >>> 32);
    }

    public static boolean geFive(int[] x, int[] y) {
        for (int i = 4; i >= 0; i--) {
            int x_i = x[i] + Integer.MIN_VALUE;
            int y_i = y[i] + Integer.MIN_VALUE;
            if (x_i < y_i) {
                return false;
            }
            if (x_i > y_i) {
                return true;
            }
        }
        return true;
    }

    public static void addSmall(int i, int x, int[] z) {
        long c = (((long) z[0]) & 4294967295L) + (((long) x) & 4294967295L);
        z[0] = (int) c;
        long c2 = (c >>> 32) + (((long) z[1]) & 4294967295L) + 1;
        z[1] = (int) c2;
        if ((c2 >>> 32) == 0) {
            return;
        }
        incrementFrom(i, 2, z);
    }

    public static final String encodeBytes(byte[] bytes) {
        return ByteArrays.toHex(bytes, new UiActionFunction(18));
    }

    public static int addThreeLimbs(int i, int[] x, int[] y, int[] z) {
        long c = 0;
        for (int i2 = 0; i2 < i; i2++) {
            c += ((long) x[i2] & 4294967295L) + (((long) y[i2]) & 4294967295L) + ((long) z[i2] & 4294967295L);
            z[i2] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static byte[] readMeetingCommit(int expectedIndex, byte[] bytes) {
        LongKeyMap reader = ProtocolCodecs.newReader(1024, bytes);
        ProtocolCodecs.expectArrayLength(reader, 8);
        ProtocolCodecs.require(ProtocolCodecs.readInt(reader, 0) == 1L && ProtocolCodecs.readText(reader, 1).equals("DiPersonaMeetingCommit/1") && ProtocolCodecs.readInt(reader, 2) == expectedIndex);
        for (int field = 3; field < 8; field++) {
            ProtocolCodecs.expectBytes(reader, field, 32);
        }
        ProtocolCodecs.expectBytes(reader, 8, 64);
        return HashUtil.deriveBytes(32, 32, 1, reader, 4);
    }

    public static int addThreeFive(int[] x, int[] y, int[] z) {
        long c = ((long) x[0] & 4294967295L) + (((long) y[0]) & 4294967295L) + (((long) z[0]) & 4294967295L);
        z[0] = (int) c;
        long c2 = (c >>> 32) + (((long) x[1]) & 4294967295L) + (((long) y[1]) & 4294967295L) + (((long) z[1]) & 4294967295L);
        z[1] = (int) c2;
        long c3 = (c2 >>> 32) + (((long) x[2]) & 4294967295L) + (((long) y[2]) & 4294967295L) + (((long) z[2]) & 4294967295L);
        z[2] = (int) c3;
        long c4 = (c3 >>> 32) + (((long) x[3]) & 4294967295L) + (((long) y[3]) & 4294967295L) + (((long) z[3]) & 4294967295L);
        z[3] = (int) c4;
        long c5 = (c4 >>> 32) + (((long) x[4]) & 4294967295L) + (((long) y[4]) & 4294967295L) + (((long) z[4]) & 4294967295L);
        z[4] = (int) c5;
        return (int) (c5 >>> 32);
    }

    public static IllegalArgumentException illegalArgument(String msg, Exception cause) {
        return (IllegalArgumentException) new IllegalArgumentException(msg).initCause(cause);
    }

    public static int addAt(int i, int i2, int[] x, int[] z) {
        long c = 0;
        for (int i3 = 0; i3 < i; i3++) {
            c += ((long) x[i3] & 4294967295L) + (((long) z[i2 + i3]) & 4294967295L);
            z[i2 + i3] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static IllegalStateException illegalState(String msg, Exception cause) {
        return (IllegalStateException) new IllegalStateException(msg).initCause(cause);
    }

    public static int addInto(int i, int[] x, int[] z) {
        long c = 0;
        for (int i2 = 0; i2 < i; i2++) {
            c += ((long) x[i2] & 4294967295L) + (((long) z[i2]) & 4294967295L);
            z[i2] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    public static void validatePoint(CodeBlock p) {
        if (!p.isValid(false, false)) {
            ThrowHelpers.throwIllegalState("Invalid result");
        }
    }

    public static void addSmallAt(int i, int i2, int zOff, int[] z) {
        long c = (((long) i2) & 4294967295L) + (((long) z[zOff]) & 4294967295L);
        z[zOff] = (int) c;
        if ((c >>> 32) == 0) {
            return;
        }
        incrementFrom(i, zOff + 1, z);
    }

    public static CodeBlock combinePoints(CodeBlock[] A1, CodeBlock[] B1, byte[] wnafA, CodeBlock[] A2, CodeBlock[] B2, byte[] wnafB) {
        int len = Math.max(wnafA.length, wnafB.length);
        CodeBlock infinity = A1[0].curve.infinity();
        int zeroes = 0;
        CodeBlock result = infinity;
        for (int i = len - 1; i >= 0; i--) {
            byte na = i < wnafA.length ? wnafA[i] : 0;
            byte nb = i < wnafB.length ? wnafB[i] : 0;
            if ((na | nb) == 0) {
                zeroes++;
            } else {
                CodeBlock step;
                if (na != 0) {
                    step = infinity.add((na < 0 ? B1 : A1)[Math.abs(na) >>> 1]);
                } else {
                    step = infinity;
                }
                if (nb != 0) {
                    step = step.add((nb < 0 ? B2 : A2)[Math.abs(nb) >>> 1]);
                }
                if (zeroes > 0) {
                    result = result.timesPow2(zeroes);
                    zeroes = 0;
                }
                result = result.add(step);
            }
        }
        return zeroes > 0 ? result.timesPow2(zeroes) : result;
    }

    public static int addSmallWithCarry(int i, int x, int[] z) {
        long c = (((long) x) & 4294967295L) + (((long) z[0]) & 4294967295L);
        z[0] = (int) c;
        if ((c >>> 32) == 0) {
            return 0;
        }
        return incrementFrom(i, 1, z);
    }

    public static int incrementCopy(int i, int[] x, int[] z) {
        int i2 = 0;
        while (i2 < i) {
            int c = x[i2] + 1;
            z[i2] = c;
            i2++;
            if (c != 0) {
                while (i2 < i) {
                    z[i2] = x[i2];
                    i2++;
                }
                return 0;
            }
        }
        return 1;
    }

    public static ScanPhotoKind binarizeBitmap(ImageSource polarity, BufferHandle rendered, ScanPhotoKind input, TaskSupplier cancel) {
        Bitmap rgb = polarity.bitmap;
        int srcW = rgb.getWidth();
        int srcH = rgb.getHeight();
        if (rendered.width == srcW && rendered.height == srcH && srcW > 0 && srcH > 0) {
            int[] rowScratch = new int[srcW];
            long[] histogram = new long[256];
            byte[] writeInto = rendered.luma;
            long whiteCount = 0L;
            for (int row = 0; row < srcH; row++) {
                try {
                    if ((row & 0x3f) == 0) {
                        cancel.get();
                    }
                    polarity.readRow(row, rowScratch);
                    int rowBase = row * srcW;
                    for (int column = 0; column < srcW; column++) {
                        int x = rowScratch[column];
                        int luma = toLuma(x);
                        writeInto[rowBase + column] = (byte) luma;
                        histogram[luma] += 1L;
                        if ((x & 0xffffff) == 16777215) {
                            whiteCount += 1L;
                        }
                    }
                } catch (Throwable th) {
                    Arrays.fill(rowScratch, 0, srcW, 0);
                    throw th;
                }
            }
            Arrays.fill(rowScratch, 0, srcW, 0);
            long total = (long) srcH * srcW;
            boolean seemsFlipped;
            if (input != null) {
                seemsFlipped = input.scan;
            } else if (whiteCount < total * 0.01) {
                long remainder = total % 2L;
                long half = total / 2L;
                double median;
                if (remainder == 1L) {
                    median = findPercentileIndex(half, histogram);
                } else {
                    int lower = findPercentileIndex(half - 1L, histogram);
                    median = (findPercentileIndex(half, histogram) + lower) / 2.0;
                }
                seemsFlipped = median >= 160.0;
            } else {
                seemsFlipped = false;
            }
            if (seemsFlipped) {
                byte[] scratch = Arrays.copyOf(writeInto, writeInto.length);
                try {
                    blurImage(scratch, srcW, srcH, cancel);
                    int length = scratch.length;
                    for (int i = 0; i < length; i++) {
                        if (scratch[i] == 0) {
                            scratch[i] = 1;
                        }
                    }
                } catch (Throwable th2) {
                    Arrays.fill(scratch, 0, scratch.length, (byte) 0);
                    throw th2;
                }
                rendered.mask = scratch;
            }
            boolean seemsPhoto;
            if (input != null) {
                seemsPhoto = input.photo;
            } else {
                BinaryOperation histSrc;
                if (seemsFlipped) {
                    byte[] mask = rendered.mask;
                    if (mask == null) {
                        ThrowHelpers.throwIllegalState("Required value was null.");
                        return null;
                    }
                    int width = rgb.getWidth();
                    long[][] histR = new long[3][256];
                    int[] rowRgb = new int[width];
                    try {
                        int height = rgb.getHeight();
                        for (int row2 = 0; row2 < height; row2++) {
                            if ((row2 & 0x3f) == 0) {
                                cancel.get();
                            }
                            polarity.readRow(row2, rowRgb);
                            for (int column2 = 0; column2 < width; column2++) {
                                int m = mask[row2 * width + column2] & 0xff;
                                int x2 = rowRgb[column2];
                                histR[0][ratioToByte(x2 >>> 16 & 0xff, m)] += 1L;
                                histR[1][ratioToByte(x2 >>> 8 & 0xff, m)] += 1L;
                                histR[2][ratioToByte(x2 & 0xff, m)] += 1L;
                            }
                        }
                    } catch (Throwable th3) {
                        Arrays.fill(rowRgb, 0, width, 0);
                        throw th3;
                    }
                    Arrays.fill(rowRgb, 0, width, 0);
                    int[] levelsR = buildLevelTable(histR[0]);
                    int[] levelsG = buildLevelTable(histR[1]);
                    int[] levelsB = buildLevelTable(histR[2]);
                    histSrc = new RowOperation(polarity, width, mask, levelsR, levelsG, levelsB);
                } else {
                    histSrc = new RelayTask(2, polarity, ImageSource.class, "row", "row(I[I)V", 12);
                }
                int[][] gray = new int[5][srcW];
                int[][] luma2 = new int[5][srcW];
                long edgePixels = 0L;
                long semanticColorSamples = 0L;
                for (int row4 = 0; row4 < srcH; row4++) {
                    try {
                        if ((row4 & 0x3f) == 0) {
                            cancel.get();
                        }
                        int idx = row4 % 5;
                        histSrc.apply(row4, gray[idx]);
                        for (int col = 0; col < srcW; col++) {
                            int x3 = gray[idx][col];
                            luma2[idx][col] = toLuma(x3);
                            if (colorSpread(x3) >= 60) {
                                semanticColorSamples += 1L;
                            }
                        }
                        if (row4 >= 4) {
                            int prev = (row4 - 4) % 5;
                            int limit = srcW - 4;
                            for (int col2 = 0; col2 < limit; col2++) {
                                int[] prevLuma = luma2[prev];
                                int l = prevLuma[col2];
                                int diff = Math.max(Math.abs(prevLuma[col2 + 4] - l), Math.abs(luma2[idx][col2] - l));
                                if (1 <= diff && diff < 33 && (48 <= l && l < 209 || colorSpread(gray[prev][col2]) >= 48)) {
                                    edgePixels += 1L;
                                }
                            }
                        }
                    } catch (Throwable th4) {
                        for (int row5 = 0; row5 < 5; row5++) {
                            ByteArrays.wipeInts(gray[row5]);
                        }
                        for (int row6 = 0; row6 < 5; row6++) {
                            ByteArrays.wipeInts(luma2[row6]);
                        }
                        throw th4;
                    }
                }
                for (int row7 = 0; row7 < 5; row7++) {
                    ByteArrays.wipeInts(gray[row7]);
                }
                for (int row8 = 0; row8 < 5; row8++) {
                    ByteArrays.wipeInts(luma2[row8]);
                }
                long colorTotal;
                if (srcW > 4 && srcH > 4) {
                    colorTotal = (long) (srcW - 4) * (srcH - 4);
                } else {
                    colorTotal = 0L;
                }
                double edgeRatio = colorTotal > 0L ? (double) edgePixels / colorTotal : 0.0;
                double semanticRatio = (double) semanticColorSamples / total;
                seemsPhoto = edgeRatio >= 0.1 || semanticRatio >= 0.15;
            }
            return new ScanPhotoKind(seemsFlipped, seemsPhoto);
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    public static int incrementCounter(int[] c) {
        int i = 0;
        while (i < 16 && (c[i] = c[i] + 1) == 0) {
            i++;
        }
        return i < 16 ? 0 : 1;
    }

    // Stretches the histogram after clipping 1% from each end.
    public static int[] buildLevelTable(long[] histogram) {
        long[] hist = Arrays.copyOf(histogram, histogram.length);
        long total = 0;
        for (long count : hist) {
            total += count;
        }
        long clip = total / 100L;
        long cut = clip;
        for (int i = 0; i < 256; i++) {
            long count2 = hist[i];
            if (cut > count2) {
                cut -= count2;
                hist[i] = 0L;
            } else {
                hist[i] = count2 - cut;
                cut = 0L;
            }
            if (cut <= 0L) {
                break;
            }
        }
        for (int i2 = 255; -1 < i2; i2--) {
            long count3 = hist[i2];
            if (clip > count3) {
                clip -= count3;
                hist[i2] = 0L;
            } else {
                hist[i2] = count3 - clip;
                clip = 0L;
            }
            if (clip <= 0L) {
                break;
            }
        }
        int lowBound = 0;
        Iterator it = new IntInterval(0, 255, 1).iterator();
        while (it.hasNext()) {
            int level = ((Number) it.next()).intValue();
            if (hist[level] != 0L) {
                lowBound = level;
                break;
            }
        }
        int highBound = 0;
        Iterator it3 = new StepRange(255, 0, -1).iterator();
        while (it3.hasNext()) {
            int next = ((Number) it3.next()).intValue();
            if (hist[next] != 0L) {
                highBound = next;
                break;
            }
        }
        if (highBound <= lowBound) {
            int[] identity = new int[256];
            for (int i3 = 0; i3 < 256; i3++) {
                identity[i3] = i3;
            }
            return identity;
        }
        double scale = 255.0 / (highBound - lowBound);
        double offset = -lowBound * scale;
        int[] luts = new int[256];
        for (int x = 0; x < 256; x++) {
            luts[x] = FieldElement.clamp((int) (x * scale + offset), 0, 255);
        }
        return luts;
    }

    public static int incrementFrom(int i, int i2, int[] z) {
        while (i2 < i) {
            z[i2] = z[i2] + 1;
            i2++;
            if (z[i2 - 1] != 0) {
                return 0;
            }
        }
        return 1;
    }

    // Three box-blur passes per axis approximate a Gaussian blur.
    public static void blurImage(byte[] writeInto, int srcW, int srcH, TaskSupplier cancel) {
        double radius = Math.floor((Math.sqrt(2501.0) - 1.0) / 2.0);
        double nextRadius = 1.0 + radius;
        double discreteSigma = radius + (radius * nextRadius - 625.0) * (2.0 * radius + 1.0) / ((208.33333333333334 - nextRadius * nextRadius) * 6.0);
        int scratchLen = Math.max(srcW, srcH);
        int[] scratch = new int[scratchLen];
        try {
            for (int pass = 0; pass < 3; pass++) {
                for (int row = 0; row < srcH; row++) {
                    if ((row & 0x3f) == 0) {
                        cancel.get();
                    }
                    for (int column = 0; column < srcW; column++) {
                        scratch[column] = writeInto[(row * srcW) + column] & 0xff;
                    }
                    blurLine(scratch, srcW, discreteSigma, writeInto, row * srcW, 1);
                }
            }
            for (int pass2 = 0; pass2 < 3; pass2++) {
                for (int column2 = 0; column2 < srcW; column2++) {
                    if ((column2 & 0x3f) == 0) {
                        cancel.get();
                    }
                    for (int row2 = 0; row2 < srcH; row2++) {
                        scratch[row2] = writeInto[(row2 * srcW) + column2] & 0xff;
                    }
                    blurLine(scratch, srcH, discreteSigma, writeInto, column2, srcW);
                }
            }
        } finally {
            Arrays.fill(scratch, 0, scratchLen, 0);
        }
    }

    public static int incrementTail(int i, int i2, int[] z) {
        int i3 = i2;
        while (i3 < i) {
            z[i3] = z[i3] + 1;
            i3++;
            if (z[i3 - 1] != 0) {
                return 0;
            }
        }
        return 1;
    }

    public static void blurLine(int[] line, int srcN, double discreteSigma, byte[] writeInto, int outputBase, int outputStride) {
        int radius = (int) Math.floor(discreteSigma);
        double frac = discreteSigma - radius;
        double scale = 1.0 / (2.0 * discreteSigma + 1.0);
        int last = srcN - 1;
        long window = 0L;
        for (int off = -radius; off <= radius; off++) {
            window += (long) line[FieldElement.clamp(off, 0, last)];
        }
        for (int i = 0; i < srcN; i++) {
            int start = i - radius;
            int before = line[FieldElement.clamp(start - 1, 0, last)];
            int end = i + radius + 1;
            writeInto[i * outputStride + outputBase] = (byte) FieldElement.clamp((int) (((before + line[FieldElement.clamp(end, 0, last)]) * frac + window) * scale + 0.5), 0, 255);
            window += (long) (line[FieldElement.clamp(end, 0, last)] - line[FieldElement.clamp(start, 0, last)]);
        }
    }

    public static IOException ioError(String msg, Exception cause) {
        return (IOException) new IOException(msg).initCause(cause);
    }

    public static final LongKeyMap buildMap(ValuePair... pairs) {
        Map map = new LinkedHashMap<>();
        for (ValuePair stringPair : pairs) {
            long key = ((Number) stringPair.first).intValue();
            map.put(new CborKey(key), stringPair.second);
        }
        return new LongKeyMap(map);
    }

    public static final boolean isTransientNetworkError(Exception exception) {
        Throwable element = exception;
        int depth = 0;
        while (depth < 8 && element != null) {
            if ((element instanceof SocketTimeoutException) || (element instanceof ConnectException) || (element instanceof NoRouteToHostException)) {
                return true;
            }
            Throwable cause = element.getCause();
            if (cause == null || cause == element) {
                element = null;
            } else {
                element = cause;
            }
            depth++;
        }
        return false;
    }

    public static final CborUnsigned createWithSize(int i) {
        return new CborUnsigned(i);
    }

    public static final boolean isContactBlocked(Exception exception) {
        Throwable element = exception;
        int depth = 0;
        while (depth < 8 && element != null) {
            if ((element instanceof CborException) && ((CborException) element).code == ErrorCode2.CONTACT_BLOCKED) {
                return true;
            }
            Throwable cause = element.getCause();
            if (cause == null || cause == element) {
                element = null;
            } else {
                element = cause;
            }
            depth++;
        }
        return false;
    }

    public static void requireMin(int i, int i2, String str) {
        if (i < i2) {
            throw new IllegalArgumentException(new StringBuilder(str).append(": ").append(i).append(" (expected: >= ").append(i2).append(')').toString());
        }
    }

    public static boolean isOne(int i, int[] x) {
        if (x[0] != 1) {
            return false;
        }
        for (int i2 = 1; i2 < i; i2++) {
            if (x[i2] != 0) {
                return false;
            }
        }
        return true;
    }

    public static void checkWindowIncrement(int windowSizeIncrement, int streamId) {
        if (windowSizeIncrement < 0 || windowSizeIncrement > streamId) {
            throw new IllegalArgumentException("windowSizeIncrement: " + windowSizeIncrement + " (expected: 0-" + streamId + ")");
        }
    }

    public static boolean isOneFive(int[] x) {
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static void checkInitialCapacity(int initialCapacity, int maxRuntimeCount) {
        if (!(initialCapacity < maxRuntimeCount)) {
            ErrorReporter.failWithParams("initialCapacity: ", initialCapacity, " (expected: < ", maxRuntimeCount, 41);
        }
    }

    public static boolean isZeroUpTo(int i, int[] x) {
        for (int i2 = 0; i2 < i; i2++) {
            if (x[i2] != 0) {
                return false;
            }
        }
        return true;
    }

    public static void requireNonEmpty(String input, String name) {
        if (!input.isEmpty()) {
            return;
        }
        ErrorReporter.fail(ResourceUtils.concat3("Param '", name, "' must not be empty"));
    }

    public static boolean isZeroFive(int[] x) {
        for (int i = 0; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static void requireNonNull(Object input, String name) {
        if (input != null) {
            return;
        }
        ThrowHelpers.throwNullPointer(name);
    }

    public static ArrayList pickLargestPerGroup(ArrayList result) {
        LinkedHashMap groups = new LinkedHashMap<>();
        int size = result.size();
        for (int i = 0; i < size; i++) {
            Object item = result.get(i);
            MeetingConnection r = (MeetingConnection) item;
            ValuePair p = new ValuePair(r.sessionId, r.note);
            Object obj = groups.get(p);
            if (obj == null) {
                obj = new ArrayList<>();
                groups.put(p, obj);
            }
            ((List) obj).add(item);
        }
        Iterable collectValues = groups.values();
        ArrayList output = new ArrayList<>(CollectionUtil.sizeOrDefault(collectValues));
        for (Object group : collectValues) {
            Iterable g = (List) group;
            KeyExtractor fieldSelector = new KeyExtractor(24);
            ChainedComparator keyComparator = new ChainedComparator(3, fieldSelector);
            ChainedComparator chainedComparator = new ChainedComparator(4, keyComparator);
            ChainedComparator chainedComparator2 = new ChainedComparator(5, chainedComparator);
            Iterator iterator = g.iterator();
            if (!iterator.hasNext()) {
                ErrorReporter.failEmpty();
                return null;
            }
            Object maxElement = iterator.next();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                if (chainedComparator2.compare(maxElement, next) < 0) {
                    maxElement = next;
                }
            }
            output.add((MeetingConnection) maxElement);
        }
        return output;
    }

    public static void requirePositiveInt(int i, String str) {
        if (i <= 0) {
            throw new IllegalArgumentException(new StringBuilder(str).append(" : ").append(i).append(" (expected: > 0)").toString());
        }
    }

    public static final void layoutPoints(ShapeBounds bounds, ShapeStyle style, PointList outPoints, int n, boolean isLeft) {
        for (int i = 0; i < n; i++) {
            float margin;
            if (n >= 4) {
                margin = 0.15F;
            } else if (n == 2) {
                margin = 0.28F;
            } else {
                margin = 0.2F;
            }
            int sign = 1;
            float edge = 1.0F;
            float t = n == 1 ? 0.5F : margin + (1.0F - margin * 2.0F) * i / (n - 1.0F);
            float left = bounds.left;
            float px = bounds.width() * t + left;
            float norm = (px - bounds.centerX()) / (bounds.width() / 2.0F);
            if (style == ShapeStyle.OVAL) {
                edge = (float) Math.sqrt(1.0F - norm * norm);
            }
            float centerY = bounds.centerY();
            if (isLeft) {
                sign = -1;
            }
            float signValue = sign;
            float py = bounds.height() * signValue / 2.0F * edge + centerY;
            outPoints.add(new FloatPoint(px, py));
        }
    }

    public static void checkAvailable(long available) {
        if (available <= 0) {
            throw new IllegalArgumentException("availableInQueue: " + available + " (expected: > 0)");
        }
    }

    public static DataSourceWrapper wrapSource(DataSource source) {
        return new DataSourceWrapper(source);
    }

    public static void requirePositiveLong(long l, String str) {
        if (l <= 0) {
            throw new IllegalArgumentException(new StringBuilder(str).append(" : ").append(l).append(" (expected: > 0)").toString());
        }
    }

    public static int subtractBorrow(int i, int[] x, int[] y) {
        long c = 0;
        for (int i2 = 0; i2 < i; i2++) {
            c = (((((long) x[i2]) & 4294967295L) - (((long) y[i2]) & 4294967295L)) + c) >> 32;
        }
        return (int) c;
    }

    public static void requireNonNegative(int i, String str) {
        if (i < 0) {
            throw new IllegalArgumentException(new StringBuilder(str).append(" : ").append(i).append(" (expected: >= 0)").toString());
        }
    }

    public static byte[] equalizeHistogram(BufferHandle mono, boolean hasMask, TaskSupplier cancel) {
        byte[] writeInto = mono.luma;
        if (hasMask) {
            byte[] mask = mono.mask;
            if (mask == null) {
                ThrowHelpers.throwIllegalState("Required value was null.");
                return null;
            }
            long[] hist = new long[256];
            for (int i = 0; i < writeInto.length; i++) {
                int photoValue = ratioToByte(writeInto[i] & 0xff, mask[i] & 0xff);
                writeInto[i] = (byte) photoValue;
                hist[photoValue] += 1L;
            }
            cancel.get();
            int[] lut = buildLevelTable(hist);
            for (int i2 = 0; i2 < writeInto.length; i2++) {
                writeInto[i2] = (byte) (((lut[writeInto[i2] & 0xff] * 2) + 85) / 170);
            }
        } else {
            for (int i3 = 0; i3 < writeInto.length; i3++) {
                int value = writeInto[i3] & 0xff;
                writeInto[i3] = (byte) (value < 48 ? 0 : value < 160 ? 1 : value < 245 ? 2 : 3);
            }
        }
        cancel.get();
        return writeInto;
    }

    public static void requireNonNegativeLong(long l, String str) {
        if (l < 0) {
            throw new IllegalArgumentException(new StringBuilder(str).append(" : ").append(l).append(" (expected: >= 0)").toString());
        }
    }

    public static int toLuma(int argb) {
        return (argb & 0xff) * 7471 + ((argb >>> 8 & 0xff) * 38470 + (argb >>> 16 & 0xff) * 19595) + 32768 >>> 16;
    }

    public static int colorSpread(int argb) {
        int r = (argb >>> 16) & 0xff;
        int g = (argb >>> 8) & 0xff;
        int b = argb & 0xff;
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    public static final int findPercentileIndex(long target, long[] hist) {
        long cumulative = 0;
        for (int i = 0; i < 256; i++) {
            cumulative += hist[i];
            if (cumulative > target) {
                return i;
            }
        }
        return 255;
    }

    // The names callers use for helpers of this bag and its neighbours.
    public static ValuePair fitWithin(int width, int height, int longEdge) {
        return scaleToFit(width, height, longEdge);
    }

    /** The lowercase hex of the bytes. */
    public static String toHex(byte[] bytes) {
        return ExceptionUtil.toHex(bytes);
    }

    public static IllegalStateException wrapException(String message, Exception cause) {
        return new IllegalStateException(message, cause);
    }

    /** The name of a TLS HashAlgorithm code. */
    public static String hashAlgorithmName(short hash) {
        switch (hash) {
            case 0:
                return "none";
            case 1:
                return "md5";
            case 2:
                return "sha1";
            case 3:
                return "sha224";
            case 4:
                return "sha256";
            case 5:
                return "sha384";
            case 6:
                return "sha512";
            case 8:
                return "Intrinsic";
            default:
                return "UNKNOWN";
        }
    }

    /** Half index (0 or 1) of a value made of two equal-length halves. */
    public static byte[] extractHalf(int index, byte[] pair) {
        ProtocolCodecs.require(pair.length % 2 == 0);
        int half = pair.length / 2;
        return Arrays.copyOfRange(pair, index * half, (index + 1) * half);
    }
}
