package unnamed;

import java.util.Map;

/**
 * The check before a COPY_SENT record is committed: the session is still open and the copy offer
 * the accept answers (its delivery) is still live.
 */
public final class CopySentCallback implements Supplier {
   public final ShareSession session;
   public final Map fields;
   public final Envelope grant;
   public final int mode;

   public CopySentCallback(ShareSession session, Map fields, Envelope grant, int mode) {
      this.session = session;
      this.fields = fields;
      this.grant = grant;
      this.mode = mode;
   }

   @Override
   public Object get() {
      return !this.session.closed && this.session.copyGrants.containsKey(this.fields.get("delivery"));
   }
}
