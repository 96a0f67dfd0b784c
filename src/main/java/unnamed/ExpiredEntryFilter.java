package unnamed;

import java.util.Map;

/**
 * Picks the pending requests (mode 0) or copy grants (mode 1) of a share session whose envelope
 * has expired, or the notices (mode 2) written in an earlier session. Under a registry the expiry
 * is the one the registry honours; an expiry it rejects counts as expired.
 */
public final class ExpiredEntryFilter implements Transform {
   public final ShareSession session;
   public final long now;
   public final int mode;

   public ExpiredEntryFilter(ShareSession session, long now, int mode) {
      this.session = session;
      this.now = now;
      this.mode = mode;
   }

   @Override
   public Object invoke(Object value) {
      if (this.mode == 2) {
         // Mode 2 picks the remembered notices that were written in an earlier session.
         return !Compare.equal(((RecentNotice) ((Map.Entry) value).getValue()).session, this.session.session);
      }
      Envelope envelope = (Envelope) ((Map.Entry) value).getValue();
      try {
         return this.session.expiryOf(envelope.fields) <= this.now;
      } catch (RejectedOperationException e) {
         return true;
      }
   }
}
