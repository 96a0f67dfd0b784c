/*
 * Dispatches one action on a PersonaConnection and returns UnitType.a when it finishes. The
 * exception is case 4, which returns the collected connection list, and failure paths report or
 * throw and then return null. Most branches end by handing updateState a copy of connection.state
 * with one or two fields replaced by values computed just before. Cases 1 and 3 first check the
 * session key against the blocked contacts. Case 1 also does all of its session reads and writes
 * while holding the session's monitor.
 */
package unnamed;

import java.util.List;

import org.draranex.app.DraraNexApplication;

/**
 * Runs one action on owner, chosen by $kind. Cases 0 to 8 are handled explicitly, and any other
 * value falls to default. Each call runs exactly one branch.
 */
public final class FlowTask implements Task {
    /**
     * Selects the branch of call(); it is fixed at construction.
     */
    public final int $kind;
    public final PersonaConnection owner;

    public FlowTask(PersonaConnection connection, int i) {
        this.$kind = i;
        this.owner = connection;
    }

    @Override
    public final Object call() {
        MeetingSnapshot currentSnapshot;
        switch (this.$kind) {
            case 0:
                // Only reloads the connection; no page state is copied.
                this.owner.reload();
                return UnitType.a;
            case 1: {
                PersonaConnection connection = this.owner;
                BlockedContacts blockedContacts = connection.dedupe;
                SyncSession2 current = connection.currentSession;
                // The session key, or null when no session exists, is checked before anything
                // else, so a blocked key stops the upgrade here.
                blockedContacts.checkNotBlocked(current != null ? current.key : null);
                // currentSession is read again, and this second value is the one used for the rest
                // of the branch.
                SyncSession2 session = connection.currentSession;
                if (session != null) {
                    List list;
                    // Holding the session's monitor keeps the mode check, consent record, flag
                    // write, flush and snapshot together against other code that locks the same
                    // session.
                    synchronized (session) {
                        session.checkLocked();
                        // The upgrade is allowed only when session.mode is 1; otherwise ensure
                        // fails with INVALID_STATE.
                        ProtocolCodecs.ensure(session.mode == 1, ErrorCode2.INVALID_STATE);
                        CommittedEvidence snapshot = session.evidenceSource.get();
                        MeetingIntroduction introduction = session.introductionFor(snapshot);
                        if (introduction != null) {
                            ConsentRecord syncSession = session.loadConsentRecord(introduction, snapshot);
                            session.verifyAuthority(introduction, syncSession, false);
                            // Fails with INVALID_STATE unless the consent record's fingerprint
                            // needs upgrading for this introduction, so the flag below is written
                            // only for a real upgrade.
                            ProtocolCodecs.ensure(session.needsConsentUpgrade(introduction, syncSession.payload.fingerprint), ErrorCode2.INVALID_STATE);
                            session.localStorage.put("upgrade-consent", new byte[]{1});
                            try {
                                // A relay rejection during flush is handed to handleRetryable; if
                                // that returns, the snapshot is still taken.
                                session.flush();
                            } catch (RelayRejectedException e) {
                                session.handleRetryable(e);
                            }
                            currentSnapshot = session.snapshot();
                        } else {
                            ProtocolCodecs.checkPresent();
                            throw null;
                        }
                    }
                    // Connections are fetched again only when the peer is CONNECTED; otherwise the
                    // list already on the page is kept.
                    if (currentSnapshot.state == PeerState.CONNECTED) {
                        DraraNexApplication app = connection.app;
                        SecureVault account = connection.requireAccount();
                        Basis meetingSession = connection.serviceStore;
                        if (meetingSession == null) {
                            ErrorReporter.report("Required value was null.");
                            return null;
                        }
                        // The IndexHost is closed on both paths: on failure closeSuppressed gets
                        // the thrown error before it is rethrown, and on success it gets null.
                        IndexHost collector = new IndexHost(app, account, connection.eventLog);
                        try {
                            list = collector.collectConnections(meetingSession);
                        } catch (Throwable e) {
                            Objects2.closeSuppressed(collector, e);
                            throw e;
                        }
                        Objects2.closeSuppressed(collector, null);
                    } else {
                        list = connection.state.tables;
                    }
                    // The invite is refreshed with the service alias only for a connected peer,
                    // after the list has been chosen.
                    if (currentSnapshot.state == PeerState.CONNECTED) {
                        connection.refreshInvite(connection.requireService().alias);
                    }
                    // The page copy carries the new snapshot and the chosen list.
                    connection.updateState(MeetingPage.copy$default(connection.state, null, false, currentSnapshot, list, null, null, false, null, null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194259));
                    return UnitType.a;
                }
                // Reached when no session exists once the blocked check has passed.
                ThrowHelpers.throwIllegalState("NO_MEETING");
                return null;
            }
            case 2: {
                PersonaConnection connection = this.owner;
                connection.resetState();
                // Resets, then shows a fixed message telling the user the invitation is incomplete
                // and asking for it to be shared again.
                connection.updateState(MeetingPage.copy$default(connection.state, null, false, null, null, null, "L\u2019invito non \u00e8 completo. Chiedi di condividerlo di nuovo.", false, null, null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194271));
                return UnitType.a;
            }
            case 3: {
                PersonaConnection connection = this.owner;
                SyncSession2 session = connection.currentSession;
                if (session != null) {
                    // Here the key is checked only when a session exists; a null session is an
                    // error instead.
                    connection.dedupe.checkNotBlocked(session.key);
                    connection.loadService();
                    // loadService may replace currentSession; if the session changed in the
                    // meantime, the branch fails instead of applying a snapshot from the old
                    // session.
                    if (connection.currentSession == session) {
                        MeetingSnapshot snapshot = session.snapshot();
                        if (snapshot.state == PeerState.CONNECTED) {
                            connection.refreshInvite(connection.requireService().alias);
                        }
                        connection.updateState(MeetingPage.copy$default(connection.state, null, false, snapshot, null, null, null, false, null, null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194267));
                        return UnitType.a;
                    }
                    ThrowHelpers.throwDefaultError();
                    return null;
                }
                ThrowHelpers.throwDefaultError();
                return null;
            }
            case 4: {
                PersonaConnection connection = this.owner;
                DraraNexApplication app = connection.app;
                SecureVault account = connection.requireAccount();
                Basis meetingSession = connection.serviceStore;
                if (meetingSession != null) {
                    // Same collection as in case 1, but the list is returned to the caller instead
                    // of being put on the page.
                    IndexHost collector = new IndexHost(app, account, connection.eventLog);
                    List collectConnections;
                    try {
                        collectConnections = collector.collectConnections(meetingSession);
                    } catch (Throwable e) {
                        Objects2.closeSuppressed(collector, e);
                        throw e;
                    }
                    Objects2.closeSuppressed(collector, null);
                    return collectConnections;
                } else {
                    ErrorReporter.report("Required value was null.");
                    return null;
                }
            }
            case 5: {
                PersonaConnection connection = this.owner;
                MeetingSnapshot snapshot = connection.state.relay;
                // With no relay snapshot on the page, connectionId becomes null.
                String meetingId = snapshot != null ? snapshot.meetingId : null;
                connection.connectionId = meetingId;
                connection.updateState(MeetingPage.copy$default(connection.state, null, false, null, null, null, null, false, null, null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4193791));
                return UnitType.a;
            }
            case 6: {
                PersonaConnection connection = this.owner;
                // Cases 6 and 7 do the same thing: reset, then publish the reset state unchanged.
                connection.resetState();
                connection.updateState(connection.state);
                return UnitType.a;
            }
            case 7: {
                PersonaConnection connection = this.owner;
                connection.resetState();
                connection.updateState(connection.state);
                return UnitType.a;
            }
            case 8: {
                // Accepting the relay guest invitation that the page shows: the inviter's relay is
                // stored for this account (LookupTask 1), the page is read again, and this
                // account joins the meeting that the invitation wraps.
                PersonaConnection connection = this.owner;
                RelayGuestInvitation invitation = connection.pendingInvitation;
                Challenge2 authority = connection.pendingInviteKey;
                if (invitation == null || authority == null) {
                    Errors.invalidState();
                    return null;
                }
                DraraNexApplication app = connection.app;
                try {
                    // get() blocks until the lookup task finishes, so reload below sees its
                    // result; an ExecutionException is unwrapped so that the task's own failure is
                    // rethrown.
                    app.submitTask(new SwitchTask2(app, new LookupTask(authority, connection, invitation, 1), 12)).get();
                } catch (Exception failed) {
                    throw ThrowHelpers.rethrow(failed instanceof java.util.concurrent.ExecutionException ? failed.getCause() : failed);
                }
                connection.reload();
                connection.joinMeeting(invitation.signer);
                return UnitType.a;
            }
            default: {
                PersonaConnection connection = this.owner;
                connection.reload();
                String url = connection.invitationUrl;
                // Follows the invitation link only when one is pending and no key is active;
                // otherwise the reload is the only effect.
                if (url != null && connection.activeKey.get() == null) {
                    connection.resetState();
                    connection.openLink(url);
                }
                return UnitType.a;
            }
        }
    }
}
