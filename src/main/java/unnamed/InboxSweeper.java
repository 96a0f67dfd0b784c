package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The recovery inbox side of an inbox session: it reads the inboxes this account holds grants
 * for and the return inboxes of its own origins, and keeps the live exchanges that follow (one per
 * origin id), each with its proof of possession, its challenge and its delivery. Every stored
 * marker lives in the session's recovery store; the exchanges themselves are kept in memory.
 */
public final class InboxSweeper implements AutoCloseable {
    public final Context context;
    public final SecureVault vault;
    public final RecoveryStore store;
    public final ServiceSession session;
    public final CerchiaLedger ledger;
    public final ResourceCallTask isCurrent;
    /** Whether the other side's hint check passes for a peer key (hex). */
    public final InboxPredicate hintChecker;
    public final ChallengeSender challengeSender;
    /** Sends messages to recovery routes; the deliveries and the challenges go out through it. */
    public final RecoveryStore2 messenger;
    /** The callback of the sweeper's relay calls. */
    public final BinaryOperation relayCallback;
    /** Runs the delivery rounds of the exchanges that have an inbox to deliver to. */
    public final LivePacketHandler deliveries;
    /** The live exchanges by origin id, in the order they started. */
    public final LinkedHashMap exchanges = new LinkedHashMap();
    /** Which exchange (origin id) issued each outstanding challenge. */
    public final HashMap challengeOwners = new HashMap();
    public long inboxCursor;
    public long exchangeCursor;
    public final AtomicBoolean open = new AtomicBoolean(true);
    /** The same parts under the names the inbox message handler reads them by. */
    public final LinkedHashMap records = exchanges;
    public final Context config;
    public final SecureVault lockedViews;
    public final ServiceSession keyring;
    /** The inbox side: the store, the current services and this sweeper. */
    public final InboxGrantBasis basis;

    public InboxSweeper(Context context, SecureVault vault, RecoveryStore store, ServiceSession session,
            CerchiaLedger ledger, ResourceCallTask isCurrent, final SessionCallback hintCheck,
            SessionCallback relayCallback) {
        this.context = context;
        this.vault = vault;
        this.store = store;
        this.session = session;
        this.ledger = ledger;
        this.isCurrent = isCurrent;
        this.hintChecker = hintCheck;
        this.relayCallback = relayCallback;
        this.messenger = new RecoveryStore2(new Store(store.store), session, isCurrent);
        this.challengeSender = new ChallengeSender(new SessionCallback(this, 3));
        this.deliveries = new LivePacketHandler(context, vault, session, store, messenger, isCurrent);
        this.config = context;
        this.lockedViews = vault;
        this.keyring = session;
        this.basis = new InboxGrantBasis(store, new ReflectiveAction(0, session, ServiceSession.class, "currentState",
                "currentState()Lunnamed/DualHolder;", 6), new SessionKeyHolder(3, this));
    }

    /** The proposal of a live exchange that the match accepts, or null. */
    public final synchronized RecoveryReturnProposal findBy(Transform match) {
        for (Object value : exchanges.values()) {
            ReviewPair review = ((ExchangeContext) value).review;
            if (review != null && isLive(review) && ((Boolean) match.apply(review.proposal)).booleanValue()) {
                return review.proposal;
            }
        }
        return null;
    }

    /**
     * Offers a message read from an inbox to one of its live exchanges: the exchange keeps it for
     * its next step unless it already holds one.
     */
    public final synchronized boolean tryInsert(ExchangeContext exchange, byte[] message) {
        if (!isLive(exchange.review) || exchange.secretBytes != null) {
            return false;
        }
        exchange.secretBytes = Arrays.copyOf(message, message.length);
        return true;
    }

    /** Whether the proposal a holder carries can no longer be reviewed on this side. */
    public final boolean isConsumed(SessionKeyHolder counterpart, boolean proposer) {
        RecoveryReturnProposal proposal = (RecoveryReturnProposal) counterpart.target;
        ReviewPair review = null;
        byte[] signature = counterpart.getSignature();
        synchronized (this) {
            for (Object value : exchanges.values()) {
                ReviewPair held = ((ExchangeContext) value).review;
                if (held != null && Arrays.equals(held.counterpart().getSignature(), signature)) {
                    review = held;
                    break;
                }
            }
        }
        if (review == null) {
            review = new ReviewPair(proposal.grantEntry, proposal);
        }
        return !isReviewUsable(review, proposer);
    }

