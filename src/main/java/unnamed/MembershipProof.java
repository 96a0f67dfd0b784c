/*
 * Builds a signed membership proof once a decoded relay invite matches this task's fields.
 * issueProof checks the key format, parses membership data from label and salt, and decodes the
 * invite from the payload. It then compares label, key, role, scope, context, member index and a
 * SHA-256 digest of the salt, raising a TRUST error on any mismatch. It signs a copy of the
 * invite's challenge with cipher and encodes a CBOR map of a fixed protocol label, the challenge,
 * the nonce and the signature. The challenge copy and the signature are zeroed after use, and
 * vault.ensureOpen runs before each stage.
 */
package unnamed;

import java.util.Arrays;

public final class MembershipProof implements Task {
    public final byte[] nonce;
    public final String keyHex;
    public final String scope;
    public final Action2 cipher;
    public final byte[] salt;
    public final byte[] payload;
    public final String context;
    public final EventKind role;
    public final String label;
    public final SwitchTask3 vault;

    public MembershipProof(final String keyHex, final byte[] salt, final String label, final byte[] payload, final SwitchTask3 vault, final EventKind role, final String scope, final String context, final Action2 cipher, final byte[] nonce) {
        this.keyHex = keyHex;
        this.salt = salt;
        this.label = label;
        this.payload = payload;
        this.vault = vault;
        this.role = role;
        this.scope = scope;
        this.context = context;
        this.cipher = cipher;
        this.nonce = nonce;
    }

    @Override
    public final Object issueProof() {
        final Action2 cipher = this.cipher;
        final byte[] nonce = this.nonce;
        final String keyHex = this.keyHex;
        final SwitchTask3 vault = this.vault;

        // keyHex must be exactly 64 lowercase hex digits; the null return follows
        // ErrorReporter.raise.
        if (!HashUtil.matchesRegex("[0-9a-f]{64}", keyHex)) {
            ErrorReporter.raise(ErrorKind2.TRUST);
            return null;
        }
        final ValuePair infoSalt = MembershipCodec.parseMembership(this.label, this.salt);
        final RelayInvite bundle = (RelayInvite) MembershipCodec.invokeSafely(new RelayMessageDecoder(this.payload, 10));
        vault.ensureOpen();
        final byte[] challenge = bundle.challenge;
        // The member index comes from the first item of the parsed pair, and the salt is compared
        // as its SHA-256 digest joined into a string, not as raw bytes.
        if (!bundle.label.equals(this.label) || !bundle.keyHex.equals(keyHex) || bundle.role != this.role || !bundle.scope.equals(this.scope) || !bundle.context.equals(this.context) || bundle.memberIndex != ((Number) infoSalt.first).intValue() || !bundle.saltDigest.equals(ByteArrays.joinToString(HashUtil.digest2("SHA-256", this.salt), new MultiFunction(24)))) {
            ErrorReporter.raise(ErrorKind2.TRUST);
            return null;
        }
        // The signer gets a copy, so the invite's challenge stays intact for the proof map.
        byte[] config = Arrays.copyOf(challenge, challenge.length);
        final byte[] sig;
        try {
            vault.ensureOpen();
            sig = (byte[]) cipher.invoke(config);
        }
        finally {
            // Wipe the copy handed to the signer.
            Arrays.fill(config, 0, config.length, (byte)0);
        }
        final byte[] proof;
        try {
            vault.ensureOpen();
            // Any signature length other than 64 bytes is rejected with a SIGNATURE error.
            if (sig.length != 64) {
                throw new RelayServiceException(ErrorKind2.SIGNATURE);
            }
            proof = CborCodec.encode(CborBuilders.buildMap(new ValuePair[]{
                    new ValuePair(0, new StringValue("DRARANEX-RELAY-MEMBERSHIP-PROOF/1")),
                    new ValuePair(1, new CborByteString(Arrays.copyOf(challenge, challenge.length))),
                    new ValuePair(2, new CborByteString(nonce)),
                    new ValuePair(3, new CborByteString(sig))
            }), MembershipCodec.ENCODE_OPTIONS);
        }
        catch (Throwable e) {
            // On any failure the signature is wiped before the error propagates.
            ByteArrays.clear(sig);
            throw e;
        }
        // CborByteString copied the signature, so zeroing it leaves the encoded proof unchanged.
        Arrays.fill(sig, 0, sig.length, (byte)0);
        return proof;
    }
}
