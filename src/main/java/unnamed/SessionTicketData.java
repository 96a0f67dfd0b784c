/*
 * Holds the values of one session ticket. The fields keep constructor data under other names:
 * length holds sessionId, curve holds namedGroup, iv holds nextProvider and nonce holds psk.
 */
package unnamed;

public final class SessionTicketData {
    public final int length;
    public final Event key;
    public final Result3 params;
    public final SuiteNames curve;
    public final Event peerKey;
    public byte[] secret = null;
    public byte[] iv = null;
    public final byte[] nonce;
    public final boolean flag;

    public SessionTicketData(int sessionId, Event key, Result3 params, SuiteNames namedGroup, Event peerKey, byte[] masterSecret, byte[] nextProvider, byte[] psk, boolean flag) {
        this.length = sessionId;
        this.key = key;
        this.params = params;
        this.curve = namedGroup;
        this.peerKey = peerKey;
        // secret and iv go through Objects2.copyOf, while nonce keeps the caller's array
        // reference. secret and iv are not final and can be replaced after construction.
        this.secret = Objects2.copyOf(masterSecret);
        this.iv = Objects2.copyOf(nextProvider);
        this.nonce = psk;
        this.flag = flag;
    }
}
