package unnamed;

import java.util.Arrays;

/** A request received on a recovery exchange: its header, naming where answers go, and its body. */
public final class ExchangeRequest {
    public final ExchangeHeader header;
    public final byte[] body;

    public ExchangeRequest(ExchangeHeader header, byte[] body) {
        this.header = header;
        this.body = Arrays.copyOf(body, body.length);
    }
}
