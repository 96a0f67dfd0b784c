package unnamed;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public final class ResponseValidator implements Transform {
    public final int messageType;
    public final int protocolVersion;
    public final SecureSession2 session;
    public final int replyLength;

    public ResponseValidator(int messageType, int protocolVersion, SecureSession2 session, int replyLength) {
        this.messageType = messageType;
        this.protocolVersion = protocolVersion;
        this.session = session;
        this.replyLength = replyLength;
    }

    @Override
    public final Object apply(Object obj) {
        SecureSession2 secureSession2 = this.session;
        byte[] bArr = (byte[]) obj;
        Set allowedTypes;
        switch (this.messageType) {
            case 1:
            case 6:
                allowedTypes = ProtocolUtil.singletonSet(1);
                break;
            case 2:
            case 7:
                allowedTypes = ProtocolUtil.singletonSet(2);
                break;
            case 3:
                allowedTypes = ByteArrays.setOf(new Integer[]{3, 4});
                break;
            case 4:
            case 8:
                allowedTypes = ProtocolUtil.singletonSet(5);
                break;
            case 5:
                allowedTypes = ByteArrays.setOf(new Integer[]{4, 6});
                break;
            default:
                allowedTypes = EmptySets.S;
                break;
        }
        bArr.getClass();
        byte[] header = ByteArrays.copyRange(bArr, 0, 8);
        byte[] bytes = HashUtil.concatIntMiddle(this.protocolVersion, "DPNRPL", "\u0000").getBytes(KotlinCharsets.b);
        bytes.getClass();
        if (!Arrays.equals(header, bytes) || !allowedTypes.contains((int) bArr[8])) {
            Arrays.fill(bArr, 0, bArr.length, (byte) 0);
            Failures.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
        }
        try {
            secureSession2.sessionLimits.onRecord(bArr);
        } catch (Exception e) {
            Arrays.fill(bArr, 0, bArr.length, (byte) 0);
            throw e;
        }
        if (bArr[8] != 3) {
            return CompletableFuture.completedFuture(new ValuePair(bArr, null));
        }
        byte[] reply = new byte[this.replyLength];
        CompletableFuture future = secureSession2.sendFrom(0, reply);
        MultiActionFunction bufferPairAction = new MultiActionFunction(bArr, reply, 7);
        CompletableFuture mapped = future.thenApply(new FunctionAdapter(bufferPairAction, 9));
        NoteDigestCheck wipeBuffersAction = new NoteDigestCheck(0, bArr, reply);
        return mapped.whenComplete(new BiConsumerDispatcher(wipeBuffersAction, 3));
    }
}
