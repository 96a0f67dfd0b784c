package unnamed;

/** Encodes the two sides of an introduction as a contact keeps them. */
public final class IntroductionCodec {
    private IntroductionCodec() {
    }

    public static byte[] encodeSender(IntroductionParty sender) {
        return encode(sender);
    }

    public static byte[] encodeRecipient(IntroductionParty recipient) {
        return encode(recipient);
    }

    // An integer-keyed map of the signing key's material (0) and its label (1).
    private static byte[] encode(IntroductionParty party) {
        SignaturePublicKey key = party.profile;
        return CborFields.encodeMap(ProtocolCodecs.mapOf(new ValuePair(0, new CborByteString(key.toByteArray())),
                new ValuePair(1, new CborText(key.label))));
    }
}
