package unnamed;

/**
 * A keyed MAC: init with the key, update with the message, then the tag.
 */
public interface MacEngine {
    void init(Object key);

    void update(byte[] data, int offset, int length);

    int doFinal(byte[] out, int offset);

    int getMacSize();
}
