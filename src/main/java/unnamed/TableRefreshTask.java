/*
 * Runs once to refresh a table's contacts and rebind a peer's control session. It acts only while
 * every object captured at construction is still current under the session's state lock: the
 * table, backend, binding, registered peer and bound session. When the backend reports the binding
 * not live, the contacts are replaced by the backend members. The peer's single member entry is
 * then bound if its serialized descriptor and certificate equal the peer's. Errors lead to cleanup
 * only when the table is closing, and the binding's in-flight flag is cleared after every run that
 * gets past the start guard.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TableRefreshTask implements Runnable {
  public final AppSession table;
  public final LiveTableHandle expected;
  public final ControlSocialLiveBackend master;
  public final PeerConnection job;
  public final TableBinding binding;
  public final AtomicBoolean started;

  public TableRefreshTask(
      AppSession table,
      LiveTableHandle expected,
      ControlSocialLiveBackend master,
      PeerConnection job,
      TableBinding binding) {
    // A null expected handle fails here at construction rather than later inside run.
    expected.getClass();
    this.table = table;
    this.expected = expected;
    this.master = master;
    this.job = job;
    this.binding = binding;
    this.started = new AtomicBoolean(false);
  }

  @Override
  public void run() {
    // compareAndSet lets only the first call through; repeat calls return at once and also skip
    // the finally that clears inFlight.
    if (!this.started.compareAndSet(false, true)) {
      return;
    }
    try {
      AppSession app = this.table;
      // Every test below compares references, so replacing the table, backend, binding or peer
      // after construction turns the run into a no-op.
      synchronized (app.stateLock) {
        String peerPath = job.remoteInfo.identity.personId.value;
        if (app.currentTable() == expected
            && expected.resources == master
            && app.bindings.get(peerPath) == binding) {
          Object registered = app.peersByPath.get(ProtocolCodec.pathOf(this.job.peerInfo));
          PeerConnection peer = this.job;
          if (registered == peer && peer.isReady()) {
            ControlSession jobSession = this.job.session;
            ControlSession boundSession = this.binding.session;
            if (jobSession == boundSession
                && boundSession.isReady()
                && Objects2.equal(
                    this.binding.session.readyPeerId(), this.binding.key)) {
              // After the tick, the current table and the peer's readiness are checked again
              // before any contact is changed.
              this.master.backendConnection.tickSessions();
              if (app.currentTable() == this.expected
                  && this.job.isReady()
                  && !this.master.backendConnection.isBindingLive(peerPath, this.binding.session)) {
                app.contacts.replaceWith(this.expected.backend.members);
                Iterator iterator = this.expected.backend.members.iterator();
                Object match = null;
                int found = 0;
                Object candidate = null;
                // Looks for exactly one member whose label equals the peer's path. A second hit
                // breaks with match still null, so duplicates bind nothing. With path p, labels
                // [p, q] give the first entry and [p, p] give none.
                while (true) {
                  if (!iterator.hasNext()) {
                    if (found != 0) {
                      match = candidate;
                    }
                    break;
                  }
                  Object current;
                  Object item = current = iterator.next();
                  if (!((Entry) current).label.equals(ProtocolCodec.pathOf(this.job.peerInfo))) {
                    continue;
                  }
                  if (found != 0) {
                    break;
                  }
                  found = 1;
                  candidate = item;
                }
                Entry entry = (Entry) match;
                // Descriptors and certificates are compared through their serialized bytes, so
                // both must encode identically before the bind happens.
                if (entry != null
                    && (Arrays.equals(
                            IdentityRecoveryCodec.serializeAccountDescriptor(entry.descriptor),
                            IdentityRecoveryCodec.serializeAccountDescriptor(
                                this.job.remoteInfo.descriptor))
                        && Arrays.equals(
                            IdentityRecoveryCodec.serializeDeviceEpochCertificate(entry.certificate),
                            IdentityRecoveryCodec.serializeDeviceEpochCertificate(
                                this.job.remoteInfo.certificate)))) {
                  this.master.backendConnection.bindControl(entry.identity, this.binding.session);
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // The exception is swallowed; the error report and cleanup happen only when the table is
      // closing.
      if (this.table.isClosing()) {
        this.table.reportError("TABLE_MASTER_UNAVAILABLE");
        this.table.cleanup();
      }
    } finally {
      this.binding.inFlight.set(false);
    }
  }
}
