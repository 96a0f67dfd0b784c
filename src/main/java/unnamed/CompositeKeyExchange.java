/*
 * Combines two SecretStorage parts into one. open opens first, then second, and joins their result
 * bytes under the shared info. getKeyBytes joins both key arrays in first-then-second order, and
 * setKeyBytes splits a peer value at splitOffset and gives one piece back to each part.
 */
package unnamed;

/** Concatenates the values of two key exchanges. */
public final class CompositeKeyExchange implements SecretStorage {
    public final DigestParent info;
    public final SecretStorage first;
    public final SecretStorage second;
    public final int splitOffset;

    public CompositeKeyExchange(
        final DigestParent info,
        final SecretStorage first,
        final SecretStorage second,
        final int splitOffset
    ) {
        this.info = info;
        this.first = first;
        this.second = second;
        this.splitOffset = splitOffset;
    }

    @Override
    public Result3 open() throws CodedException2 {
        // First is opened before second, so a failure in first leaves second unopened.
        final Result3 ya1 = first.open();
        final Result3 ya2 = second.open();

        byte[] bytes = Objects2.concat(
            ya1.getBytes(),
            ya2.getBytes()
        );
        return new Result3(info, bytes);
    }

    @Override
    public byte[] getKeyBytes() {
        return Objects2.concat(
            first.getKeyBytes(),
            second.getKeyBytes()
        );
    }

    @Override
    public void setKeyBytes(byte[] peerValue) {
        // A value shorter than splitOffset is reported and neither part is set; for example, a
        // 40-byte value with splitOffset 32 gives range 0 to 32 to first and range 32 to 40 to
        // second.
        if (peerValue.length < splitOffset) {
            ErrorReporter.fail("'peerValue' is too short");
            return;
        }
        final byte[] peerBytes1 = Objects2.copyRange(peerValue, 0, splitOffset);
        first.setKeyBytes(peerBytes1);

        final byte[] peerBytes2 = Objects2.copyRange(peerValue, splitOffset, peerValue.length);
        second.setKeyBytes(peerBytes2);
    }
}
