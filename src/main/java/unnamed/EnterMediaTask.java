/*
 * Runs one media-enter step for a table controller and reports the outcome to a listener on the
 * main thread. compute traces a Step under TABLE_MEDIA_ENTER. A non-null LiveTableHandle result
 * gets a router enqueued and deliveries handled. In every case a ConditionalCompletion carrying
 * the start time, expiry and listener is posted.
 */
package unnamed;

import android.os.Handler;

/**
 * Enters the table's media and then posts to the main handler whether it was applied.
 * A failure is posted as not applied and rethrown.
 */
public final class EnterMediaTask implements Task {
  public final TableController owner;
    public final Task request;
    public final MediaImportTarget session;
    public final ClientContext callback;
    public final long startTime;
    public final Long expiry;
    public final SwitchTask2 listener;

  public EnterMediaTask(
      TableController owner,
      Task request,
      MediaImportTarget session,
      ClientContext callback,
      long startTime,
      Long expiry,
      SwitchTask2 listener) {
    this.owner = owner;
    this.request = request;
    this.session = session;
    this.callback = callback;
    this.startTime = startTime;
    this.expiry = expiry;
    this.listener = listener;
  }

    @Override
    public Object compute() {
      TableController owner = this.owner;
      Handler mainHandler = owner.mainHandler;
      Task request = this.request;
      MediaImportTarget session = this.session;
      ClientContext callback = this.callback;
      long wallClockMillis = startTime;
      Long expiry = this.expiry;
      SwitchTask2 listener = this.listener;

      boolean enterMedia;
      try {

          // The tracer's result is taken as the prepared handle. Null leaves enterMedia false, so
          // the listener hears not-applied without any exception.
          LiveTableHandle prepared = (LiveTableHandle) owner.tracer.trace(TableEvent.TABLE_MEDIA_ENTER, new Step(request, owner, session, callback, 8));
          enterMedia = false;
          if (prepared != null) {

              // enterMedia becomes true only after both enqueue and handleDeliveries return
              // normally.
              owner.actionQueue.enqueue(owner.createRouter(prepared));
              owner.handleDeliveries();
              enterMedia = true;
          }
      } catch (Throwable e) {

          mainHandler.post(new ConditionalCompletion(owner, wallClockMillis, expiry, listener, false));


          throw sneakyThrow(e);
      }
      mainHandler.post(new ConditionalCompletion(owner, wallClockMillis, expiry, listener, enterMedia));
      return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