    /** Fails with CLOSED once closed, and with STALE while the session is not current. */
    public final void requireOpen() {
        if (!open.get()) {
            Failures.raise(SyncStatus.CLOSED);
            return;
        }
        if (!((Boolean) isCurrent.call()).booleanValue()) {
            Failures.raise(SyncStatus.STALE);
        }
    }

    /** Drops the exchanges whose review is no longer live, with their challenges. */
    public final synchronized void pruneExpired() {
        Iterator it = exchanges.values().iterator();
        while (it.hasNext()) {
            ExchangeContext exchange = (ExchangeContext) it.next();
            if (!isLive(exchange.review, exchange.originId)) {
                forget(exchange);
                it.remove();
            }
        }
    }

    private void forget(ExchangeContext exchange) {
        if (exchange.challengeKey != null) {
            challengeOwners.remove(exchange.challengeKey);
        }
        if (exchange.challenge != null) {
            ByteArrays.wipe(exchange.challenge);
            exchange.challenge = null;
        }
        if (exchange.snapshot != null) {
            exchange.snapshot.close();
        }
    }

    /**
     * Queues an inbox under its route key (relay id, inbox key hex and write token hex) with the
     * action that handles what it holds. A closed route, or a route already queued, closes the
     * inbox instead.
     */
    public static void enqueue(InboxSweeper sweeper, HashSet closedRoutes, LinkedHashMap pending,
            RecoveryInboxRecord inbox, Object action) {
        String route = routeKey(inbox);
        if (closedRoutes.contains(route) || pending.containsKey(route)) {
            inbox.close();
            return;
        }
        pending.put(route, new ValuePair(inbox, action));
    }

    public static String routeKey(RecoveryInboxRecord inbox) {
        return inbox.relayId + ":" + BinaryReader.toHex(inbox.instanceId) + BinaryReader.toHex(inbox.locator);
    }

    /**
     * A review is live while its grant still matches the owner's pinned contact and its exchange,
     * if it has one, is neither concluded nor retired.
     */
    public final boolean isLive(ReviewPair review) {
        return review != null && isLive(review, originOf(review));
    }

    /** isLive for a review whose exchange's origin the caller already holds. */
    private boolean isLive(ReviewPair review, String originId) {
        if (review == null || !ledger.isCurrentOrigin(review.grant)) {
            return false;
        }
        return originId == null
                || (!hasMarker("concluded-" + originId) && !hasMarker("retired-" + originId));
    }

    private synchronized String originOf(ReviewPair review) {
        for (Object value : exchanges.values()) {
            ExchangeContext exchange = (ExchangeContext) value;
            if (exchange.review == review) {
                return exchange.originId;
            }
        }
        return null;
    }

    private boolean hasMarker(String name) {
        byte[] marker = store.readEntry(name);
        if (marker == null) {
            return false;
        }
        Arrays.fill(marker, (byte) 0);
        return true;
    }

    /**
     * A live review whose contact is still pinned, not retired and at the grant's consent
     * generation. The proposer also needs the proposal's destination on a known service.
     */
    public final boolean isReviewUsable(ReviewPair review, boolean proposer) {
        if (!isLive(review)) {
            return false;
        }
        RecoveryWriteGrantEntry grant = review.grant;
        AccountContactPin pin = vault.findContact(BinaryReader.toHex(grant.context.sender.key.bytes()), null);
        if (pin == null || pin.retired || pin.generation != grant.consentGeneration) {
            return false;
        }
        return !proposer || session.serviceKeys().serviceForRoute(review.proposal.destination.token) != null;
    }

