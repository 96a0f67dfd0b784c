/*
 * Child channel for one HTTP/2 stream. It forwards connect, bind, close, flush and read to its
 * pipeline and takes its event loop and parent from the context returned by x(). It tracks queued
 * outbound bytes in totalPendingSize against two limits from its config, g() and h(). Bit 0 of
 * unwritable is set or cleared by compare-and-swap, and a writability change is fired only when
 * the whole flag moves between zero and non-zero. Equality is by reference, while hashing and
 * ordering come from the channel id built from the parent's id and the stream id.
 */
package unnamed;


import java.net.SocketAddress;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public abstract class AbstractHttp2StreamChannel extends AttributeMapBase implements Http2StreamChannel {
   public static final StreamWritableVisitor h0;
   public static final StreamUserEventVisitor i0;
   public static final StreamUserEventVisitor j0;
   public static final StreamUserEventVisitor k0;
   public static final LoggerView l0;
   public static final ChannelMetadata m0;
   public static final AtomicLongFieldUpdater n0;
   public static final AtomicIntegerFieldUpdater o0;
   public static final long p0;
   public WritabilityTask a0;
   public boolean b0;
   public int c0;
   public ArrayDeque e0;
   public boolean f0;
   public boolean g0;
   private volatile boolean registered;
   /**
    * Changed only through n0, so concurrent add and subtract calls from v() and o() never lose an
    * update.
    */
   private volatile long totalPendingSize;
   /**
    * Bit 0 is set by v() and cleared by y() through the raw offset p0; the channel counts as
    * writable only while every bit is zero.
    */
   private volatile int unwritable;
   public final StreamWriteListener T;
   public final Http2StreamChannelConfig U;
   public final Http2StreamTransport V;
   public int d0;
   public final FrameStream Y;
   public final ChildStreamPipeline X;
   public final DefaultStreamPromise Z;
   public final Http2StreamChannelId W;

   /**
    * Reports the failure of check to the pipeline and then calls sink.m. A StreamFailure wrapper is
    * replaced by its cause when it has one, so the pipeline sees the underlying error.
    */
   public static void E(StreamFuture check, MultiplexedStreamChannel outer) {
      Throwable e = check.m();
      if (e != null) {
         if (e instanceof StreamFailure) {
            Throwable cause = e.getCause();
            if (cause != null) {
               e = cause;
            }
         }

         StreamHandlerContext.X(outer.X.S, e);
         Http2StreamTransport sink = outer.V;
         sink.m(sink.a, null);
      }

   }

   /**
    * Static access to the registered flag; outer must be an AbstractHttp2StreamChannel or the cast throws.
    */
   public static boolean l(MultiplexedStreamChannel outer) {
      return ((AbstractHttp2StreamChannel)outer).registered;
   }

   /**
    * Setter counterpart of l(); the same cast rule applies.
    */
   public static void m(MultiplexedStreamChannel outer, boolean registered) {
      ((AbstractHttp2StreamChannel)outer).registered = registered;
   }

   @Override
   public final Http2ChannelConfig A() {
      return this.U;
   }

   /**
    * Clears the unwritable bit right away, not deferred, when pending bytes are already below h().
    */
   public final void B() {
      if (this.totalPendingSize < this.U.h()) {
         this.y(false);
      }

   }

   @Override
   public final StreamFuture a(SocketAddress remoteAddress, SocketAddress localAddress, StreamChannelPromise promise) {
      this.X.T.a(remoteAddress, localAddress, promise);
      return promise;
   }

   @Override
   public final FailedStreamFuture b(Throwable cause) {
      return this.X.b(cause);
   }

   @Override
   public final DefaultStreamPromise c() {
      return this.X.c();
   }

   @Override
   public final StreamFuture close() {
      return this.X.T.close();
   }

   /**
    * Identical references give 0 before any id lookup; a non-Http2StreamChannel argument throws
    * ClassCastException at the cast.
    */
   @Override
   public final int compareTo(Object o) {
      Http2StreamChannel other = (Http2StreamChannel)o;
      if (this == other) {
         return 0;
      } else {
         return this.W.compareTo(other.t());
      }
   }

   @Override
   public final Http2StreamChannel d() {
      return ((StreamHandlerContext)this.x()).S.U;
   }

   @Override
   public final StreamChannelPromise e() {
      return this.X.V;
   }

   /**
    * Reference identity; hashCode stays consistent because an instance always hashes its own id.
    */
   @Override
   public final boolean equals(Object o) {
      return this == o;
   }

   @Override
   public final ChannelMetadata f() {
      return m0;
   }

   @Override
   public final Http2StreamChannel flush() {
      this.X.T.F();
      return this;
   }

   @Override
   public final long g() {
      // The +1 means exactly g() pending bytes still reports 1. For example, with g()=65536: 65000
      // pending gives 537, and 70000 gives a negative value, which returns 0. An unwritable
      // channel also returns 0.
      long bytes = this.U.g() - this.totalPendingSize + 1L;
      if (bytes > 0L && this.j()) {
         return bytes;
      } else {
         return 0L;
      }
   }

   @Override
   public final StreamChannelPromise h(SocketAddress localAddress, StreamChannelPromise promise) {
      this.X.h(localAddress, promise);
      return promise;
   }

   @Override
   public final int hashCode() {
      return this.W.hashCode();
   }

   /**
    * Z is the pipeline's promise taken in the constructor, so the channel counts as open until
    * that future completes.
    */
   @Override
   public final boolean isOpen() {
      return !this.Z.isDone();
   }

   @Override
   public final boolean j() {
      return this.unwritable == 0;
   }

   @Override
   public final boolean k() {
      return this.isOpen();
   }

   public final void o(long size, boolean invokeLater) {
      // A size of 0 skips the update. Otherwise the count is lowered, and the bit is cleared only
      // if the result is below h() and the parent channel is itself writable.
      if (size != 0L && n0.addAndGet(this, -size) < this.U.h() && this.d().j()) {
         this.y(invokeLater);
      }

   }

   @Override
   public final StreamChannelPipeline p() {
      return this.X;
   }

   @Override
   public final boolean q() {
      return this.registered;
   }

   // Fires the writability change now or later on the event loop.
   public final void r(boolean invokeLater) {
      StreamChannelPipeline pipeline = this.X;
      if (invokeLater) {
         // The task is created once and cached in a0, so repeated deferred notifications reuse the
         // same object.
         WritabilityTask task = this.a0;
         if (task == null) {
            task = new WritabilityTask(pipeline, 0);
            this.a0 = task;
         }

         ((EventLoopService)this.u()).execute(task);
      } else {
         // The immediate path calls the pipeline's K() on the current thread.
         pipeline.K();
      }

   }

   @Override
   public final Http2StreamChannel read() {
      this.X.T.j0();
      return this;
   }

   @Override
   public final ChannelAllocator s() {
      return this.U.b();
   }

   @Override
   public final ChannelId t() {
      return this.W;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.d().toString());
      builder.append('/');
      builder.append(this.W.S);
      builder.append(" (H2 - ");
      builder.append(this.Y);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public final ChannelEventLoop u() {
      return this.d().u();
   }

   // Marks the channel unwritable once the pending bytes exceed the high water mark.
   public final void v(long size, boolean invokeLater) {
      // Raising the count past g() sets bit 0 in a retry loop. The notification fires only if the
      // flag was 0 before, so a channel that is already unwritable does not fire again.
      if (size != 0L && n0.addAndGet(this, size) > this.U.g()) {
         int previous;
         do {
            previous = this.unwritable;
         } while(!StreamFlagsUnsafe.a.compareAndSwapInt(this, p0, previous, previous | 1));

         if (previous == 0) {
            this.r(invokeLater);
         }
      }

   }

   public final boolean w() {
      // A queue that was never allocated counts as empty.
      ArrayDeque queue = this.e0;
      return queue == null || queue.isEmpty();
   }

   public final void y(boolean invokeLater) {
      int previous;
      int updated;
      do {
         previous = this.unwritable;
         // Only bit 0 is cleared. For example, previous=1 gives updated=0 and fires; previous=3
         // gives 2, which stays unwritable and fires nothing.
         updated = previous & ~1;
      } while(!StreamFlagsUnsafe.a.compareAndSwapInt(this, p0, previous, updated));

      if (previous != 0 && updated == 0) {
         this.r(invokeLater);
      }

   }

   @Override
   public final StreamChannelTransport z() {
      return this.V;
   }

   public abstract void n();

   public abstract ParentHandlerContext x();

   static {
      // Static initialisation builds the updaters from field names, so the names must match the
      // declared volatile fields exactly.
      h0 = new StreamWritableVisitor();
      i0 = new StreamUserEventVisitor(StreamWritableVisitor.T);
      j0 = new StreamUserEventVisitor(StreamWritableVisitor.U);
      k0 = new StreamUserEventVisitor(SslCloseCompletion.U);
      l0 = LoggerViews.a(AbstractHttp2StreamChannel.class.getName());
      m0 = new ChannelMetadata();
      n0 = AtomicLongFieldUpdater.newUpdater(AbstractHttp2StreamChannel.class, "totalPendingSize");
      try {
         o0 = AtomicIntegerFieldUpdater.newUpdater(AbstractHttp2StreamChannel.class, "unwritable");
         p0 = StreamFlagsUnsafe.a.objectFieldOffset(AbstractHttp2StreamChannel.class.getDeclaredField("unwritable"));
      } catch (Throwable thrown) {
         // Any reflection failure is rethrown unchanged, so class initialisation fails instead of
         // leaving p0 unset.
         throw rethrow(thrown);
      }
   }

   public AbstractHttp2StreamChannel(FrameStream stream, int id, ChannelHandler handler) {
      // The constructor assumes the concrete class is a MultiplexedStreamChannel. d() calls the abstract x() here,
      // before subclass fields are assigned.
      MultiplexedStreamChannel outer = (MultiplexedStreamChannel)this;
      this.T = new StreamWriteListener(0, outer);
      Http2StreamChannelConfig config = new Http2StreamChannelConfig(this);
      config.autoStreamFlowControl = true;
      this.U = config;
      this.V = new Http2StreamTransport(outer);
      // The pipeline must exist before Z is read from it. The id is built last because d() goes
      // through x(), and stream.c is given the back-pointer to this channel.
      this.d0 = 1;
      this.Y = stream;
      stream.c = outer;
      this.X = new ChildStreamPipeline(outer, outer);
      this.Z = this.X.c();
      this.W = new Http2StreamChannelId(this.d().t(), id);
      if (handler != null) {
         // A null handler leaves the pipeline without an initial handler.
         this.X.r(handler);
      }

   }

   /**
    * The unchecked generic cast lets a checked Throwable be thrown without declaring it; the
    * method never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
