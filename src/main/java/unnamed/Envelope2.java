package unnamed;

import java.util.Arrays;
import java.util.UUID;

/**
 * Decompiled lambda of the live dispatcher (mode 0): reads the opened reply of a call that went
 * over the relay. The reply must echo the call id, come from the peer that was called, be meant
 * for this member, name the group's secret id and carry the call's sequence. An ERROR_REPLY then
 * turns the peer's error name back into a local error. The opened bytes are cleared once read.
 */
public final class Envelope2 implements Task {
    public final byte[] opened;
    public final Dispatcher dispatcher;
    public final Slot callRef;
    public final String peerId;
    public final Long sequence;
    public final Task proceed;
    public final ClockWindow window;
    public final int mode;

    public Envelope2(byte[] opened, Dispatcher dispatcher, Slot callRef, String peerId, Long sequence, Task proceed,
            ClockWindow window, int mode) {
        this.opened = opened;
        this.dispatcher = dispatcher;
        this.callRef = callRef;
        this.peerId = peerId;
        this.sequence = sequence;
        this.proceed = proceed;
        this.window = window;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        LivePacket reply;
        try {
            reply = RpcCodec.decodeRequest(this.sequence != null, this.opened);
        } finally {
            Arrays.fill(this.opened, (byte) 0);
        }
        Dispatcher owner = this.dispatcher;
        if (!reply.callId.equals(((UUID) this.callRef.value).toString()) || !reply.sender.equals(this.peerId)
                || !reply.recipient.equals(owner.localId) || !reply.keyId.equals(owner.secretId)
                || !Objects2.areEqual(reply.sequence, this.sequence)) {
            ErrorReporter.fail("Failed requirement.");
            return null;
        }
        if (reply.kind.equals("ERROR_REPLY")) {
            CborText text = reply.payload instanceof CborText ? (CborText) reply.payload : null;
            ErrorCode3 code = null;
            for (ErrorCode3 candidate : ErrorCode3.values()) {
                if (text != null && candidate.name().equals(text.text)) {
                    code = candidate;
                }
            }
            // An unknown error name is raised as INVALID.
            Log.raise(code != null ? code : ErrorCode3.INVALID);
            return null;
        }
        Dispatcher.ensureLive(this.proceed, this.window);
        return reply;
    }
}
