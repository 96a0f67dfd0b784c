/*
 * Frame carrying a window update increment; setStream assigns the stream in place and returns the
 * same object, and toString shows the stream and the increment.
 */
package unnamed;

public final class WindowUpdateFrame extends Frame {
   public final int windowUpdateIncrement;

   public WindowUpdateFrame(int windowUpdateIncrement) {
      this.windowUpdateIncrement = windowUpdateIncrement;
   }

   @Override
   public Frame2 setStream(StreamRef stream) {
      this.stream = stream;
      return this;
   }

   @Override
   public String name() {
      return "WINDOW_UPDATE";
   }

   @Override
   public String toString() {
      return ClassNames.simpleName(this)
         + "(stream="
         + this.stream
         + ", windowUpdateIncrement="
         + this.windowUpdateIncrement
         + ')';
   }
}
