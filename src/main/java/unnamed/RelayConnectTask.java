/*
 * Runs a media refresh for one live table only if a chain of checks holds. The gate must pass both
 * before and after the account snapshot is fetched. The media binding must match that account, and
 * the offer must still be current. The given handle must be non-null, be both the controller's and
 * the session's current table, be open, and match the binding's room. The task then schedules a
 * step, runs deliveries under a timing trace, and sets the progress flag. Any failed check ends in
 * Checks.fail.
 */
package unnamed;

public final class RelayConnectTask implements Task {
    public final SessionValidator gate;
    public final TableController relay;
    public final MediaImportTarget sessionState;
    public final LiveTableHandle channel;
    public final AppSession connection;
    public final BooleanHolder progress;
    public final String path;
    public final DocumentType body;
    public final byte[] payload;

    public RelayConnectTask(SessionValidator gate, TableController relay, MediaImportTarget sessionState,
                            LiveTableHandle channel, AppSession connection, BooleanHolder progress, String path,
                            DocumentType body, byte[] payload) {
        this.gate = gate;
        this.relay = relay;
        this.sessionState = sessionState;
        this.channel = channel;
        this.connection = connection;
        this.progress = progress;
        this.path = path;
        this.body = body;
        this.payload = payload;
    }

    @Override
    public final Object get() {
        try {
            SessionValidator captured0 = this.gate;
            TableController captured1 = this.relay;
            MediaImportTarget captured2 = this.sessionState;
            LiveTableHandle captured3 = this.channel;
            AppSession captured4 = this.connection;
            BooleanHolder captured5 = this.progress;
            String captured6 = this.path;
            DocumentType captured7 = this.body;
            byte[] captured8 = this.payload;
            // The gate is checked again after the blocking fetch, because the session may have
            // changed while this thread waited.
            if ((Boolean) captured0.get()) {
                // Submits to the controller's scheduler and blocks on Future.get. Interruption and
                // execution failures escape through sneakyThrow.
                AccountSnapshot client = (AccountSnapshot) captured1.scheduler.submit(new ValueTask(captured1.app, 26)).get();
                if ((Boolean) captured0.get()) {
                    TavoloMediaBinding binding = captured2.mediaSource;
                    client.getClass();
                    if (binding.matches(client) && captured1.isOfferCurrent(captured2)) {
                        if (captured3 != null) {
                            // Identity comparisons: this handle must be the same object as both
                            // the controller's connection and the session's current table.
                            if (captured1.connection == captured3 && captured4.currentTable() == captured3 && captured3.isOpen()) {
                                TavoloMediaBinding binding1 = captured2.mediaSource;
                                Controller table = captured3.backend;
                                RosterMessage selectedCircle = table.roster;
                                String label = (String) selectedCircle.circle;
                                if (binding1.matchesRoom(selectedCircle.rosterId, label, table.roomKey)) {
                                    DispatchTask7 x = new DispatchTask7(captured0, captured1, captured3, captured4, captured2, 8);
                                    // One IdentityKeyHolder is shared by the action and the
                                    // completion callback, so the callback can see what the action
                                    // stored in it.
                                    IdentityKeyHolder c = new IdentityKeyHolder();
                                    ObjectClickHandler a = new ObjectClickHandler(c, captured1, x, captured6, captured7, captured8, 4);
                                    DispatchTask7 onDone = new DispatchTask7(captured1, captured3, c, captured2, x, 9);
                                    Scheduler.schedule(x, a, onDone);
                                    TimingRecorder tracer = captured1.tracer;
                                    TableEvent step = TableEvent.TABLE_MEDIA_REFRESH;
                                    tracer.getClass();
                                    EventToken token = tracer.captureSnapshot();
                                    // The result starts as FAILED, so a throw from
                                    // handleDeliveries is still recorded as a failed sample before
                                    // it propagates.
                                    CompletionStatus result = CompletionStatus.FAILED;
                                    try {
                                        captured1.handleDeliveries();
                                        result = CompletionStatus.COMPLETE;
                                    } finally {
                                        TimingRecorder.recordSample(tracer, step, token, result, null, null, null, null, null, 248);
                                    }
                                    // The progress flag is set only after deliveries finish
                                    // without throwing.
                                    captured5.flag = true;
                                    return UnitType.a;
                                }
                            }
                            // Covers a handle that is not current or not open, and a room that
                            // does not match.
                            Checks.fail("Check failed.");
                            return null;
                        }
                        Checks.fail("Required value was null.");
                        return null;
                    }
                }
                Checks.fail("Check failed.");
                return null;
            }
            Checks.fail("Check failed.");
            return null;
        } catch (Throwable thrown) {
            // Checked exceptions from the blocking get are rethrown unchanged, without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
