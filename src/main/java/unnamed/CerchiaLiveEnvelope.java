package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class CerchiaLiveEnvelope implements AutoCloseable {


    public final byte[] secret;
    public final byte[] localPublic;
    public final byte[] remotePublic;
    public final byte role;

    public CerchiaLiveEnvelope(
            IdentityKeyPair localKey,

            IdentityRecord remoteKey,

            byte[] secret)
            throws NoSuchAlgorithmException{

        localKey.getClass();
        IdentityRecord localIdentity = localKey.identity;
        remoteKey.getClass();
        this.localKey = localKey;
        this.remoteKey = remoteKey;

        if(secret.length!=32) throw new EnvelopeRejectedException(ConnectionState2.CONTEXT);
        this.secret= Arrays.copyOf(secret,secret.length);
        // The raw X25519 keys (32 bytes each) the HPKE envelope is sealed between.
        byte[] local= Objects2.toBytes(localIdentity.encryptionKey.keyBytes);
        byte[] remote= Objects2.toBytes(remoteKey.encryptionKey.keyBytes);
        this.localPublic = local;
        this.remotePublic = remote;

        // The peer must be another person with another key.
        if(Objects2.areEqual(localIdentity.personId,remoteKey.personId)|| MessageDigest.isEqual(local,remote))
            throw new EnvelopeRejectedException(ConnectionState2.PEER);

        // Unsigned lexicographic comparison of the two public keys decides the role.
        int cmp= 0;
        for (int i = 0; i < local.length; i++) {
            int l = local[i] & 0xff;
            int r = remote[i] & 0xff;
            cmp = l < r ? -1 : (l == r ? 0 : 1);
            if (cmp != 0) {
                break;
            }
        }
        this.role = cmp< 0? (byte)0 : (byte)1;
    }

    public static final byte[] INFO_LABEL;
    static {
        Charset ascii=KotlinCharsets.b;
        byte[] info="CERCHIA-LIVE-HPKE/1\u0000".getBytes(ascii);
        info.getClass();
        INFO_LABEL=info;
    }
    public static final byte[] SUITE_PREFIX;
    static {
        byte[] clivePrefix="CLIVEHP1".getBytes(KotlinCharsets.b);
        clivePrefix.getClass();
        byte[] aeadSuite= new byte[]{0x01,0x02,0x00,0x20,0x00,0x01,0x00,0x01};
        SUITE_PREFIX =ByteArrays.concat(clivePrefix,aeadSuite);
    }

    public IdentityKeyPair localKey;
    public final IdentityRecord remoteKey;
    public long sendCounter;
    public long recvCounter;
    public boolean closed;
    @Override
    public final synchronized void close() {
        closed=true;
        Arrays.fill(secret,0,secret.length,(byte)0);
        localKey =null;
    }
    @Override
    public final String toString() {
        return "CerchiaLiveEnvelope(REDACTED)";
    }
}
