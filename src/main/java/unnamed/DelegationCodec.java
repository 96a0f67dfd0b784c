package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Pattern;

public abstract class DelegationCodec {
    public static final byte[] DELEGATION_PREFIX;

    public static final byte[] NOTIFY_V1_PREFIX;

    public static final byte[] NOTIFY_V2_PREFIX;

    static {
        byte[] bytes = "SAMPLEAPP-CONTROL-NOTIFY/1\u0000".getBytes(Charsets.UTF_8);
        bytes.getClass();
        NOTIFY_V1_PREFIX = bytes;
        byte[] bytes2 = "SAMPLEAPP-CONTROL-NOTIFY/2\u0000".getBytes(Charsets.UTF_8);
        bytes2.getClass();
        NOTIFY_V2_PREFIX = bytes2;
        byte[] bytes3 = "SampleApp/notify/delegation/1\u0000".getBytes(Charsets.UTF_8);
        bytes3.getClass();
        DELEGATION_PREFIX = bytes3;
    }

    public static final byte[] serialize(Peer peer) {
        try {
            peer.getClass();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            try {
                DataOutputStream dataOutputStream = data;
                writeDelegation(dataOutputStream, peer);
            } catch (Throwable e) {
                Objects2.closeFinally(data, e);
                throw e;
            }
            data.close();
            byte[] byteArray = out.toByteArray();
            byteArray.getClass();
            return byteArray;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final NotifyFrame parse(byte[] message) {
        try {
            message.getClass();
            if (message.length <= 4096) {
                if (startsWith(message, NOTIFY_V1_PREFIX) || startsWith(message, NOTIFY_V2_PREFIX)) {
                    NotifyFrame notifyFrame = null;
                    DataInputStream data = new DataInputStream(new ByteArrayInputStream(message, NOTIFY_V1_PREFIX.length, message.length - NOTIFY_V1_PREFIX.length));
                    int version = data.readUnsignedByte();
                    if (version == 1 || version == 2) {
                        byte[] topicBytes = new byte[32];
                        data.readFully(topicBytes);
                        int secretLen = version == 1 ? 97 : 32;
                        Peer delegation = readDelegation(data, startsWith(message, NOTIFY_V2_PREFIX));
                        byte[] secret = new byte[secretLen];
                        try {
                            data.readFully(secret);
                            if (data.available() != 0) {
                                throw new IllegalArgumentException("Failed requirement.".toString());
                            }
                            String topic = ByteArrays.joinToString(topicBytes, new ByteEncoder(8));
                            notifyFrame = new NotifyFrame(version, delegation, topic, secret);
                            byte[] encoded = encodeSigned(version, delegation, topic, secret);
                            try {
                                if (!Arrays.equals(encoded, message)) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }
                            } finally {
                                Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                            }
                        } catch (Exception e) {
                            Arrays.fill(secret, 0, secretLen, (byte) 0);
                            throw e;
                        } finally {
                            Arrays.fill(topicBytes, 0, 32, (byte) 0);
                        }
                        return notifyFrame;
                    } else {
                        ErrorReporter.failRequirement("Failed requirement.");
                        return null;
                    }
                } else {
                    ErrorReporter.failRequirement("Failed requirement.");
                    return null;
                }
            } else {
                ErrorReporter.failRequirement("Failed requirement.");
                return null;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final byte[] encodeSigned(int version, Peer from, String topic, byte[] secret) {
        try {
            secret.getClass();
            Pattern matches = Pattern.compile("[0-9a-f]{64}");
            matches.getClass();
            if (!matches.matcher(topic).matches()) {
                ErrorReporter.failRequirement("Failed requirement.");
                return null;
            } else if (!(version == 1 && secret.length == 97) && !(version == 2 && secret.length == 32)) {
                ErrorReporter.failRequirement("Failed requirement.");
                return null;
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(out);
                try {
                    DataOutputStream dataOutputStream = data;
                    dataOutputStream.write(from.keyHex == null ? NOTIFY_V1_PREFIX : NOTIFY_V2_PREFIX);
                    dataOutputStream.writeByte(version);
                    for (Object chunk : StringUtils.chunked(2, topic)) {
                        UnsignedNat.checkRadix(16);
                        dataOutputStream.writeByte(Integer.parseInt((String) chunk, 16));
                    }
                    writeDelegation(dataOutputStream, from);
                    dataOutputStream.write(secret);
                } catch (Throwable e) {
                    Objects2.closeFinally(data, e);
                    throw e;
                }
                data.close();
                byte[] byteArray = out.toByteArray();
                if (byteArray.length <= 4096) {
                    return byteArray;
                }
                ThrowHelpers.throwIllegalState("Check failed.");
                return null;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final byte[] digest(Peer from, byte[] message) {
        try {
            message.getClass();
            byte[] serialized = serialize(from);
            try {
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                instance.update(DELEGATION_PREFIX);
                instance.update(serialized);
                byte[] digest = instance.digest(message);
                digest.getClass();
                return digest;
            } finally {
                Arrays.fill(serialized, 0, serialized.length, (byte) 0);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final Peer readDelegation(DataInputStream data, boolean withKey) throws IOException {
        String id = data.readUTF();
        String name = data.readUTF();
        String endpoint = data.readUTF();
        long createdAt = data.readLong();
        long updatedAt = data.readLong();
        String str = null;
        if (withKey) {
            byte[] keyBytes = new byte[32];
            data.readFully(keyBytes);
            str = ByteArrays.joinToString(keyBytes, new ByteEncoder(7));
        }
        return new Peer(createdAt, updatedAt, Objects.requireNonNull(id), Objects.requireNonNull(name), Objects.requireNonNull(endpoint), str);
    }

    /** readDelegation and writeDelegation under the names the notify store calls them by. */
    public static final Peer read(DataInputStream data, boolean withKey) throws IOException {
        return readDelegation(data, withKey);
    }

    public static final void write(DataOutputStream data, Peer peer) throws IOException {
        writeDelegation(data, peer);
    }

    public static boolean startsWith(byte[] bytes, byte[] prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }
        IntRange indices = ByteArrays.indices(prefix);
        if (indices instanceof Collection && ((Collection) indices).isEmpty()) {
            return true;
        }
        Iterator it = indices.iterator();
        while (true) {
            IndexIterator indexIterator = (IndexIterator) it;
            if (!indexIterator.hasNext) {
                return true;
            }
            int index = indexIterator.nextInt();
            if (bytes[index] != prefix[index]) {
                return false;
            }
        }
    }

    public static final void writeDelegation(DataOutputStream data, Peer peer) throws IOException {
        peer.getClass();
        data.writeUTF(peer.id);
        data.writeUTF(peer.name);
        data.writeUTF(peer.endpoint);
        data.writeLong(peer.createdAt);
        data.writeLong(peer.updatedAt);
        String str = peer.keyHex;
        if (str != null) {
            for (Object chunk : StringUtils.chunked(2, str)) {
                UnsignedNat.checkRadix(16);
                data.writeByte(Integer.parseInt((String) chunk, 16));
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
