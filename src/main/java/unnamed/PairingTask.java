/*
 * Runs one of four pairing actions on a SecureSession2, chosen by mode, and returns a
 * CompletableFuture for its outcome. Mode 0 submits work to the session store's SerialExecutor and
 * records the future as the session's pendingPairing. The submitted task is handed a mode-3
 * PairingTask, and calling that runs the default branch. Modes 1 and 2 move the state from WAITING
 * to PAIRING and then pair with the stored session or issue a request. The default branch
 * registers a pending future under pendingLock, opens a stream and chains ten SessionStep stages
 * onto it.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class PairingTask implements Task {
    /**
     * Selects the branch in call(). Only 0, 1 and 2 have their own cases, so every other value
     * runs the default handshake branch.
     */
    public final int mode;
    public final SecureSession2 owner;

    public PairingTask(SecureSession2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        CompletableFuture resultFuture;
        int mode = this.mode;
        SecureSession2 self = this.owner;
        switch (mode) {
            case 0:
                ConnectionErrorCode errorCode = ConnectionErrorCode.CLOSED;
                // Built before the branch is chosen and passed to both the SubmitTask and the
                // DeferredTask. Its mode 3 lands in the default branch when it is called.
                PairingTask pairingTask = new PairingTask(self, 3);
                RelayOpeningLease stream = self.deviceRegistry;
                RelayClient streamSender = self.sessionStore;
                // The lease path is taken only when the session holds a deviceRegistry lease.
                // Otherwise the deferred path passes keyProvider instead.
                if (stream != null) {
                    Object object = self.lock;
                    if (object != null) {
                        // Bound references to the session's allowed() and close() methods, so the
                        // submitted task can call them later on the executor thread.
                        ReflectiveAction allowedActionValue = new ReflectiveAction(0, self, SecureSession2.class, "allowed", "allowed()Z", 0);
                        ReflectiveAction allowedActionForHangupValue = new ReflectiveAction(0, self, SecureSession2.class, "close", "close()V", 1);
                        CompletableFuture blockingFuture = new CompletableFuture();
                        // Submission happens only when the lease still points at this session's
                        // lock and relay and its cancelled flag reads true. Any mismatch returns a
                        // future already failed with STATE, and nothing is submitted.
                        if (stream.link == object && stream.relay == streamSender && stream.cancelled.get()) {
                            try {
                                MessageChannel channel = streamSender.executor;
                                SubmitTask task = new SubmitTask(streamSender, stream, blockingFuture, allowedActionValue, allowedActionForHangupValue, pairingTask, 3);
                                ((SerialExecutor) channel).execute(task);
                            } catch (Exception e) {
                                // A rejected submission, or an executor that is not a
                                // SerialExecutor, fails the future with CLOSED and closes the
                                // lease so it is not left open.
                                blockingFuture.completeExceptionally(new ClosedException(errorCode, 0));
                                stream.close();
                            }
                            // The dispatcher is attached after submission on both outcomes, so it
                            // runs once the future completes, whether normally or exceptionally.
                            StepDispatcher dispatcher = new StepDispatcher(blockingFuture, stream, 16);
                            blockingFuture.whenComplete(new TypedDispatchConsumer(dispatcher, 3));
                            resultFuture = blockingFuture;
                        } else {
                            resultFuture = ProtocolUtil.failedFuture(ConnectionErrorCode.STATE);
                        }
                    } else {
                        ThrowHelpers.throwIllegalState("Required value was null.");
                        return null;
                    }
                } else {
                    // Without a lease there is nothing to close on failure, so the catch below
                    // only fails the future.
                    Task keyChannel = self.keyProvider;
                    TaskSupplier allowedActionValue = new TaskSupplier(0, self, SecureSession2.class, "allowed", "allowed()Z", 29);
                    CompletableFuture blockingFuture = new CompletableFuture();
                    try {
                        MessageChannel channel = streamSender.executor;
                        DeferredTask task = new DeferredTask(streamSender, allowedActionValue, blockingFuture, keyChannel, pairingTask, 3);
                        ((SerialExecutor) channel).execute(task);
                    } catch (Exception e) {
                        blockingFuture.completeExceptionally(new ClosedException(errorCode, 0));
                    }
                    resultFuture = blockingFuture;
                }
                // Both sub-paths store their future as pendingPairing before returning it, so the
                // session can reach it while pairing is in flight.
                self.pendingPairing = resultFuture;

                return resultFuture;

            case 1:
                self.transitionState(ConnectionState4.WAITING, ConnectionState4.PAIRING);
                RatchetKeyIssuer pairedSession = self.pairedSession;
                if (pairedSession != null) {
                    // Pairing needs pairedSession to be set beforehand. When it is null,
                    // throwIllegalState is called instead.
                    resultFuture = self.pairWith(pairedSession);
                } else {
                    ThrowHelpers.throwIllegalState("Required value was null.");
                    resultFuture = null;
                }
                return resultFuture;

            case 2:
                self.transitionState(ConnectionState4.WAITING, ConnectionState4.PAIRING);
                // The request is passed a 30000 timeout value. Its result is then mapped through
                // SessionStep 5, synchronously with thenApply.
                CompletableFuture initialFuture = self.requestThen(30000L, new UiActionFunction(23));
                SessionStep consumer = new SessionStep(self, 5);
                CompletableFuture composedFuture = initialFuture.thenApply(new TaggedFunction(consumer, 15));
                return composedFuture;

            default:
                SessionKeyHolder tracker = self.tokenStore;
                if (tracker != null) {
                    // The INITIALIZER_STARTED stage is recorded only when a tokenStore exists. A
                    // null tracker skips it silently.
                    tracker.ensureEntry(HandshakeStage.INITIALIZER_STARTED);
                }
                // ensureUsable, registering kernelFuture and assigning pendingTimeout all happen
                // under pendingLock, so other holders of that lock see them together.
                synchronized (self.pendingLock) {
                    self.ensureUsable();

                    CompletableFuture kernelFuture = new CompletableFuture();
                    // kernelFuture is both tracked in pendingFutures and handed to openStream as
                    // its input future.
                    self.pendingFutures.add(kernelFuture);
                    CompletableFuture chainedFuture = kernelFuture;

                    RelayClient transport = self.sessionStore;
                    ReflectiveAction allowedActionValue = new ReflectiveAction(0, self, SecureSession2.class, "allowed", "allowed()Z", 2);

                    // Falls back to false when the key provider throws
                    Object rawStartKernel;
                    // The flag is true only when keyProvider returns ContactState.DATA. A throw is
                    // captured as a Failure, and the openStream call turns it into Boolean.FALSE.
                    try {
                        rawStartKernel = self.keyProvider.call() == ContactState.DATA;
                    } catch (Throwable th) {
                        rawStartKernel = new Failure(th);
                    }
                    CompletableFuture channelFuture = transport.openStream(allowedActionValue, (Boolean) (rawStartKernel instanceof Failure ? Boolean.FALSE : rawStartKernel), chainedFuture);
                    // pendingTimeout holds the stream-opening future itself, not the end of the
                    // chain built below.
                    self.pendingTimeout = channelFuture;
                    chainedFuture = channelFuture;

                    // Each thenCompose stage starts only after the previous one completes. The
                    // step ids run 14, 20, 21, 22, 23, 15, 16, 17, 18, and an exception at any
                    // stage skips every later one and fails the result.
                    SessionStep handler = new SessionStep(self, 14);
                    chainedFuture = chainedFuture.thenCompose(new FunctionAdapter(handler, 3));
                    SessionStep handler2 = new SessionStep(self, 20);
                    chainedFuture = chainedFuture.thenCompose(new FunctionAdapter(handler2, 4));
                    SessionStep handler3 = new SessionStep(self, 21);
                    chainedFuture = chainedFuture.thenCompose(new FunctionAdapter(handler3, 5));
                    SessionStep handler4 = new SessionStep(self, 22);
                    chainedFuture = chainedFuture.thenCompose(new FunctionAdapter(handler4, 6));
                    SessionStep handler5 = new SessionStep(self, 23);
                    chainedFuture = chainedFuture.thenCompose(new FunctionAdapter(handler5, 7));
                    SessionStep handler6 = new SessionStep(self, 15);
                    chainedFuture = chainedFuture.thenCompose(new TaggedFunction(handler6, 28));
                    SessionStep handler7 = new SessionStep(self, 16);
                    chainedFuture = chainedFuture.thenCompose(new TaggedFunction(handler7, 29));
                    SessionStep handler8 = new SessionStep(self, 17);
                    chainedFuture = chainedFuture.thenCompose(new FunctionAdapter(handler8, 0));
                    SessionStep handler9 = new SessionStep(self, 18);
                    chainedFuture = chainedFuture.thenCompose(new FunctionAdapter(handler9, 1));

                    SessionStep finalStep = new SessionStep(self, 19);
                    // The last step, 19, is applied with thenApply, so it maps the final value
                    // instead of returning another future.
                    resultFuture = chainedFuture.thenApply(new FunctionAdapter(finalStep, 2));
                }
                return resultFuture;
        }
    }
}
