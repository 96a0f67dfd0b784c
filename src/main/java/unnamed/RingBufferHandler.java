/*
 * Queues incoming bytes in a fixed 65536-byte ring and hands them to a single waiting
 * CompletableFuture. channelRead copies each buffer into the ring, wrapping at the end, and then
 * calls drainPending. If a future is waiting, drainPending takes up to wanted bytes off the front,
 * zeroes those ring slots and completes the future. readPos and available together mark the filled
 * region. Overflow or any exception closes the source.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public final class RingBufferHandler extends ChannelInboundAdapter {
   /**
    * Filled bytes run from readPos for available bytes, wrapping modulo 65536.
    */
   public final byte[] buffer;
   public int readPos;
   public int available;
   public CompletableFuture pendingFuture;
   public boolean closing;
   /**
    * Upper bound on one delivered chunk; while closing is set it is also the minimum.
    */
   public int wanted;
   public final Disposable source;
   /** 1 once the input broke the protocol and the source was closed for it. */
   public int state;
   /** The failure reported from the pipeline, if any. */
   public Throwable failure;

   public RingBufferHandler(Disposable source) {
      this.source = source;
      this.buffer = new byte[65536];
   }

   @Override
   public final void channelRead(Channel4 context, Object message) {
      // Anything that is not a buffer is released and ends the connection.
      if (!(message instanceof AbstractByteBuf)) {
         Releaser.release(message);
         this.source.close();
      } else {
         AbstractByteBuf buf = (AbstractByteBuf) message;
         try {
            // If this data would push available past 65536, failWith or the throw null after it
            // raises an exception, and the catch below sets state 1.
            if (this.source.isActive() && this.available + buf.readableBytes() <= 65536) {
               if (buf.isReadable()) {
                  // Example: readPos 65000 and available 400 give writePos 65400. A 300-byte
                  // buffer then puts 136 bytes at the end and the remaining 164 at index 0.
                  int writePos = (this.readPos + this.available) % this.buffer.length;
                  int firstPart = Math.min(buf.readableBytes(), this.buffer.length - writePos);
                  buf.getBytes(buf.readerIndex(), writePos, firstPart, this.buffer);
                  if (firstPart < buf.readableBytes()) {
                     buf.getBytes(buf.readerIndex() + firstPart, 0, buf.readableBytes() - firstPart, this.buffer);
                  }

                  this.available += buf.readableBytes();
               }

               // Consume the whole message before finally releases it.
               buf.skipBytes(buf.readableBytes());
               this.drainPending();
            } else {
               RelayProtocol2.failWith(ConnectionErrorCode.CAPACITY);
               throw null;
            }
         } catch (Exception e) {
            this.state = 1;
            this.source.close();
         } finally {
            Releaser.release(message);
         }

      }
   }

   @Override
   public final void exceptionCaught(Channel4 context, Throwable cause) {
      this.failure = cause;
      this.source.close();
   }

   @Override
   public final void channelReadComplete(Channel4 context) {
      // Ask for more input only while a reader still waits and the source is active.
      if (this.pendingFuture != null && this.source.isActive()) {
         ((Connection3)context).requestRead();
      }

      ((Connection3)context).fireReadComplete();
   }

   public final void drainPending() {
      if (this.pendingFuture != null) {
         if (!this.source.isActive()) {
            this.source.close();
         } else {
            // Deliver when data exists, and when closing only once at least wanted bytes are
            // queued; otherwise request more input.
            if (this.available != 0 && (!this.closing || this.available >= this.wanted)) {
               byte[] ring;
               byte[] chunk = new byte[Math.min(this.wanted, this.available)];
               // Example: readPos 65500 and a 100-byte chunk copy 36 bytes from the end and 64
               // from index 0, leaving readPos at 64.
               int firstPart = Math.min(chunk.length, this.buffer.length - this.readPos);
               ring = this.buffer;
               int start = this.readPos;
               int end = start + firstPart;
               ByteArrays.copyRange(0, start, end, ring, chunk);
               int clearFrom = this.readPos;
               // Copied bytes are zeroed in the ring so delivered data does not stay behind in the
               // buffer.
               Arrays.fill(ring, clearFrom, clearFrom + firstPart, (byte)0);
               if (firstPart < chunk.length) {
                  int rest = chunk.length - firstPart;
                  ring = this.buffer;
                  ByteArrays.copyRange(firstPart, 0, rest, ring, chunk);
                  Arrays.fill(ring, 0, rest, (byte)0);
               }

               this.readPos = (this.readPos + chunk.length) % this.buffer.length;
               this.available -= chunk.length;
               CompletableFuture future = this.pendingFuture;
               this.pendingFuture = null;
               // complete returns false if the future already finished. In that case, or once the
               // source is inactive, the undelivered chunk is zeroed.
               if (!this.source.isActive() || !future.complete(chunk)) {
                  Arrays.fill(chunk, 0, chunk.length, (byte)0);
                  if (!this.source.isActive()) {
                     this.source.close();
                  }

               }
            } else {
               this.source.input.read();
            }
         }
      }
   }
}
