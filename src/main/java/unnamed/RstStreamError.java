/*
 * RST_STREAM frame carrying a 64-bit error code. Equality needs the superclass to agree and the
 * codes to match, and the hash mixes both to stay consistent with it. withStream sets the stream
 * on this instance and returns it, not a copy.
 */
package unnamed;

public final class RstStreamError extends Frame {
   public final long errorCode;

   @Override
   public Frame2 withStream(StreamHandle3 stream) {
      this.stream = stream;
      return this;
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof RstStreamError) {
         RstStreamError that = (RstStreamError) other;
         if (super.equals(other) && this.errorCode == that.errorCode) {
            return true;
         }
      }

      return false;
   }

   @Override
   public int hashCode() {
      long code = this.errorCode;
      // The code folds high and low 32 bits as Long.hashCode does, then joins the superclass hash
      // times 31.
      return super.hashCode() * 31 + (int) (code ^ code >>> 32);
   }

   @Override
   public String name() {
      return "RST_STREAM";
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(ClassNames.simpleName(this));
      builder.append("(stream=");
      builder.append(this.stream);
      builder.append(", errorCode=");
      builder.append(this.errorCode);
      builder.append(')');
      return builder.toString();
   }

   public RstStreamError(ErrorDetails error) {
      // A null error fails here before its code is read.
      Utils.requireNonNull(error, "error");
      this.errorCode = error.code;
   }

   public RstStreamError(long errorCode) {
      this.errorCode = errorCode;
   }
}
