/*
 * Links one target object to a HandlePool. A success or failure report for that same object
 * returns this token to the pool with true or false, while a report for any other object only logs
 * an error. recycle() moves the volatile state from 0 to 1 and throws if the state is already 1.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LeaseToken extends ValueObserver {
  public static final AtomicIntegerFieldUpdater stateUpdater = AtomicIntegerFieldUpdater.newUpdater(LeaseToken.class, "state");
  public Object target;
  private volatile int state;
  public final HandlePool handle;

  public LeaseToken(HandlePool handle)
  {
    this.handle = handle;
  }

  @Override
  public final void onSuccess(Object value) {
    if (value == this.target) {
      handle.recycle(this, true);
      return;
    }
    ErrorReporter.report("object does not belong to handle");
  }

  @Override
  public final void onFailure(Object value) {
    if (value == this.target) {
      handle.recycle(this, false);
      return;
    }
    ErrorReporter.report("object does not belong to handle");
  }

  public final void recycle() {
    if (this.state != 1) {
      // mark as recycled
      LeaseToken.stateUpdater.lazySet(this, 1);
      return;
    }
    ThrowHelpers.throwIllegalState("Object has been recycled already.");
  }
}
