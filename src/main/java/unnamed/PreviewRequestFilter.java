package unnamed;

import java.util.Map;

/**
 * Picks the partial transfers that answer one of our PREVIEW requests: same peer, same peer
 * session and same object. Mode 0 is used when the request is abandoned, mode 1 when its reply is
 * rejected.
 */
public final class PreviewRequestFilter implements Transform {
   public final Map request;
   public final int mode;

   public PreviewRequestFilter(Map request, int mode) {
      this.request = request;
      this.mode = mode;
   }

   @Override
   public Object invoke(Object value) {
      AssemblyKey key = ((PartialTransfer) value).key;
      return Compare.equal(key.owner, this.request.get("recipient"))
            && Compare.equal(key.session, this.request.get("peerSession"))
            && Compare.equal(key.objectId, this.request.get("object"));
   }
}
