/*
 * Runs a foreground service that keeps a network callback registered and hands work to the
 * NotificationController. onCreate creates both notification channels, enters the foreground with
 * an ongoing notice that carries a disable action, and registers the default network callback.
 * Each start either handles that disable action or claims the controller and queues a ChoiceTask
 * with the current choices revision. onDestroy detaches the ConnectionTracker, unregisters the
 * callback and releases the controller. The show methods post notices on the pending channel and
 * return whether one was posted.
 */
package org.draranex.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import org.draranex.app.alpha4.R;

import unnamed.ChoiceTask;
import unnamed.ConnectionTracker;
import unnamed.ConnectivityCallback;
import unnamed.NotificationController;
import unnamed.Objects2;
import unnamed.CatalogInfo;
import unnamed.DispatchTask2;
import unnamed.Snapshot;

/** App-owned foreground listener. */
public final class DraraNexNotificationService extends Service {
  /**
   * Id of the ongoing foreground notice; the other notices use 4102 and 4103, so they do not
   * replace it.
   */
  private static final int SERVICE_NOTIFICATION_ID = 4101;
  private static final String DISABLE_ACTION = "org.draranex.app.notifications.DISABLE";
  public boolean networkCallbackRegistered;
  public final ConnectionTracker connectionState;
  public final ConnectivityCallback networkCallback;

  public DraraNexNotificationService() {
    ConnectionTracker tracker = new ConnectionTracker();
    tracker.idle = true;
    tracker.snapshot = new Snapshot(0L, 0L, false);
    connectionState = tracker;
    networkCallback = new ConnectivityCallback(this);
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, not bound.
    return null;
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    NotificationManager manager = getNotificationManager();
    NotificationChannel listener =
        new NotificationChannel(
            "draranex-listener-v1",
            "Ascolto in background",
            NotificationManager.IMPORTANCE_LOW);
    listener.setDescription(
        "Il servizio interno di DraraNex per ricevere avvisi senza servizi Google.");
    listener.setShowBadge(false);
    listener.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    manager.createNotificationChannel(listener);
    NotificationManager manager2 =
        getNotificationManager();
    NotificationChannel pending =
        new NotificationChannel(
            "draranex-pending-v1",
            "Avvisi di DraraNex",
            NotificationManager.IMPORTANCE_DEFAULT);
    pending.setDescription("Avvisi generici, senza nomi o contenuti.");
    pending.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    manager2.createNotificationChannel(pending);
    // The disable action targets this same service, and onStartCommand recognises it by its action
    // string; FLAG_IMMUTABLE is required on API 31 and up.
    PendingIntent disable =
        PendingIntent.getService(
            this,
            2,
            new Intent(this, DraraNexNotificationService.class).setAction(DISABLE_ACTION),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification notification =
        createNotificationBuilder("draranex-listener-v1")
            .setContentTitle("DraraNex")
            .setContentText("Avvisi in background abilitati")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(new Notification.Action.Builder(null, "Disattiva", disable).build())
            .build();
    // From API 34 a foreground service type must be passed; the special-use type is given here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      startForeground(
          SERVICE_NOTIFICATION_ID,
          notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    } else {
      startForeground(SERVICE_NOTIFICATION_ID, notification);
    }
    // A failed registration is ignored and leaves the flag false, so onDestroy skips the
    // unregister.
    try {
      getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
      networkCallbackRegistered = true;
    } catch (Throwable error) {
    }
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // The intent is null when the system restarts a sticky service, so the action is read
    // null-safely; the disable action only calls refreshAsync and returns START_NOT_STICKY.
    if (Objects2.safeEquals(intent != null ? intent.getAction() : null, DISABLE_ACTION)) {
      getController().refreshAsync();
      return START_NOT_STICKY;
    }
    NotificationController controller = getController();
    // Only the ENABLE action carries a choice, read from the extra with -1 when it is absent; any
    // other start passes null.
    Long choiceId = Objects2.safeEquals(intent != null ? intent.getAction() : null, "org.draranex.app.notifications.ENABLE")
            ? Long.valueOf(intent.getLongExtra("notificationChoice", -1L))
            : null;
    controller.service = this;
    // The revision is read under the choices lock and passed to ChoiceTask; START_STICKY asks the
    // system to recreate the service if it is killed.
    CatalogInfo recoveryState = controller.choices;
    long epoch;
    synchronized (recoveryState) {
      epoch = recoveryState.revision;
    }
    controller.executor.execute(new ChoiceTask(controller, this, epoch, choiceId, 0));
    return START_STICKY;
  }

