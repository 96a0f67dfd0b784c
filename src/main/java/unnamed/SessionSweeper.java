/*
 * Periodic runnable that, in mode 0, keeps an application session's connections alive; any other
 * mode just runs the session's pending work. A sweep first delivers a pending error and stops
 * sweeping once the session is no longer alive. While connected, it sends heartbeats, rolls over
 * old control connections, closes unusable recoveries, ticks the live backend and schedules the
 * next sweep. A started but unconnected session is left without a new sweep scheduled.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionSweeper implements Runnable {
    public final int mode;
    public final AppSession owner;

    public SessionSweeper(AppSession owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppSession appSession = owner;
                if (appSession.started.get()) {
                    SlhDsaSigner slhDsaSigner = appSession.errorSignal;
                    ControlSocialLiveBackend controlSocialLiveBackend = null;
                    if (slhDsaSigner != null) {
                        // getAndSet(null) takes the stored error and clears it in one step, so
                        // each error reaches the seed handler at most once.
                        Throwable th = (Throwable) ((AtomicReference) slhDsaSigner.options).getAndSet(null);
                        if (th != null) {
                            ((SwitchingTask) slhDsaSigner.seed).invoke(th);
                        }
                    }
                    if (!appSession.isAlive()) {
                        appSession.stopSweeping();
                        return;
                    }
                    // Heartbeats go to every peer pump and every pump session before the age check
                    // below.
                    if (appSession.connected.get()) {
                        Iterator it = appSession.peers.values().iterator();
                        while (it.hasNext()) {
                            ((PeerConnection) it.next()).getPump().heartbeat();
                        }
                        Iterator it2 = appSession.pumps.values().iterator();
                        while (it2.hasNext()) {
                            ((PumpSession) it2.next()).getPump().heartbeat();
                        }
                        Iterator it3 = appSession.peers.values().iterator();
                        while (it3.hasNext()) {
                            PeerConnection peerConnection = (PeerConnection) it3.next();
                            // 7080000000000 ns is 7080 seconds, or 118 minutes. A peer at least
                            // that old with a ready control session is reconnected when its pump
                            // is not running or has no idleSince value; the MemberReference names
                            // PeerConnection.lifecycleCurrent for the reconnect.
                            if (System.nanoTime() - peerConnection.createdNanos >= 7080000000000L) {
                                ControlSession controlSession = peerConnection.session;
                                if (controlSession == null || !controlSession.isReady()) {
                                    continue;
                                }
                                TunnelSession pump = peerConnection.getPump();
                                if (!pump.running.get() || pump.idleSince == null) {
                                    DebugLog.instance.log("control-rollover");
                                    peerConnection.getPump().reconnect(
                                            new MemberReference(0, peerConnection, PeerConnection.class,
                                                    "lifecycleCurrent", "lifecycleCurrent()Z", 26));
                                }
                            }
                        }
                        Iterator it4 = appSession.recoveries.values().iterator();
                        while (it4.hasNext()) {
                            RecoverySession recoverySession = (RecoverySession) it4.next();
                            // Usable recoveries get a heartbeat when they have a tunnel session;
                            // unusable ones are closed during the same pass.
                            if (recoverySession.isUsable()) {
                                TunnelSession tunnelSession = recoverySession.session;
                                if (tunnelSession != null) {
                                    tunnelSession.heartbeat();
                                }
                            } else {
                                recoverySession.close();
                            }
                        }
                        LiveTableHandle liveTableHandle = appSession.liveTable;
                        ResourceSource resourceSource = liveTableHandle != null ? liveTableHandle.resources : null;
                        // The backend's sessions are ticked only when the live table's resource
                        // source is a ControlSocialLiveBackend with a connection.
                        if (resourceSource instanceof ControlSocialLiveBackend) {
                            controlSocialLiveBackend = (ControlSocialLiveBackend) resourceSource;
                        }
                        if (controlSocialLiveBackend != null) {
                            RoutedChannel routedChannel = controlSocialLiveBackend.backendConnection;
                            if (routedChannel != null) {
                                routedChannel.tickSessions();
                            }
                        }
                        // Rescheduling happens only on this path, so each connected sweep arranges
                        // the next one.
                        appSession.scheduleSweep();
                        return;
                    }
                    return;
                }
                return;
            default:
                AppSession meetingSession = this.owner;
                meetingSession.runPendingWork();
                return;
        }
    }
}
