package unnamed;

/** Decodes the payload of a share reply packet (authorization and payload) into its grant envelope. */
public final class ReplyDecoder {
    private ReplyDecoder() {
    }

    public static DecodedReply decode(CborValue body) {
        if (body == null) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
        }
        Envelope envelope = (Envelope) RpcCodec.decodePayloadEnvelope(body).first;
        return new DecodedReply(envelope, body);
    }
}
