/*
 * Deferred callback whose kind selects one of three jobs. Each job compares a generation captured
 * at posting time, so a stale run does nothing. Kind 0 hands a RecoveryCoordinator's state to its
 * acquirer. Kind 1 leaves the propose screen for the tables screen. Any other kind reconciles
 * NetworkSession state and broadcasts the result to every live AppSession.
 */
package unnamed;

import android.net.Network;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.draranex.app.DraraNexTavoloActivity;

public final class StateDispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long generation;

    public StateDispatchTask(Object obj, long j, int i) {
        this.kind = i;
        this.target = obj;
        this.generation = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SwitchingTask k;
        switch (this.kind) {
            case 0:
                RecoveryCoordinator taskScheduler = (RecoveryCoordinator) this.target;
                long generation = this.generation;
                // The callback runs only while active is set and version still equals the posted
                // generation. Any version bump after posting drops this task.
                if (taskScheduler.active && generation == taskScheduler.version.get() && (k = taskScheduler.acquirer) != null) {
                    k.invoke(taskScheduler.state);
                    return;
                }
                return;
            case 1:
                DraraNexTavoloActivity scriptBroadcaster = (DraraNexTavoloActivity) this.target;
                long revision = this.generation;
                // Acts only if the activity is active, still on "propose", and editCounter is
                // unchanged since posting; any edit in between makes this a no-op.
                if (scriptBroadcaster.active && Objects2.areEqual(scriptBroadcaster.screen, "propose") && revision == scriptBroadcaster.editCounter) {
                    scriptBroadcaster.currentTable2 = null;
                    scriptBroadcaster.clearProposal();
                    scriptBroadcaster.screen = "tables";
                    scriptBroadcaster.renderScreen(null);
                    return;
                }
                return;
            default:
                DelayedTaskScheduler req = (DelayedTaskScheduler) this.target;
                long id = this.generation;
                NetworkSession object = req.taskQueue;
                Object networkCallback = null;
                // State is read and updated under the session lock, but the event built here is
                // delivered only after the lock is released, so session callbacks never run while
                // it is held.
                synchronized (object) {
                    if (object.matchesGeneration(id)) {
                        Object linkProperties = object.linkProps;
                        if (linkProperties != null) {
                            boolean zIsValidated = object.validated;
                            boolean z = false;
                            // True only when validated is true and suspended is false; any other
                            // combination leaves z false.
                            if (zIsValidated && !object.suspended) {
                                z = true;
                            }
                            Network network = object.network;
                            // The pending network is consumed on every run that gets this far,
                            // whether or not it matches.
                            object.network = null;
                            // First report: the pending network equals the link properties and no
                            // capabilities are recorded, so an ObservedNetwork event is emitted
                            // instead of a change.
                            if (network != null && network.equals(linkProperties) && object.capabilities == null) {
                                object.capabilities = linkProperties;
                                object.roaming = z;
                                object.captive = object.metered;
                                networkCallback = new ObservedNetwork(linkProperties);
                            } else {
                                Object ioUtils = object.capabilities;
                                // Checked in order: different capabilities give a change flagged
                                // new, and roaming false gives a change flagged not new. Otherwise
                                // only a mismatch between metered and captive emits. Example:
                                // roaming true, metered true, captive false sets captive and emits
                                // NetworkChange(props, false, true).
                                if (z) {
                                    if (!Objects2.areEqual(ioUtils, linkProperties)) {
                                        object.capabilities = linkProperties;
                                        object.roaming = true;
                                        object.captive = object.metered;
                                        networkCallback = new NetworkChange(linkProperties, true, object.captive);
                                    } else if (!object.roaming) {
                                        object.roaming = true;
                                        object.captive = object.metered;
                                        networkCallback = new NetworkChange(linkProperties, false, object.captive);
                                    } else if (object.metered && !object.captive) {
                                        object.captive = true;
                                        networkCallback = new NetworkChange(linkProperties, false, true);
                                    } else if (!object.metered && object.captive) {
                                        object.captive = false;
                                        networkCallback = new NetworkChange(linkProperties, false, false);
                                    }
                                } else if (Objects2.areEqual(ioUtils, linkProperties)) {
                                    object.roaming = false;
                                }
                            }
                        }
                    }
                }
                if (networkCallback instanceof ObservedNetwork) {
                    Map map = AppSession.sessionMap;
                    ObservedNetwork map2 = (ObservedNetwork) networkCallback;
                    Object network2 = map2.network;
                    network2.getClass();
                    // currentNetwork is set before any session is notified.
                    AppSession.currentNetwork = network2;
                    ConcurrentHashMap.KeySetView keySetView = AppSession.liveSessions;
                    keySetView.getClass();
                    Iterator it = keySetView.iterator();
                    while (it.hasNext()) {
                        Map map3 = AppSession.sessionMap;
                        // A failure in one session is swallowed so the remaining sessions are
                        // still notified.
                        try {
                            ((AppSession) it.next()).onNetworkAvailable(network2);
                        } catch (Throwable unused) {
                        }
                    }
                    return;
                }
                if (networkCallback instanceof NetworkChange) {
                    Map map4 = AppSession.sessionMap;
                    NetworkChange networkChange = (NetworkChange) networkCallback;
                    boolean z2 = networkChange.newNetwork;
                    Object network3 = networkChange.network;
                    boolean z3 = networkChange.validated;
                    network3.getClass();
                    AppSession.currentNetwork = network3;
                    ConcurrentHashMap.KeySetView keySetView2 = AppSession.liveSessions;
                    keySetView2.getClass();
                    Iterator it2 = keySetView2.iterator();
                    while (it2.hasNext()) {
                        Map map5 = AppSession.sessionMap;
                        try {
                            ((AppSession) it2.next()).onNetworkChanged(network3, z2, z3);
                        } catch (Throwable unused2) {
                        }
                    }
                    return;
                }
                if (networkCallback instanceof NetworkLost) {
                    Map map6 = AppSession.sessionMap;
                    AppSession.notifyNetworkLost(((NetworkLost) networkCallback).network);
                    return;
                } else {
                    // null means no state changed, so nothing is broadcast.
                    if (networkCallback == null) {
                        return;
                    }
                    ThrowHelpers.throwDefaultIndexError();
                }
        }
    }
}
