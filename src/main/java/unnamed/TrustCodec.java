package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The trust store's stored form: the entries by account name, in name order, each with the
 * service record bytes, its flags, the owner binding and the principal's certificate and keys.
 */
public final class TrustCodec {
    private static final int VERSION = 1;
    private static final SecureRandom random = new SecureRandom();

    private TrustCodec() {
    }

    public static byte[] encode(Map entries) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(VERSION);
            out.writeInt(entries.size());
            for (Object item : new TreeMap(entries).entrySet()) {
                Map.Entry pair = (Map.Entry) item;
                BindingEntry entry = (BindingEntry) pair.getValue();
                out.writeUTF((String) pair.getKey());
                writeBlob(out, entry.descriptor.exported);
                out.writeBoolean(entry.enabled);
                out.writeBoolean(entry.removed);
                RelayOwnerBinding owner = entry.ownerBinding;
                out.writeBoolean(owner != null);
                if (owner != null) {
                    out.writeLong(owner.generation);
                    out.writeUTF(owner.relayId);
                    out.writeUTF(owner.ownerId);
                    writeBlob(out, owner.contextId);
                    writeBlob(out, owner.ownerKey);
                }
                RelayPrincipalMaterial principal = entry.principal;
                out.writeBoolean(principal != null);
                if (principal != null) {
                    writeBlob(out, principal.certificate.getEncoded());
                    writeBlob(out, principal.secretKey);
                    writeBlob(out, principal.peerKey);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RelayServiceException(ErrorKind2.STORAGE);
        }
    }

    public static LinkedHashMap decode(byte[] encoded) {
        LinkedHashMap entries = new LinkedHashMap();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(encoded));
            if (in.readInt() != VERSION) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                AccountRecord2 descriptor = RelayProtocol2.parseServiceRecord(readBlob(in));
                boolean enabled = in.readBoolean();
                boolean removed = in.readBoolean();
                RelayOwnerBinding owner = null;
                if (in.readBoolean()) {
                    long generation = in.readLong();
                    String relayId = in.readUTF();
                    String ownerId = in.readUTF();
                    owner = new RelayOwnerBinding(generation, relayId, ownerId, readBlob(in), readBlob(in));
                }
                RelayPrincipalMaterial principal = null;
                if (in.readBoolean()) {
                    RelayPrincipalCertificate certificate = RelayCredentials.parseCredential(name, readBlob(in));
                    byte[] secret = readBlob(in);
                    byte[] peerKey = readBlob(in);
                    principal = new RelayPrincipalMaterial(certificate, secret, peerKey);
                    Arrays.fill(secret, (byte) 0);
                }
                if (!descriptor.accountName.equals(name) || entries.put(name, new BindingEntry(owner, principal, descriptor, enabled, removed)) != null) {
                    throw new RelayServiceException(ErrorKind2.FORMAT);
                }
            }
            if (in.read() != -1) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            return entries;
        } catch (IOException e) {
            wipe(entries);
            throw new RelayServiceException(ErrorKind2.FORMAT);
        } catch (RuntimeException e) {
            wipe(entries);
            throw e;
        }
    }

    /** Closes every principal of the entries, zeroing their keys. */
    public static void wipe(Map entries) {
        for (Object value : entries.values()) {
            RelayPrincipalMaterial principal = ((BindingEntry) value).principal;
            if (principal != null) {
                principal.close();
            }
        }
    }

    /** Puts the descriptors in account name order. */
    public static void sortKeys(List descriptors) {
        descriptors.sort(new KeyExtractor(29));
    }

    /**
     * An owner binding may replace the stored one only for the same relay and with a generation
     * that is not older; at the same generation it must name the same owner.
     */
    public static void checkBinding(RelayOwnerBinding existing, RelayOwnerBinding incoming) {
        if (existing == null) {
            return;
        }
        if (!existing.relayId.equals(incoming.relayId)) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }
        if (incoming.generation < existing.generation) {
            throw new RelayServiceException(ErrorKind2.ROLLBACK);
        }
        if (incoming.generation == existing.generation && !existing.fingerprint.equals(incoming.fingerprint)) {
            throw new RelayServiceException(ErrorKind2.CONFLICT);
        }
    }

    /**
     * A new principal for the account at the epoch: a fresh 32-byte secret is handed to backup
     * (with the account name and the epoch), which returns the relay's 32-byte key that the
     * certificate binds.
     */
    public static RelayPrincipalMaterial createPrincipal(String accountName, long epoch, ActionHandler backup) {
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        try {
            byte[] relayKey = (byte[]) backup.invoke(accountName, epoch, Arrays.copyOf(secret, secret.length));
            RelayPrincipalCertificate certificate = RelayCredentials.createCredential(accountName, secret, epoch, relayKey);
            return new RelayPrincipalMaterial(certificate, secret, relayKey);
        } finally {
            Arrays.fill(secret, (byte) 0);
        }
    }

    private static void writeBlob(DataOutputStream out, byte[] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }

    private static byte[] readBlob(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        }
        byte[] value = new byte[length];
        in.readFully(value);
        return value;
    }
}
