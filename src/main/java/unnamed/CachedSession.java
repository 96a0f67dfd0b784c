package unnamed;

public final class CachedSession implements AutoCloseable {
   public final DraraNexSharedNoteClient client;
   public final int slot;
   public RelayConnection session;
   public int uses;

   public CachedSession(DraraNexSharedNoteClient client, int slot) {
      super();
      this.client = client;
      this.slot = slot;
   }

   @Override
   public final void close() {
      // Fields are reset before closing, so a failing close still leaves no session cached.
      RelayConnection session = this.session;
      this.session = null;
      this.uses = 0;
      if (session != null) {
         session.close();
      }

   }

   // Reuses one session for up to three requests, then closes it.
   public final CertificateBase request(Task payload, byte[] body) {
      DraraNexSharedNoteClient client = this.client;
      // Checked before any session is opened or reused.
      client.requireAllowed();
      RelayConnection session = this.session;
      if (session == null) {
         session = client.sessions.fetchNote(this.slot);
         this.session = session;
         this.uses = 0;
      }

      // Counted before the exchange, so a failed request still uses up one of the three.
      ++this.uses;

      CertificateBase result;
      try {
         result = client.exchange(session, (byte[])payload.a(), body);
      } finally {
         // Runs even when exchange throws, so the third use always closes the session.
         if (this.uses == 3) {
            this.close();
         }

      }

      return result;
   }

   // A request whose reply is read as a shared-note reply; a reply body is not expected and is wiped.
   public final SharedExchange send(Task payload, byte[] body) {
      CertificateBase reply = this.request(payload, body);
      byte[] replyBody = (byte[])reply.bytes;
      if (replyBody != null) {
         java.util.Arrays.fill(replyBody, (byte)0);
      }

      return new SharedExchange((ParsedRecord)reply.frame);
   }
}