  @Override
  public final void onDestroy() {
    ConnectionTracker tracker = connectionState;
    synchronized (tracker) {
      // The detached flag makes this block run only once; addExact throws ArithmeticException on
      // overflow instead of wrapping, and signal is called after the fields are reset.
      if (!tracker.detached) {
        tracker.detached = true;
        tracker.pendingRequest = null;
        tracker.running = false;
        tracker.idle = true;
        tracker.generation = Math.addExact(tracker.generation, 1L);
        tracker.signal();
      }
    }
    if (networkCallbackRegistered) {
      try {
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
      } catch (Throwable ignored) {
      }
    }
    // Release the controller's session if it still belongs to this service.
    NotificationController controller = getController();
    if (controller.service == this) {
      controller.service = null;
      controller.cancelSession();
    }
    super.onDestroy();
  }

  public final void relayEvent(Snapshot event) {
    // Null events are dropped; others are handled on the controller's executor, not the caller's
    // thread.
    if (event != null) {
      NotificationController controller = getController();
      controller.executor.execute(new DispatchTask2(controller, this, event, 5));
    }
  }

  public final boolean showGeneric() {
    // Returns false without posting when the controller reports no permission or the channel is
    // set to IMPORTANCE_NONE; a missing channel does not block the post.
    if (!getController().hasPermission()) return false;
    NotificationChannel ch = getNotificationManager().getNotificationChannel("draranex-pending-v1");
    if (ch != null && ch.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
    try {
      // The fixed id 4102 replaces any earlier generic notice, and setOnlyAlertOnce keeps a
      // replacement from alerting again; any exception from notify returns false.
      getNotificationManager()
          .notify(
              4102,
              createNotificationBuilder("draranex-pending-v1")
                  .setContentTitle("DraraNex")
                  .setContentText("Ci sono novit\u00e0. Apri DraraNex per verificarle.")
                  .setOnlyAlertOnce(true)
                  .setAutoCancel(true)
                  .build());
      return true;
    } catch (Throwable error) {
      return false;
    }
  }

  public final boolean showSeatedAlert() {
    if (!getController().hasPermission()) return false;
    NotificationChannel ch = getNotificationManager().getNotificationChannel("draranex-pending-v1");
    if (ch != null && ch.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
    try {
      String alertText =
          "Qualcuno si \u00e8 seduto a un tuo tavolo. Apri DraraNex per verificare chi \u00e8 presente.";
      // Id 4103 keeps this alert apart from the generic notice; setOnlyAlertOnce(false) makes each
      // repost alert again, and BigTextStyle lets the long text expand.
      getNotificationManager()
          .notify(
              4103,
              createNotificationBuilder("draranex-pending-v1")
                  .setContentTitle("DraraNex")
                  .setContentText(alertText)
                  .setStyle(new Notification.BigTextStyle().bigText(alertText))
                  .setOnlyAlertOnce(false)
                  .setAutoCancel(true)
                  .build());
      return true;
    } catch (Throwable error) {
      return false;
    }
  }

  public final Notification.Builder createNotificationBuilder(String channelId) {
    // Every notice opens DraraNexActivity. NEW_TASK is needed to start an activity from a service,
    // and CLEAR_TOP closes any activities above an existing instance.
    PendingIntent contentIntent =
        PendingIntent.getActivity(
            this,
            1,
            new Intent(this, DraraNexActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // VISIBILITY_PRIVATE hides the notice text on a secure lock screen.
    return new Notification.Builder(this, channelId)
        .setSmallIcon(R.drawable.draranex_notification_icon)
        .setContentIntent(contentIntent)
        .setShowWhen(false)
        .setVisibility(Notification.VISIBILITY_PRIVATE);
  }

  public final NotificationController getController() {
    Application application = getApplication();
    // The cast throws if the application object is not a DraraNexApplication.
    return ((DraraNexApplication) application).getController();
  }

  public final NotificationManager getNotificationManager() {
    return getSystemService(NotificationManager.class);
  }
}
