package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.hpke.HPKEContextWithEncapsulation;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * Seals data of a meeting session for the peer's route: HPKE auth mode (DHKEM X25519, HKDF-SHA256,
 * AES-128-GCM, as the relation wire uses) from the local identity to the route identity's
 * encryption key, with the given key as the HPKE info and the seal's header as associated data, so
 * a seal opens only for that pair of identities under that key.
 */
public final class RouteSealer {
    // The key under which the session's store keeps the next seal sequence number.
    static final String SEQUENCE_KEY = "route-seal-sequence";

    private RouteSealer() {
    }

    /**
     * Length-prefixed header, encapsulation and ciphertext; the header holds,
     * length-prefixed or fixed-size in this order, the version, the purpose, the account id (empty
     * without an account), the local and target route ids, the server and local times and the
     * seal's sequence number in the session.
     */
    public static byte[] seal(ExistingAccount account, EpochClock clock, int version, byte[] data, int purpose, byte[] key,
                              Object serverTime, Route localRoute, IdentityKeyPair local, Store store, Route target) {
        try {
            long sequence = nextSequence(store);
            ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
            DataOutputStream header = new DataOutputStream(headerBytes);
            header.writeInt(version);
            header.writeInt(purpose);
            writeField(header, (account != null ? account.accountId : "").getBytes(StandardCharsets.UTF_8));
            writeField(header, (localRoute != null ? localRoute.routeId : "").getBytes(StandardCharsets.UTF_8));
            writeField(header, target.routeId.getBytes(StandardCharsets.UTF_8));
            header.writeLong(((Number) serverTime).longValue());
            header.writeLong(((Number) clock.now()).longValue());
            header.writeLong(sequence);
            header.flush();
            byte[] aad = headerBytes.toByteArray();
            X25519PrivateKeyParameters senderKey = new X25519PrivateKeyParameters(local.x25519PrivateKey.keyBytes, 0);
            HPKE hpke = new HPKE(HPKE.mode_auth, HPKE.kem_X25519_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_AES_GCM128);
            HPKEContextWithEncapsulation context = hpke.setupAuthS(new X25519PublicKeyParameters(target.identity.encryptionKey.key, 0),
                    key, new AsymmetricCipherKeyPair(senderKey.generatePublicKey(), senderKey));
            byte[] ciphertext = context.seal(aad, data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream wire = new DataOutputStream(out);
            writeField(wire, aad);
            writeField(wire, context.getEncapsulation());
            writeField(wire, ciphertext);
            wire.flush();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Route sealing failed", e);
        }
    }

    private static void writeField(DataOutputStream out, byte[] field) throws IOException {
        out.writeInt(field.length);
        out.write(field);
    }

    // Each seal takes the next number, kept in the session's store so it never repeats.
    private static synchronized long nextSequence(Store store) {
        byte[] stored = store.get(SEQUENCE_KEY);
        long next = stored != null && stored.length == 8 ? java.nio.ByteBuffer.wrap(stored).getLong() : 0L;
        store.put(SEQUENCE_KEY, java.nio.ByteBuffer.allocate(8).putLong(next + 1).array());
        return next;
    }
}
