package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class ControlDemandFrame {
    public static final byte[] header;
    public static final int frameLength;

    public static ControlMessage parse(byte[] data) {
        byte[] bytes = header;
        if (data.length < bytes.length) {
            return null;
        }
        IndexSpan indices = ByteArrays.indexRange(bytes);
        // A frame must start with the full header.
        prefixCheck:
        {
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator it = indices.iterator();
                int nextInt;
                do {
                    IndexIterator indexIterator = (IndexIterator) it;
                    if (!indexIterator.hasNext) {
                        break prefixCheck;
                    }
                    nextInt = indexIterator.nextInt();
                } while (data[nextInt] == bytes[nextInt]);
                return null;
            }
        }
        if (data.length != frameLength) {
            ExceptionUtil.report("Failed requirement.");
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.position(bytes.length);
        int b = buffer.get() & 255;
        // The type code must match exactly one message type.
        ControlMessageType[] controlMessageTypeValues = ControlMessageType.values();
        int i = 0;
        int i2 = 0;
        ControlMessageType controlMessageType = null;
        while (true) {
            if (i >= controlMessageTypeValues.length) {
                if (i2 == 0) {
                    break;
                }
                break;
            }
            ControlMessageType controlMessageType2 = controlMessageTypeValues[i];
            if (controlMessageType2.code == b) {
                if (i2 == 0) {
                    i2 = 1;
                    controlMessageType = controlMessageType2;
                } else {
                    controlMessageType = null;
                    break;
                }
            }
            i++;
        }
        ControlMessageType typeOrNull = controlMessageType;
        if (typeOrNull == null) {
            Diagnostics.report("Unsupported CONTROL demand frame");
            return null;
        }
        byte[] idBytes = new byte[32];
        buffer.get(idBytes);
        long sequence = buffer.getLong();
        long sentAtMs = buffer.getLong();
        ControlMessage message;
        try {
            message = new ControlMessage(typeOrNull, ByteArrays.digest(idBytes, new Digester(14)), sequence, sentAtMs);
        } finally {
            Arrays.fill(idBytes, 0, 32, (byte) 0);
        }
        if (Arrays.equals(encode(message), data)) {
            return message;
        }
        ExceptionUtil.report("Failed requirement.");
        return null;
    }

    public static byte[] encode(ControlMessage message) {
        long sentAtMs = message.nonce;
        long sequence = message.argument;
        ControlMessageType type = message.kind;
        String controlMessageType = message.sessionId;
        if (!HashUtil.matches("[0-9a-f]{64}", controlMessageType, controlMessageType)) {
            ExceptionUtil.report("Failed requirement.");
            return null;
        } else if (sequence < 0 || (type == ControlMessageType.HELLO && sequence != 0)) {
            ExceptionUtil.report("Failed requirement.");
            return null;
        } else if (ByteArrays.asList(new ControlMessageType[]{ControlMessageType.QUIET, ControlMessageType.QUIET_ACK}).contains(type) ? sentAtMs <= 0 : sentAtMs != 0) {
            ExceptionUtil.report("Failed requirement.");
            return null;
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(frameLength).put(header).put((byte) type.code);
            Iterator<String> it = TextUtil.chunks(2, controlMessageType).iterator();
            while (it.hasNext()) {
                String chunk = it.next();
                RadixUtil.checkRadix(16);
                buffer.put((byte) Integer.parseInt(chunk, 16));
            }
            byte[] array = buffer.putLong(sequence).putLong(sentAtMs).array();
            return array;
        }
    }

    static {
        byte[] bytes = "DRARANEX-CONTROL-DEMAND/1\u0000".getBytes(TextCharsets.UTF_8);
        header = bytes;
        frameLength = bytes.length + 49;
    }
}
