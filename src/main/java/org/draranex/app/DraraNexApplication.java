/*
 * Holds the services and executors shared by the whole process. Services come from SafeLazy
 * fields, each wrapping a ServiceFactory with its own selector, and are read through the typed
 * getters. Private store work, relay launches and the scheduled cleanup task are all queued on the
 * one-thread executor, so they run one at a time in submission order. withAccountAuthority opens
 * the account authority vault on first use and reuses it. Some failure kinds clear trustState
 * there; resetSession also clears it, then resets the token cache, bumps the relay bridge version
 * and schedules cleanup.
 */
package org.draranex.app;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AccountOperationException;
import unnamed.ActivityLifecycleTracker;
import unnamed.ApplicationTask;
import unnamed.ByteArrays;
import unnamed.ConsumerAdapter;
import unnamed.Curve25519Field;
import unnamed.DelegatingSupplier;
import unnamed.LoadTask;
import unnamed.DualHolder;
import unnamed.EmptyState;
import unnamed.RecoveryDocumentManager;
import unnamed.LaunchTask;
import unnamed.LifecycleGuard;
import unnamed.RecoveryCoordinator;
import unnamed.RelayLeaseScope;
import unnamed.NoopSupplier;
import unnamed.NotificationController;
import unnamed.Objects2;
import unnamed.PrivateStoreTask;
import unnamed.PrivateVault;
import unnamed.ProtocolErrorCode;
import unnamed.ProtocolUtil;
import unnamed.RecoveryState;
import unnamed.RelayAccountBridge;
import unnamed.SessionMode;
import unnamed.RelayPolicy;
import unnamed.SafeLazy;
import unnamed.TableController;
import unnamed.SecureVault;
import unnamed.ServiceFactory;
import unnamed.StateCheckTask;
import unnamed.SwitchingTask;
import unnamed.ThemeCallbacks;
import unnamed.ThemeHelper;
import unnamed.TrustStateHolder;
import unnamed.TrustStore;
import unnamed.Action2;
import unnamed.Task;
import unnamed.TrustHost;
import unnamed.Transform;
import unnamed.WorkerThreadFactory;

/** Minimal application holder that wires the runtime once per process. */
public final class DraraNexApplication extends Application {

  public static final int DEFAULT_FLAGS = 0;
  /** Read by tasks only to have the class loaded; like DEFAULT_FLAGS it is 0. */
  public static final int MODE = 0;
  /**
   * startRelayRequest and refreshAccountAuthority read this at call time and pass it to the task
   * they queue; volatile, so the read sees the latest write from any thread.
   */
  public volatile long generation;
  /**
   * Set by the first refreshAccountAuthority call and reused while it stays set.
   */
  public CompletableFuture cachedAccountFuture;
  public PrivateVault lockHandle;
  /**
   * Vault cached by withAccountAuthority after its first open; null until then.
   */
  public SecureVault authorityHandle;
  public volatile int state;
  public final RelayAccountBridge relayBridge;
  public final TrustStateHolder trustState = new TrustStateHolder();
  /**
   * Same object as trustState, so locking either name takes the same monitor.
   */
  public final TrustStateHolder sessionLock = trustState;
  /**
   * Lets scheduleCleanup queue at most one cleanup task while the flag is true.
   */
  public final AtomicBoolean cleanupScheduled = new AtomicBoolean(false);
  public final SafeLazy contactStore = new SafeLazy(new ServiceFactory(this, 1));
  public final SafeLazy accountServices = new SafeLazy(new ServiceFactory(this, 2));
  /** The persona connection (accountServices) as the host of trust changes. */
  public final TrustHost trustHost = new TrustHost(new DelegatingSupplier(0, this, DraraNexApplication.class, "accountServices", "getAccountServices()Ljava/lang/Object;", 29));
  public final RecoveryState tokenCache = new RecoveryState(5);
  public final SafeLazy cacheService = new SafeLazy(new ServiceFactory(this, 3));
  public final SafeLazy syncService = new SafeLazy(new ServiceFactory(this, 4));
  public final SafeLazy statsStore = new SafeLazy(new ServiceFactory(this, 5));
  public final SafeLazy controller = new SafeLazy(new ServiceFactory(this, 6));
  public final SafeLazy coreServices = new SafeLazy(new ServiceFactory(this, 0));
  /**
   * Alias of coreServices, the selector 0 service.
   */
  public final SafeLazy storeLazy = coreServices;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Single worker: tasks run one at a time in submission order, and its queue is unbounded, so
   * execute is rejected only after shutdown.
   */
  public final ExecutorService executor =
      Executors.newSingleThreadExecutor(new WorkerThreadFactory(0));
  /**
   * Two fixed threads and a queue of 16; with both threads busy and 16 tasks waiting, a further
   * submission throws RejectedExecutionException under the default policy.
   */
  public final ThreadPoolExecutor ioPool =
      new ThreadPoolExecutor(
          2, 2, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(16), new WorkerThreadFactory(1));
  /** Relay requests and other background work share the two I/O threads. */
  public final ThreadPoolExecutor relayExecutor = ioPool;
  public final ThreadPoolExecutor backgroundExecutor = ioPool;
  public final LifecycleGuard lifecycleGuard = new LifecycleGuard();

