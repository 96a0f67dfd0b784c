package unnamed;

/**
 * Picks the previews a peer sent (PreviewEntry values). Mode 0 is used when the peer is forgotten,
 * mode 1 when too many of its withdrawals were missed to tell which previews they touched.
 */
public final class PeerPreviewFilter implements Transform {
   public final int mode;
   public final String peer;

   public PeerPreviewFilter(int mode, String peer) {
      this.mode = mode;
      this.peer = peer;
   }

   @Override
   public Object invoke(Object value) {
      PreviewEntry entry = (PreviewEntry) value;
      return Compare.equal(entry.envelope.fields.get("sender"), this.peer);
   }
}