    /**
     * Reads the inbox on its relay and hands each message to the queued action, acknowledging it
     * (its sequence and the SHA-256 of its payload) so the relay drops it; then concludes the
     * route with the last sequence read. A message the action cannot open is acknowledged and
     * skipped, so it does not block the inbox.
     */
    public final void dispatch(RecoveryInboxRecord inbox, ConcludeAction conclude, PossessionAction queued) {
        requireOpen();
        RecoveryRelayResponse response = session.invokeSerialized(inbox.relayId,
                new ReadRequest(1, inbox.instanceId, inbox.locator, inbox.read), relayCallback);
        if (!(response instanceof ReadBatch)) {
            return;
        }
        Transform action = (Transform) queued.invoke();
        long last = 0L;
        for (Object item : ((ReadBatch) response).entries) {
            RecoveryRelayMessage message = (RecoveryRelayMessage) item;
            byte[] payload = message.payload.getBytes();
            try {
                try {
                    action.apply(payload);
                } catch (RecoveryWireException e) {
                    // Not a message this inbox's exchange can open: dropped below like a handled one.
                }
                session.invokeSerialized(inbox.relayId, new AckMessage(message.sequence, inbox.instanceId,
                        inbox.locator, inbox.read, PayloadCodec.sha256(payload)), relayCallback);
            } finally {
                ByteArrays.wipe(payload);
            }
            last = message.sequence;
        }
        conclude.apply(Long.valueOf(last));
    }

    /**
     * Sends a challenge to the peer of the exchange on that channel: the proposer writes to the
     * route its grant names, the other side to the proposal's return route. No live exchange on
     * the channel sends nothing.
     */
    public final boolean sendChallenge(String channelId, byte[] challenge) {
        ExchangeContext exchange;
        synchronized (this) {
            exchange = (ExchangeContext) exchanges.get(channelId);
        }
        if (exchange == null || !isLive(exchange.review, exchange.originId)) {
            return false;
        }
        RecoveryReturnProposal proposal = exchange.review.proposal;
        RecoveryRouteGrant route = exchange.isProposer ? proposal.grantEntry.basis() : proposal.quinary;
        return messenger.sendMessage(route.peer, challenge);
    }

    /** Starts the exchange of an origin, unless one is already live for it. */
    public final synchronized void start(String originId, boolean proposer, String contextId, ReviewPair review) {
        if (!exchanges.containsKey(originId)) {
            exchanges.put(originId, newExchange(originId, proposer, contextId, review));
        }
    }

    /** A fresh exchange: no possession, no challenge, and one candidate without an inbox yet. */
    public final ExchangeContext newExchange(String originId, boolean proposer, String contextId, ReviewPair review) {
        // The exchange's session is the proposal as the counterpart holds it, which its key
        // accessors (recoveryKey, secret, publicKey) read.
        ExchangeContext exchange = new ExchangeContext(originId, proposer, contextId, review.counterpart(), null);
        exchange.originId = originId;
        exchange.isProposer = proposer;
        exchange.contextId = contextId;
        exchange.review = review;
        exchange.snapshot = new RecoveryLiveSave();
        exchange.snapshot.add(new RecoveryInboxCandidateSnapshot(originId, null));
        return exchange;
    }

    /**
     * The delivery state of an exchange: its peer, its side, the certificate pairing the
     * proposal's basis with the peer's key, and the exchange itself. Null when the peer's key is
     * not known.
     */
    public final StateStore deliveryStateFor(ExchangeContext exchange) {
        RecoveryWriteGrantEntry grant = exchange.review.grant;
        byte[] peerKey = grant.context.sender.key.bytes();
        if (peerKey == null || peerKey.length == 0) {
            return null;
        }
        SessionKeyHolder counterpart = exchange.review.counterpart();
        ProofBasis basis = new ProofBasis(grant.grant().idBytes(), peerKey,
                PayloadCodec.sha256(exchange.review.proposal.getPayload()));
        CertificateBase certificate = new CertificateBase(basis, new ContactSource(new SecretBytes(peerKey)));
        certificate.session = counterpart;
        exchange.certificate = certificate;
        return new StateStore(BinaryReader.toHex(peerKey), exchange.isProposer, certificate, null, exchange);
    }