  public DraraNexApplication() {
    // The bridge gets a SwitchingTask bound by name and descriptor to
    // closeRelayResource(AutoCloseable) on this application.
    relayBridge =
        new RelayAccountBridge(
            new NoopSupplier(16),
            new SwitchingTask(
                1,
                this,
                DraraNexApplication.class,
                "closeRelayResource",
                "closeRelayResource(Ljava/lang/AutoCloseable;)V",
                3));
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    // ThemeHelper.initialized is static, so the theme setup below runs once per process.
    if (!ThemeHelper.initialized) {
      ThemeHelper.initialized = true;
      // On API 31 and up the saved theme is applied only when the preferences already hold a theme
      // key, so a first launch keeps the default; below 31 ThemeCallbacks is registered instead.
      if (Build.VERSION.SDK_INT >= 31) {
        android.content.SharedPreferences prefs =
            getSharedPreferences("draranex_appearance", android.content.Context.MODE_PRIVATE);
        if (prefs.contains("theme")) {
          ThemeHelper.applyNightMode(this, ThemeHelper.loadTheme(this));
        }
      } else {
        registerActivityLifecycleCallbacks(new ThemeCallbacks());
      }
    }
    registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
  }

  public final Future submitTask(Transform action) {
    // Wraps the action in PrivateStoreTask mode 0 and queues it on the single worker; the Future
    // completes when that task finishes.
    return executor.submit(new PrivateStoreTask(this, action, 0));
  }

  public final Future submit(Transform action) {
    return submitTask(action);
  }

  /** Runs a task that needs no private store on the single worker, in submission order. */
  public final Future runTask(Task task) {
    return executor.submit(new LoadTask(task, null, 2));
  }

  /** Runs the action on the background executor through the deferred task path. */
  public final Future submitTaskDeferred(Transform action) {
    // Uses the same single worker as submitTask; only the PrivateStoreTask mode differs, 1 instead
    // of 0.
    return executor.submit(new PrivateStoreTask(this, action, 1));
  }

  public final void resetSession() {
    // The state is replaced under the holder's own monitor, the same one withAccountAuthority
    // takes when it clears the state after a failure.
    TrustStateHolder holder = trustState;
    synchronized (holder) {
      holder.state = new DualHolder(null, EmptyState.EMPTY, 13);
    }
    // Cleanup is scheduled last, so the queued task runs after the trust state, token cache and
    // bridge version have all changed.
    tokenCache.reset();
    relayBridge.version.incrementAndGet();
    scheduleCleanup();
  }

  public final TrustStore getContactStore() {
    return (TrustStore) contactStore.getValue();
  }

  public final RecoveryDocumentManager getStatsStore() {
    return (RecoveryDocumentManager) statsStore.getValue();
  }

  public final NotificationController getController() {
    return (NotificationController) controller.getValue();
  }

  public final NotificationController controller() {
    return getController();
  }

  /** The notification controller, under the name the meeting screen uses. */
  public final NotificationController notifier() {
    return getController();
  }

  public final RecoveryCoordinator getSyncService() {
    return (RecoveryCoordinator) syncService.getValue();
  }

  public final TableController getCacheService() {
    return (TableController) cacheService.getValue();
  }

  public final void scheduleCleanup() {
    // Only the call that flips the flag from false to true queues the task; other calls return at
    // once until the flag is set back to false.
    if (cleanupScheduled.compareAndSet(false, true)) {
      executor.execute(new ApplicationTask(2, this));
    }
  }

