/*
 * Holds one recovery inbox's identity context, relay id, consent generation and byte keys,
 * together with the provisioning request they came from. The constructor copies every array, then
 * checks the generation and the key lengths. It also checks that the request's nonce equals the
 * instance id and that each digest recorded in the request matches the stored keys. Any mismatch
 * raises STORAGE. close wipes the copies, and toSummary, withIdentity and serialize read those
 * same arrays, so calling them after close works on wiped data.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class RecoveryInboxRecord implements AutoCloseable {
    public final RecoveryRouteContext identity;
    public final String relayId;
    public final long consentGeneration;
    public final byte[] instanceId;
    public final byte[] locator;
    public final byte[] write;
    public final byte[] read;
    public final byte[] admin;
    public final byte[] request;

    public RecoveryInboxRecord(RecoveryRouteContext identity, String relayId, byte[] instanceId, byte[] locator, byte[] write, byte[] read, byte[] admin, byte[] request, long consentGeneration) {
        // These calls throw NullPointerException for a null identity or array before any copy is
        // made. relayId is not checked.
        identity.getClass();
        instanceId.getClass();
        locator.getClass();
        write.getClass();
        read.getClass();
        admin.getClass();
        request.getClass();
        this.identity = identity;
        this.relayId = relayId;
        this.consentGeneration = consentGeneration;
        // Each array is copied, so wiping this record and wiping the caller's arrays do not affect
        // each other. All later checks run on the copies.
        this.instanceId = Arrays.copyOf(instanceId, instanceId.length);
        this.locator = Arrays.copyOf(locator, locator.length);
        this.write = Arrays.copyOf(write, write.length);
        this.read = Arrays.copyOf(read, read.length);
        this.admin = Arrays.copyOf(admin, admin.length);
        this.request = Arrays.copyOf(request, request.length);
        // A negative generation, such as -1, raises STORAGE. Zero is accepted.
        if (!(consentGeneration >= 0L)) {
            Failures.raise(SyncStatus.STORAGE);
            throw null;
        }
        // The instance id is 16 bytes; every capability key is 32 bytes.
        boolean lengthsValid = false;
        // For example, a 16-byte instance id with a 31-byte read key fails. The request array has
        // no fixed length.
        if (this.instanceId.length == 16) {
            lengthsValid = true;
            List keys = ListUtil.listOf(new byte[][]{this.locator, this.write, this.read, this.admin});
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                if (((byte[]) iterator.next()).length != 32) {
                    lengthsValid = false;
                    break;
                }
            }
        }
        if (!lengthsValid) {
            Failures.raise(SyncStatus.STORAGE);
            throw null;
        }
        CborOptions limits = ProvisionCodec.codecParams;
        // The parsed request is closed on both the success path and the failure path, and the
        // failure is rethrown after closing.
        RecoveryProvisionRequest decodeRequest = ProvisionCodec.parseProvision(this.request);
        try {
            if (!Arrays.equals(decodeRequest.getNonceBytes(), instanceId)) {
                throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
            }
            // The decoded request must contain all nine named keys before any digest is compared.
            LinkedHashMap decoded = ExceptionUtil.requireKeys(decodeRequest.getKeyBytes(), ByteArrays.setOf(new String[]{"profile", "version", "op", "instanceId", "requestId", "locatorDigest", "writeDigest", "readDigest", "adminDigest"}));
            // Each stored key must match the digest recorded in the provisioning request.
            ValuePair[] digests = new ValuePair[4];
            // The locator digest covers only the locator. The write, read and admin digests each
            // combine their own label, the locator and their key, so a key cannot be moved to
            // another role or another locator and still match.
            digests[0] = new ValuePair("locatorDigest", ProvisionCodec.computeDigest("LOCATOR", this.locator, null));
            digests[1] = new ValuePair("writeDigest", ProvisionCodec.computeDigest("WRITE", this.locator, this.write));
            digests[2] = new ValuePair("readDigest", ProvisionCodec.computeDigest("READ", this.locator, this.read));
            digests[3] = new ValuePair("adminDigest", ProvisionCodec.computeDigest("ADMIN", this.locator, this.admin));
            for (ValuePair pair : (List<ValuePair>) ListUtil.listOf(digests)) {
                String key = (String) pair.first;
                byte[] expected = (byte[]) pair.second;
                if (!Arrays.equals(expected, ExceptionUtil.readBytes(decoded, key, new KdfParams(32, 32, 1)))) {
                    throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                }
            }
        } catch (Throwable th) {
            Objects2.closeFinally(decodeRequest, th);
            throw th;
        }
        Objects2.closeFinally(decodeRequest, null);
    }

    @Override // java.lang.AutoCloseable
    public void close() {
        ByteArrays.wipe(this.instanceId);
        ByteArrays.wipe(this.locator);
        ByteArrays.wipe(this.write);
        ByteArrays.wipe(this.read);
        ByteArrays.wipe(this.admin);
        ByteArrays.wipe(this.request);
    }

    /**
     * The inbox's route descriptor (relay, instance id, locator and write capability); the
     * descriptor keeps its own copies.
     */
    public RecoveryStore2 toSummary() {
        return new RecoveryStore2(this.relayId, this.instanceId, this.locator, this.write);
    }

    /**
     * A new identity is accepted only if its two descriptors and two certificates encode
     * identically to the current ones; otherwise CONTACT is raised. The new record goes through
     * full validation again.
     */
    public RecoveryInboxRecord withIdentity(RecoveryRouteContext identity) {
        if (!Arrays.equals(IdentityRecoveryCodec.serializeAccountDescriptor(identity.ownerIdentity), IdentityRecoveryCodec.serializeAccountDescriptor(this.identity.ownerIdentity)) || !Arrays.equals(IdentityRecoveryCodec.serializeAccountDescriptor(identity.writerIdentity), IdentityRecoveryCodec.serializeAccountDescriptor(this.identity.writerIdentity)) || !Arrays.equals(IdentityRecoveryCodec.serializeDeviceEpochCertificate(identity.ownerCertificate), IdentityRecoveryCodec.serializeDeviceEpochCertificate(this.identity.ownerCertificate)) || !Arrays.equals(IdentityRecoveryCodec.serializeDeviceEpochCertificate(identity.writerCertificate), IdentityRecoveryCodec.serializeDeviceEpochCertificate(this.identity.writerCertificate))) {
            Failures.raise(SyncStatus.CONTACT);
            return null;
        }
        // The new record is built from this record's arrays, which the constructor copies and
        // checks again.
        return new RecoveryInboxRecord(identity, this.relayId, this.instanceId, this.locator, this.write, this.read, this.admin, this.request, this.consentGeneration);
    }

    public byte[] serialize() {
        // The encoded map holds the profile, the generation, the identity descriptors and every
        // key, including the original request bytes.
        return TableProtocol.encodeCbor(ExceptionUtil.mapOf(new ValuePair("profile", new StringValue2("DRARANEX_PRIVATE_INBOX/2")), new ValuePair("consentGeneration", new CborInteger(this.consentGeneration)), new ValuePair("context", new CborByteString(this.identity.encodeDescriptors())), new ValuePair("relayId", new StringValue2(this.relayId)), new ValuePair("instanceId", new CborByteString(this.instanceId)), new ValuePair("locator", new CborByteString(this.locator)), new ValuePair("write", new CborByteString(this.write)), new ValuePair("read", new CborByteString(this.read)), new ValuePair("admin", new CborByteString(this.admin)), new ValuePair("request", new CborByteString(this.request))), ExceptionUtil.defaultEncoding);
    }

    public String toString() {
        // No key material or identifiers go into the string form.
        return "RecoveryInboxRecord(REDACTED)";
    }
}
