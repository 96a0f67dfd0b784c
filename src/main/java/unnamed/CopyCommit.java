package unnamed;

import java.util.Map;

/**
 * The check before a received COPY record is committed: the session is still open and the
 * COPY_ACCEPT that the grant answers is still the one pending under its id.
 */
public final class CopyCommit implements Supplier {
   public final ShareSession session;
   public final Map fields;
   public final Envelope pending;
   public final int mode;

   public CopyCommit(ShareSession session, Map fields, Envelope pending, int mode) {
      this.session = session;
      this.fields = fields;
      this.pending = pending;
      this.mode = mode;
   }

   @Override
   public Object get() {
      return !this.session.closed && this.session.requests.get(this.pending.fields.get("id")) == this.pending;
   }
}
