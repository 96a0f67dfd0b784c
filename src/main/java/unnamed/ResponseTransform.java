/*
 * Byte-to-result transform for one exchange step, chosen by mode, using a key and the context's
 * session.
 */
package unnamed;

import java.util.Arrays;

public final class ResponseTransform implements Transform {
    public final int mode;
    public final byte[] key;
    public final ExchangeContext context;

    public ResponseTransform(byte[] key, ExchangeContext context, int mode) {
        this.mode = mode;
        this.key = key;
        this.context = context;
    }

    @Override
    public final Object apply(Object object) {
        Object obj;
        RecoveryChallenge recoveryChallenge;
        // Mode 0 and the default both open a POP exchange and differ only in the byte source:
        // POP_RESPONSE or POP_CHALLENGE.
        switch (this.mode) {
            case 0:
                byte[] bytes = (byte[]) object;
                obj = ProtocolCodecs.openPopExchange(bytes, this.context.session, this.key, ByteSource.POP_RESPONSE);
                return obj;
            case 1:
                byte[] input = (byte[]) object;
                byte[] prefix = ExchangeCapsule.PREFIX;
                SessionKeyHolder sessionKeyHolder = this.context.session;
                try {
                    // Works on a copy of the session; its target's secondary value is read as the
                    // recovery account descriptor used for key derivation and sealing.
                    SessionKeyHolder copy = sessionKeyHolder.copy();
                    RecoveryAccountDescriptor descriptor =
                            (RecoveryAccountDescriptor) ((RecoveryReturnProposal) copy.target).secondary.value;
                    byte[] capsule = Objects2.sealCapsule(this.key, input, descriptor, prefix,
                            Objects2.deriveKey(prefix, "POP_CHALLENGE", descriptor, copy),
                            "INPERSON-RECOVERY-RECIPROCAL-EXCHANGE/1", 1, "RECOVERY_RECIPROCAL_EXCHANGE_CAPSULE");
                    try {
                        recoveryChallenge = ReciprocalProof.parseChallenge(copy, capsule);
                    } finally {
                        // The capsule bytes are zeroed once parsing ends, whether it returned or
                        // threw.
                        Arrays.fill(capsule, 0, capsule.length, (byte) 0);
                    }
                } catch (RecoveryWireException e) {
                    throw e;
                } catch (Exception unused) {
                    ErrorReporter.reject(RejectReason.SCHEMA);
                    recoveryChallenge = null;
                }
                return recoveryChallenge;
            default:
                byte[] challengeBytes = (byte[]) object;
                obj = ProtocolCodecs.openPopExchange(challengeBytes, this.context.session, this.key, ByteSource.POP_CHALLENGE);
                return obj;
        }
    }
}
