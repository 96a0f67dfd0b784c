/*
 * Runs a brute-force proof-of-work search over the nonce range [startNonce, endNonce). It returns
 * the first nonce whose PowHasher result has the requested number of leading zero bits, or -1 if
 * none does. close releases the hasher only once, and any search after close throws
 * IllegalStateException. toString hides the salt and the puzzle.
 */
package unnamed;

public final class RelayPowSearch implements PowSource {
    public boolean closed;
    public final PowHasher powSearcher;

    public RelayPowSearch(byte[] salt, byte[] puzzle) {
        // Touches the native holder so it is initialised before the hasher is built.
        byte[] token = NativePowLibrary.token;
        this.powSearcher = new PowHasher(salt, puzzle);
    }

    @Override
    public final long search(long startNonce, long endNonce, int bits, Task task) {
        if (!this.closed) {
            // startNonce must be non-negative, endNonce must not be below startNonce, and bits
            // must be between 1 and 256. When startNonce equals endNonce the method returns -1 at
            // once, without checking for cancellation.
            boolean flag = startNonce >= 0L && endNonce >= startNonce && 1 <= bits && bits < 257;
            if (!flag) {
                ErrorReporter.throwIllegalArgument("Failed requirement.");
                return 0L;
            }

            long nonce = startNonce;
            while (nonce < endNonce) {
                // Checks for cancellation every 256 nonces.
                if ((nonce & 0xFFL) == 0L) {
                    task.throwIfCancelled();
                }

                if (this.powSearcher.hasLeadingZeroBits(bits, nonce)) {
                    return nonce;
                }

                ++nonce;
            }

            return -1L;
        }

        ThrowHelpers.throwIllegalState("PoW search is closed");
        return 0L;
    }

    @Override
    public final void close() {
        if (!this.closed) {
            this.closed = true;
            this.powSearcher.close();
        }
    }

    @Override
    public final String toString() {
        return "RelayNativePowSearch(REDACTED)";
    }
}