  public final RelayLeaseScope startRelayRequest(
      String relayUrl, String token, long timeout, SessionMode callback) {
    // The scope is made before queuing so the caller always gets one, and startGen is the
    // generation at call time, passed to LaunchTask.
    RelayLeaseScope response = new RelayLeaseScope();
    long startGen = generation;
    try {
      executor.execute(
          new LaunchTask(timeout, startGen, callback, response, token, relayUrl, this));
      return response;
    } catch (Throwable error) {
      response.leaseState.future.completeExceptionally(error);
      return response;
    }
  }

  public final void refreshAccountAuthority() {
    // The generation is read before any refresh starts, so StateCheckTask gets the value current
    // at this call.
    long n = generation;
    CompletableFuture future = cachedAccountFuture;
    // The first call starts controller.refreshAsync() and stores its future; later calls attach to
    // that same future.
    if (future == null) {
      future = getController().refreshAsync();
      cachedAccountFuture = future;
    }
    // If the future is already done, whenComplete runs the callback at once on the calling thread;
    // otherwise it runs when the future completes.
    future.whenComplete(new ConsumerAdapter(new StateCheckTask(this, n, 0), 10));
  }

  public final Object withAccountAuthority(Object action) {
    RelayAccountBridge guard = relayBridge;
    try {
      try {
        SecureVault vault = authorityHandle;
        // On the first call, or once authorityHandle is null again, the vault is opened and
        // cached.
        if (vault == null) {
          // The active relay set holds a single entry, the relay field of Objects2.rootOf(this).
          Set activeRelays = ProtocolUtil.singletonSet((String) Objects2.rootOf(this).relay);
          RelayPolicy relayPolicy = RelayPolicy.INSTANCE;
          // Each hook is bound by method name and descriptor: beforeAccountAuthorityMutation and
          // fenceRelayRuntime on this application, beforeAccountMutation and
          // beforeRelayConfigurationMutation on the controller, and open receives all four.
          DelegatingSupplier authorityMutation =
              new DelegatingSupplier(
                  0,
                  this,
                  DraraNexApplication.class,
                  "beforeAccountAuthorityMutation",
                  "beforeAccountAuthorityMutation()Ljava/lang/AutoCloseable;",
                  24);
          DelegatingSupplier accountMutation =
              new DelegatingSupplier(
                  0,
                  getController(),
                  NotificationController.class,
                  "beforeAccountMutation",
                  "beforeAccountMutation()Ljava/lang/AutoCloseable;",
                  25);
          SwitchingTask relayMutation =
              new SwitchingTask(
                  1,
                  getController(),
                  NotificationController.class,
                  "beforeRelayConfigurationMutation",
                  "beforeRelayConfigurationMutation([B)Lorg/draranex/account/AccountRelayConfigurationMutation;",
                  4);
          DelegatingSupplier fence =
              new DelegatingSupplier(
                  0,
                  this,
                  DraraNexApplication.class,
                  "fenceRelayRuntime",
                  "fenceRelayRuntime()V",
                  26);
          vault =
              Curve25519Field.open(
                  this, activeRelays, authorityMutation, relayMutation, fence, accountMutation);
          authorityHandle = vault;
        }
        // A Transform is invoked with the vault; any other action is cast to Action2, so passing
        // neither type throws ClassCastException.
        return action instanceof Transform ? ((Transform) action).invoke(vault) : ((Action2) action).invoke(vault);
      } catch (AccountOperationException error) {
        // Only these five kinds reset the trust state and invalidate the bridge; every
        // AccountOperationException is rethrown unchanged.
        if (ByteArrays.setOf(
                new ProtocolErrorCode[] {
                  ProtocolErrorCode.STORAGE,
                  ProtocolErrorCode.UNCERTAIN,
                  ProtocolErrorCode.STALE,
                  ProtocolErrorCode.PIN_MISMATCH,
                  ProtocolErrorCode.CLOSED
                })
            .contains(error.kind)) {
          // Clear the session state so the next operation has to authenticate again.
          TrustStateHolder holder = trustState;
          synchronized (holder) {
            holder.state = new DualHolder(null, EmptyState.EMPTY, 13);
          }
          guard.invalidate();
        }
        throw error;
      }
    } finally {
      // Runs after success and after any exception, including the rethrow above.
      guard.refreshVersion();
    }
  }
}
