/*
 * Acts only on ACTION_BOOT_COMPLETED. It keeps the broadcast open, reads the controller's choices
 * revision under that object's lock, and queues a DelayedAction on the controller's executor with
 * the pending result wrapped in a DispatchTask6.
 */
package org.draranex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DelayedAction;
import unnamed.DispatchTask6;
import unnamed.NotificationController;
import unnamed.Objects2;
import unnamed.CatalogInfo;

/** Resumes notification work after the device has completed boot. */
public final class DraraNexNotificationBootReceiver extends BroadcastReceiver {

  public static final int RECEIVER_FLAGS = 0;
  @Override
  public final void onReceive(Context context, Intent intent) {
    if (!Objects2.safeEquals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) return;
    // goAsync keeps the broadcast alive after onReceive returns, until finish is called on the
    // result.
    BroadcastReceiver.PendingResult result = goAsync();
    Context appContext = context.getApplicationContext();
    NotificationController controller =
        ((DraraNexApplication) appContext).getController();
    DispatchTask6 callback = new DispatchTask6(11, result);
    CatalogInfo recoveryState = controller.choices;
    long epoch;
    synchronized (recoveryState) {
      epoch = recoveryState.revision;
    }
    controller.executor.execute(new DelayedAction(controller, epoch, callback, 3));
  }
}
