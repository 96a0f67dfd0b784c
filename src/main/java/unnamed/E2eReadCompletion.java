/*
 * Completion callback for an E2E read. On failure it reports the error on the session under
 * "E2E_READ". On success it advances the session's timing window, then passes the plaintext to a
 * decoder and a chained task on the session's executor.
 */
package unnamed;

public final class E2eReadCompletion implements BiFunction2 {

    public final TunnelSession owner;
    public final long startTime;
    public final CipherKeyHolder callback;
    public final RelayConnection handler;

    public E2eReadCompletion(
            TunnelSession owner,
            long startTime,
            CipherKeyHolder callback,
            RelayConnection handler
    ) {
        this.owner = owner;
        this.startTime = startTime;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public final Object onComplete(Object value, Object failure) {
        TunnelSession tunnelSession = this.owner;
        byte[] plaintext = (byte[]) value;
        Throwable error = (Throwable) failure;
        // A failure returns here, so neither the window nor the decoding is touched.
        if (error != null) {
            tunnelSession.fail("E2E_READ", error);
            return Unit.INSTANCE;
        }
        long l = ((Number) tunnelSession.clock.get()).longValue();
        WindowState previous = tunnelSession.window;
        long l2 = previous.count;
        long l3 = l - this.startTime;
        long l4 = previous.elapsed;
        // Counts completed reads and adds up their elapsed time; e.g. count 3 and elapsed 50, with
        // a read started at 100 and finished at 120, gives count 4 and elapsed 70.
        tunnelSession.window = new WindowState(l2 + 1, l3 + l4);
        tunnelSession.startedAt = l;
        tunnelSession.retried = true;
        String connector = "E2E_READ";
        // The decoder and the chained task get the same plaintext array and the same 12.
        RelayMessageDecoder decoder = new RelayMessageDecoder(plaintext, 12);
        ChainedTask chainedTask = new ChainedTask(tunnelSession, this.callback, plaintext, this.handler, 12);
        tunnelSession.executeOn(tunnelSession.executor, connector, decoder, chainedTask);
        return Unit.INSTANCE;
    }
}