    /** Stores the concluded marker; the exchange leaves at the next prune. */
    public final void markConcluded(String marker) {
        RecoveryStore.storeBytes(store, marker, new byte[]{1});
    }

    /** Ends an exchange that used up its issues: it is marked retired and dropped. */
    public final synchronized void retire(ExchangeContext exchange) {
        RecoveryStore.storeBytes(store, "retired-" + exchange.originId, new byte[]{1});
        forget(exchange);
        exchanges.remove(exchange.originId);
    }

    /** Sends again the challenges still held by their exchanges. */
    public final synchronized void flushPending() {
        for (Object value : exchanges.values()) {
            ExchangeContext exchange = (ExchangeContext) value;
            if (exchange.challenge != null && challengeSender.send(exchange.channelId(), exchange.challenge)) {
                ByteArrays.wipe(exchange.challenge);
                exchange.challenge = null;
            }
        }
    }

    /**
     * The live exchanges as the recovery checklist shows them. An exchange whose challenge went
     * out gets a review handle, and waits for the user's consent until it is confirmed.
     */
    public final synchronized ArrayList snapshotPeers() {
        ArrayList snapshots = new ArrayList();
        for (Object value : exchanges.values()) {
            ExchangeContext exchange = (ExchangeContext) value;
            if (!isLive(exchange.review, exchange.originId)) {
                continue;
            }
            RecoveryWriteGrantEntry grant = exchange.review.grant;
            PeerState3 state;
            if (exchange.confirmed) {
                state = PeerState3.FINALIZING;
            } else if (exchange.possession != null && exchange.challenge == null) {
                if (exchange.cipherState == null) {
                    exchange.cipherState = new RecoveryReviewHandle();
                }
                state = PeerState3.CONSENT_REQUIRED;
            } else if (exchange.possession != null) {
                state = PeerState3.VERIFYING;
            } else {
                state = PeerState3.WAITING_PEER;
            }
            ServiceEntry service = session.serviceKeys().serviceForRoute(grant.grant().token);
            snapshots.add(new RecoveryPeerSnapshot(BinaryReader.toHex(grant.context.ownerIdentity.keyOne.digest()),
                    grant.context.ownerCertificate.identity, state, exchange.originId,
                    state == PeerState3.CONSENT_REQUIRED ? exchange.cipherState : null,
                    service != null ? service.keyId : null, BinaryReader.toHex(grant.grant().idBytes()), true));
        }
        return snapshots;
    }

    /** The inbox items shown next to the outbox ones. */
    public final ArrayList items() {
        return snapshotPeers();
    }

    /** The snapshots of the exchanges still running. */
    public final ArrayList activeSnapshots() {
        ArrayList active = new ArrayList();
        for (Object item : snapshotPeers()) {
            if (((RecoveryPeerSnapshot) item).active) {
                active.add(item);
            }
        }
        return active;
    }

    /** The user confirmed the review: its exchange counts as confirmed. */
    public final synchronized void add(RecoveryReviewHandle review) {
        for (Object value : exchanges.values()) {
            ExchangeContext exchange = (ExchangeContext) value;
            if (exchange.cipherState == review) {
                exchange.confirmed = true;
                // Confirmed, the exchange delivers to the origin's inbox.
                exchange.snapshot.select(new RecoveryInboxCandidateSnapshot(exchange.originId,
                        CerchiaLedger.inboxIdFor(exchange.contextId)));
            }
        }
    }

    /** Releases a confirmed exchange's challenge: the proof is kept as answered. */
    public final synchronized void releaseChallenge(ByteSequence challengeKey) {
        String originId = (String) challengeOwners.remove(challengeKey);
        if (originId != null) {
            RecoveryStore.storeBytes(store, "released-" + originId, new byte[]{1});
        }
    }

    @Override
    public final synchronized void close() {
        if (!open.getAndSet(false)) {
            return;
        }
        for (Object value : exchanges.values()) {
            forget((ExchangeContext) value);
        }
        exchanges.clear();
        challengeOwners.clear();
    }

    @Override
    public final String toString() {
        return "InboxSweeper(REDACTED)";
    }
}
