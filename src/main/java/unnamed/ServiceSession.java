/*
 * Sends recovery relay and provision requests to a service resolved by id, re-validating it before
 * and after each call. Every call starts from currentState(), matches an origin by service id and
 * nonce, checks the key is allowed, and resolves the live service. It then confirms with
 * requireUnchanged that the service still matches that origin, opens an optional channel and a TLS
 * client, and sends. Channels and clients are kept in the shared resources set while in flight, so
 * close() can tear down whatever is still open. Once closed is set, isAllowedKey answers false and
 * register closes any late resource itself.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceSession implements AutoCloseable {
  /**
   * Asked afresh on every currentState() call, so each check reads the state as it is at that
   * moment.
   */
  public final SyncJob holder;
  public final SwitchingTask serviceLocator;

  /**
   * Holds channels and clients of calls still running. Each call removes its own entries when it
   * finishes, and close() closes whatever remains.
   */
  public final ConcurrentHashMap.KeySetView<AutoCloseable, Boolean> resources = ConcurrentHashMap.newKeySet();
  public final AtomicBoolean closed = new AtomicBoolean(false);

  public ServiceSession(SyncJob holder, SwitchingTask serviceLocator) {
    this.holder = holder;
    this.serviceLocator = serviceLocator;
  }

  /**
   * Sends a relay request to the service matched by serviceId and the request nonce, returning its
   * response. Callback progress is routed through a StepDispatcher.
   */
  public final RecoveryRelayResponse invokeSerialized(
          String serviceId,
          RecoveryRelayRequest request,
          BinaryOperation callback) {
    try {
      RecoveryServiceOrigin origin = currentState().findMatchingService(serviceId, request.nonce.toByteArray());
      String originId = origin.serviceId;
      if (isAllowedKey(originId)) {
        AutoCloseable resource = (AutoCloseable) serviceLocator.resolve(originId);
        // The resolved service is closed when the call ends, whether it returns or throws.
        try (resource) {
          CloseableScope rawService = (CloseableScope) resource;
          // Guards against sending to a live service whose id, backing or key state differs from
          // the origin just matched.
          requireUnchanged(origin, rawService);
          AccessPolicy policy = rawService.policy;
          // Without a policy the channel stays null. try-with-resources skips closing a null
          // resource, and the client is given the null channel.
          ManagedResource channel = policy != null ? policy.openChannel(false) : null;
          try (channel) {
            if (channel != null) {
              // Kept in the session set as well as on the service, so a session close reaches the
              // channel while the call is running.
              register(channel);
              rawService.register(channel);
            }
            RecoveryRelayResponse response;
            try {
              RecoveryRelayTlsConfig endpoint = (RecoveryRelayTlsConfig) rawService.origin.recovery.relayEndpoint;
              if (endpoint == null) {
                throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
              }
              RecoveryTlsClient client = new RecoveryTlsClient(endpoint, channel);
              try (client) {
                register(client);
                try {
                  rawService.register(client);
                  // Validity is checked again after the reply. If the service went invalid while
                  // the request was in flight, SERVICE is raised instead of returning the
                  // response.
                  response = client.send(request, new StepDispatcher(rawService, callback, 14));
                  if (!(Boolean) rawService.validity.get()) {
                    throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
                  }
                } finally {
                  // Removal happens in finally so the set only holds clients of running calls; the
                  // client itself is closed by the surrounding try-with-resources.
                  resources.remove(client);
                }
              }
            } finally {
              if (channel != null) {
                resources.remove(channel);
              }
            }
            return response;
          }
        }
      }
      // Reached when the matched origin's key is not allowed, including after the session has been
      // closed.
      Failures.reject(SyncStatus.SERVICE);
      return null;
    } catch (Throwable thrown) {
      // Rethrows checked exceptions unchanged, so callers see the original exception type without
      // a throws clause.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same flow as invokeSerialized but for provision requests. The channel is opened with true
   * instead of false, and the client also receives a SyncStep wrapping the service's validity
   * task.
   */
  public final RecoveryProvisionResult invokeTyped(
          String serviceId,
          RecoveryProvisionRequest request,
          BinaryOperation callback) {
    try {
      RecoveryServiceOrigin origin = currentState().findMatchingService(serviceId, request.getNonceBytes());
      String originId = origin.serviceId;
      if (isAllowedKey(originId)) {
        AutoCloseable resource = (AutoCloseable) serviceLocator.resolve(originId);
        try (resource) {
          CloseableScope rawService = (CloseableScope) resource;
          requireUnchanged(origin, rawService);
          AccessPolicy policy = rawService.policy;
          ResourceCallTask validity = rawService.validity;
          ManagedResource channel = policy != null ? policy.openChannel(true) : null;
          try (channel) {
            if (channel != null) {
              register(channel);
              rawService.register(channel);
            }
            RecoveryProvisionResult result;
            try {
              SessionKeyHolder endpoint = (SessionKeyHolder) rawService.origin.recovery.provisionEndpoint;
              if (endpoint == null) {
                throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
              }
              SyncStep check = new SyncStep(22, validity);
              RecoveryProvisionTlsClient client = new RecoveryProvisionTlsClient(endpoint, check, channel);
              try (client) {
                register(client);
                try {
                  rawService.register(client);
                  result = client.send(request, new StepDispatcher(rawService, callback, 14));
                  if (!(Boolean) validity.get()) {
                    throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
                  }
                } finally {
                  resources.remove(client);
                }
              }
            } finally {
              if (channel != null) {
                resources.remove(channel);
              }
            }
            return result;
          }
        }
      }
      Failures.reject(SyncStatus.SERVICE);
      return null;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Adds first and checks closed second. Because close() sets closed before reading the set, a
   * racing register either lands in close's iteration or sees closed and tears the resource down
   * itself.
   */
  public final void register(AutoCloseable resource) {
    try {
      resources.add(resource);
      if (closed.get()) {
        resources.remove(resource);
        // The session is already closed, so the resource is released right away.
        if (!(resource instanceof AutoCloseable)) {
          if (resource instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) resource;
            if (service != ForkJoinPool.commonPool()) {
              boolean terminated = service.isTerminated();
              if (!terminated) {
                service.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                  try {
                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                  } catch (InterruptedException e) {
                    if (!interrupted) {
                      service.shutdownNow();
                      interrupted = true;
                    }
                  }
                }
                if (interrupted) {
                  Thread.currentThread().interrupt();
                }
              }
            }
          } else {
            if (!(resource instanceof TypedArray)) {
              Failures.unsupported();
              return;
            }
            ((TypedArray) resource).recycle();
          }
        } else {
          resource.close();
        }
        // Even after the late resource has been released, the caller is told the session is
        // CLOSED.
        Failures.reject(SyncStatus.CLOSED);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Passes only if the key is still allowed, the service is valid, and its id, backing string and
   * copied key state all equal those of the origin.
   */
  public final void requireUnchanged(RecoveryServiceOrigin origin,
                                     CloseableScope rawService) {
    var serviceId = origin.serviceId;
    var recovery = origin.recovery;
    if (!(isAllowedKey(serviceId)
        && (Boolean) rawService.validity.get()
        && Checks.areEqual(rawService.origin.serviceId, serviceId)
        && ((String) rawService.origin.recovery.backing).equals((String) recovery.backing)
        && Arrays.equals(rawService.origin.recovery.copyStateV(), recovery.copyStateV())))
      Failures.reject(SyncStatus.SERVICE);
  }

  @Override public void close() throws Exception {
    // Set before reading the set, so concurrent register calls see the flag and close their own
    // resources.
    closed.set(true);
    Exception failure = null;
    for (AutoCloseable resource : (List<AutoCloseable>) ListUtil.toList(resources)) {
      if (resource instanceof AutoCloseable) {
        try {
          resource.close();
        } catch (Exception e) {
          // Every resource is still tried. The first failure is thrown at the end, and later ones
          // are attached to it as suppressed.
          if (failure == null) {
            failure = e;
          } else {
            failure.addSuppressed(e);
          }
        }
        continue;
      }
      if (resource instanceof ExecutorService) {
        ExecutorService service = (ExecutorService) resource;
        if (service == ForkJoinPool.commonPool()) {
          continue;
        }
        boolean terminated = service.isTerminated();
        if (!terminated) {
          service.shutdown();
          boolean interrupted = false;
          while (!terminated) {
            try {
              terminated = service.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
              if (!interrupted) {
                service.shutdownNow();
                interrupted = true;
              }
            }
          }
          if (interrupted) {
            Thread.currentThread().interrupt();
          }
        }
        continue;
      }
      if (resource instanceof TypedArray) {
        ((TypedArray) resource).recycle();
        continue;
      }
      Failures.unsupported();
      return;
    }
    resources.clear();
    if (failure != null) {
      throw failure;
    }
  }

  public final boolean isAllowedKey(String serviceId) {
    // Checks the closed flag first, so a closed session denies every key without reading the
    // state.
    return (!closed.get()) && ((Basis) currentState().second).isAllowedKey(serviceId);
  }

  /**
   * True only when exactly one origin has this backing and key. For example, zero matches give
   * false, one match gives that origin's allowed-key answer, and a second match clears the
   * candidate and gives false.
   */
  public final boolean containsEntry(String backing, byte[] recoveryKey) {
    Objects.requireNonNull(recoveryKey);
    var origin = currentState();
    // Read after taking the state, so a session closed during the lookup still answers false.
    if (closed.get()) return false;
    var matchFirst = true;
    RecoveryServiceOrigin first = null;
    for (Object item : (List) origin.first) {
      var candidate = (RecoveryServiceOrigin) item;
      if (((String) candidate.recovery.backing).equals(backing)
          && Arrays.equals(candidate.recovery.copyStateV(), recoveryKey)) {
        // Only a single matching entry counts; a second match means no entry.
        if (!matchFirst) {
          first = null;
          break;
        }
        matchFirst = false;
        first = candidate;
      }
    }
    return first != null && ((Basis) origin.second).isAllowedKey(first.serviceId);
  }

  /** isAllowedKey under the names the inbox and sync jobs ask it by. */
  public final boolean isKeyActive(String serviceKey) {
    return isAllowedKey(serviceKey);
  }

  public final boolean isOwned(String serviceKey) {
    return isAllowedKey(serviceKey);
  }

  /** The current service state, which holds the service keys. */
  public final DualHolder serviceKeys() {
    return currentState();
  }

  /** The service plan under the name a route message sender reads it by. */
  public final DualHolder routing() {
    return currentState();
  }

  /** The current service state, as a keyring is read. */
  public final DualHolder current() {
    return currentState();
  }

  /**
   * The returned holder's first element is the origin list and its second element the Basis that
   * decides which keys are allowed.
   */
  public final DualHolder currentState() {
    return (DualHolder) holder.execute();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
