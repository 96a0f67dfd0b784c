package unnamed;

public final class TimeoutTask implements Task {
   public final SecureSession2 session;
   public final int count;
   public final long delayMillis;

   public TimeoutTask(int count, long delayMillis, SecureSession2 session) {
      this.session = session;
      this.count = count;
      this.delayMillis = delayMillis;
   }

   @Override
   public final Object call() {
      SecureSession2 session = this.session;
      int supported;
      int error;
      // Only the draranex-notify/1 and /2 protocols on an OPEN session qualify. The count must be
      // 1 to 512 and the delay 1 to 60000 ms. Any failure ends in a STATE error.
      if (!session.protocolVersion.equals("draranex-notify/1") && !session.protocolVersion.equals("draranex-notify/2")) {
         supported = 0;
      } else {
         supported = 1;
      }

      if (supported != 0 && session.state.get() == ConnectionState4.OPEN) {
         int count = this.count;
         error = 0;
         if (1 > count || count >= 513) {
            error = 8;
         }

         long delay;
         if (error == 0) {
            delay = this.delayMillis;
            if (1L > delay || delay >= 60001L) {
               error = 8;
            }
         }

         if (error == 0) {
            return this.session.requireTransport().request(this.count, false, this.delayMillis);
         }
      }

      RelayProtocol2.failWith(ConnectionErrorCode.STATE);
      throw null;
   }
}
