package unnamed;

import java.util.Map;

/**
 * The HPACK encoder core that HeaderEncoder wraps: writes the header block of a header list
 * (RFC 7541) into a buffer, the block itself coming from HeaderEncoderCore.
 */
public final class HpackBlockEncoder {
    public final HeaderEncoderCore core;

    public HpackBlockEncoder(HeaderEncoderCore core) {
        this.core = core;
    }

    public final void encode(int streamId, AbstractByteBuf out, TextSource headers) {
        EntryList list = new EntryList();
        for (Map.Entry entry : headers) {
            list.add((CharSequence) entry.getKey(), (CharSequence) entry.getValue());
        }
        out.writeBytes(this.core.encode(list));
    }
}
