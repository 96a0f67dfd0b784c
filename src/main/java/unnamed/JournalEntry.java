package unnamed;

import java.net.URI;
import java.util.Base64;

/**
 * Mode 0 reads a short invitation link, https://HOST/i#dpr2.PAYLOAD, back into the invitation
 * reference that wrote it (InvitationJournal.toUrl): PAYLOAD is the unpadded base64url of a CBOR
 * map holding the profile under key 0, the two 32-byte ids under 1 and 2, the key under 3, the
 * secret under 4 and the validity deadline under 5. Anything else fails as FORMAT.
 */
public final class JournalEntry implements Task {
    public final int mode;
    public final String link;

    public JournalEntry(int mode, String link) {
        this.mode = mode;
        this.link = link;
    }

    /** Runs the decoding this task stands for and returns what it read. */
    public final Object decode() {
        return invoke();
    }

    @Override
    public final Object invoke() {
        if (this.mode != 0) {
            throw new IllegalStateException("JournalEntry mode " + this.mode);
        }
        String host;
        byte[] encoded;
        try {
            URI uri = new URI(link);
            host = uri.getHost();
            String fragment = uri.getRawFragment();
            if (!"https".equals(uri.getScheme()) || host == null || !"/i".equals(uri.getRawPath())
                    || uri.getPort() != -1 || fragment == null || !fragment.startsWith("dpr2.")) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            encoded = Base64.getUrlDecoder().decode(fragment.substring("dpr2.".length()));
        } catch (java.net.URISyntaxException | IllegalArgumentException e) {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        }
        // The writer appends the secret (key 4) after the deadline (key 5), so the map is read
        // without the canonical key order check.
        CborItem decoded = CborCodec.decodeExact(encoded, new CborLimits(4096, 8, 256, 24), false);
        LongKeyMap map;
        if (decoded instanceof LongKeyMap) {
            map = (LongKeyMap) decoded;
        } else if (decoded instanceof CborLongKeyMap) {
            map = new LongKeyMap(((CborLongKeyMap) decoded).entries);
        } else {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        }
        ProtocolCodecs.requireKeys(map, 5);
        if (!ProtocolCodecs.readString(map, 0).equals("DRARANEX-INVITATION-REFERENCE/1")) {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        }
        String first = Utils.toHex(ProtocolCodecs.expectBytes(map, 1, 32));
        String second = Utils.toHex(ProtocolCodecs.expectBytes(map, 2, 32));
        byte[] key = ProtocolCodecs.readBytes(map, 3, new IntRange(1, 1024, 1));
        byte[] secret = ProtocolCodecs.readBytes(map, 4, new IntRange(1, 1024, 1));
        try {
            return new InvitationJournal(host, first, second, key, secret, ProtocolCodecs.readLong(map, 5));
        } finally {
            java.util.Arrays.fill(key, (byte) 0);
            java.util.Arrays.fill(secret, (byte) 0);
        }
    }
}
