package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The clock authority of an RPG_SESSION_V3 share session: one clock sample per other member,
 * taken when the session opened. A peer's claimed expiry is moved onto the local clock by that
 * peer's offset (PeerGroupState.expiryOf, with its safety margin).
 */
public final class SessionAuthority implements DeadlineTracker {
   public final String localId;
   public final LinkedHashMap samples;

   public SessionAuthority(String localId, List samples) {
      localId.getClass();
      this.localId = localId;
      this.samples = new LinkedHashMap();
      for (Object item : samples) {
         PeerClockSample sample = (PeerClockSample) item;
         long sentAt = sample.sentAt;
         long receivedAt = sample.receivedAt;
         // Same rules as the registry's records: another member, ordered local times at most
         // 1000 ms apart, no negative clock, and one sample per peer.
         if (sample.peerId.equals(localId) || sentAt < 0L || sample.remoteAt < 0L || receivedAt < sentAt
               || receivedAt - sentAt > 1000L || this.samples.put(sample.peerId, sample) != null) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
         }
      }
   }

   /** The members must be exactly this member and the peers sampled. */
   @Override
   public void checkAuthorized(String key, Set values) {
      if (!key.equals(this.localId) || values.size() != this.samples.size() + 1 || !values.contains(this.localId)
            || !values.containsAll(this.samples.keySet())) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }
   }

   /** A local clock that reads earlier than a sample was received has gone back: STALE. */
   @Override
   public void advance(long now) {
      if (now < 0L) {
         throw new RejectedOperationException(ErrorCode3.STALE);
      }
      for (Object value : this.samples.values()) {
         if (now < ((PeerClockSample) value).receivedAt) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }
      }
   }

   /** The local time at which a peer's state, held until the peer's own clock reads until, runs out. */
   public long measure(PeerId peer, PeerState2 state) {
      String name = peer.value;
      if (name.equals(this.localId)) {
         return state.until;
      }
      PeerClockSample sample = (PeerClockSample) this.samples.get(name);
      if (sample == null) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }
      long offset = PeerGroupState.expiryOf(sample);
      if (offset > 0L && state.until > Long.MAX_VALUE - offset) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }
      long deadline = state.until + offset;
      return deadline < 0L ? 0L : deadline;
   }

   /**
    * The local time at which an expiry claimed by name runs out. The local member's own expiries
    * stand as they are; a member without a sample is UNAUTHORIZED.
    */
   @Override
   public long reserve(long amount, long limit, String name) {
      this.advance(limit);
      if (name.equals(this.localId)) {
         return amount;
      }
      PeerClockSample sample = (PeerClockSample) this.samples.get(name);
      if (sample == null) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }
      long offset = PeerGroupState.expiryOf(sample);
      if (offset > 0L && amount > Long.MAX_VALUE - offset) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }
      long deadline = amount + offset;
      return deadline < 0L ? 0L : deadline;
   }
}
