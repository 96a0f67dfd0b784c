package unnamed;

/** Decodes the payload of a share reply packet into its envelope, with the same checks as an action reply. */
public final class ReplyDecoder {
    private ReplyDecoder() {
    }

    public static DecodedReply decode(CborValue body) {
        if (body == null) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
        }
        Envelope envelope = RpcCodec.decodeEnvelope(body, false);
        return new DecodedReply(envelope, body);
    }
}
