/*
 * Declares five peer states; their ordinals follow the order listed.
 */
package unnamed;

public enum PeerState {
   WAITING_PEER,
   REVIEW_REQUIRED,
   CONNECTING,
   CONNECTED,
   EXPIRED;

   private PeerState() {
   }
}
