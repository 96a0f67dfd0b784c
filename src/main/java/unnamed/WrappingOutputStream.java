/*
 * Forwards writes to one of several sinks chosen by kind: 0 appends to a ByteQueue, 1 runs a timed
 * write task on a RelayConnection, 2 writes chunks to a LegacyRelayConnection under its write
 * lock, 3 submits a copy to a TlsConnection and waits for it, and any other kind feeds a Signer.
 * close and flush forward only for the connection kinds and otherwise fall back to OutputStream's
 * methods, which do nothing. For kinds 2 and 3, single-byte writes take the array path, so the
 * same bounds checks and error handling apply.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public final class WrappingOutputStream extends OutputStream {
   /**
    * Cast by kind on every call; the no-argument constructor leaves it null, so it must be set to
    * a ByteQueue before the first write.
    */
   public Object target;
   /**
    * Fixed at construction; the third constructor accepts any value, and a value outside 0 to 3
    * writes to a Signer.
    */
   public final int kind;

   @Override
   public void close() throws IOException {
      switch (this.kind) {
         case 1:
            ((RelayConnection)this.target).close();
            break;
         case 2:
            ((LegacyRelayConnection)this.target).close();
            break;
         case 3:
            ((TlsConnection)this.target).close();
            break;
         default:
            super.close();
      }

   }

   @Override
   public void flush() throws IOException {
      switch (this.kind) {
         case 1:
            ((RelayConnection)this.target).flush();
            break;
         // Kind 2 flushing waits on ensureReady; kind 3 has nothing to flush because each write
         // already waits for its send.
         case 2:
            ((LegacyRelayConnection)this.target).ensureReady();
            break;
         default:
            super.flush();
      }

   }

   @Override
   public final void write(byte[] bytes, int offset, int length) {
      switch (this.kind) {
         case 0:
            ((ByteQueue)this.target).append(bytes, offset, length);
            break;
         case 1: {
            RelayConnection connection = (RelayConnection)this.target;
            // The write runs inside runWithTimeout with a limit of 5000.
            connection.runWithTimeout(5000, new ByteWriteTask(connection, bytes, offset, length, 1));
            break;
         }
         case 2: {
            LegacyRelayConnection connection = (LegacyRelayConnection)this.target;
            synchronized (connection.writeLock) {
               // Rejects bad bounds and more than 16384 bytes per call; offset 10 with length 20
               // needs bytes.length of at least 30. Comparing offset with bytes.length - length
               // avoids the overflow offset + length could reach.
               if (offset < 0 || length < 0 || offset > bytes.length - length || length > 16384) {
                  throw new IllegalArgumentException("Failed requirement.");
               }

               ChunkWriter writer = new ChunkWriter(bytes, offset, length, connection);
               try {
                  writer.run();
               } catch (Exception e) {
                  // Any failure closes the connection; a RelayException passes through and
                  // anything else is reported as IO.
                  connection.close();
                  if (e instanceof RelayException) {
                     throw e;
                  }

                  RelayProtocol2.failWith(ConnectionErrorCode.IO);
                  throw null;
               }
            }
            break;
         }
         case 3: {
            TlsConnection connection = (TlsConnection)this.target;
            // Same 16384 cap as kind 2; a zero-length write sends nothing.
            if (offset >= 0 && length >= 0 && length < 16385 && offset <= bytes.length - length) {
               if (length != 0) {
                  // The chunk copy is wiped once the send has completed.
                  byte[] chunk = ByteArrays.copyOfRange(bytes, offset, length + offset);
                  try {
                     CompletableFuture future = connection.submit(new TlsOperation(8), chunk);
                     try {
                        future.get();
                     } catch (InterruptedException e) {
                        connection.close();
                        Thread.currentThread().interrupt();
                        RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                        throw null;
                     } catch (Exception e) {
                        connection.close();
                        throw ErrorMapper.toException(e);
                     }
                  } finally {
                     Arrays.fill(chunk, 0, chunk.length, (byte)0);
                  }
               }
            } else {
               Requirements.fail("Failed requirement.");
            }
            break;
         }
         default:
            ((Signer)this.target).update(bytes, offset, length);
      }

   }

   @Override
   public final void write(int value) throws IOException {
      switch (this.kind) {
         case 0:
            ((ByteQueue)this.target).append(new byte[]{(byte)value}, 0, 1);
            break;
         case 1: {
            RelayConnection connection = (RelayConnection)this.target;
            connection.runWithTimeout(5000, new ByteWriteTask(connection, value, 2));
            break;
         }
         case 2:
            // Routes through the array write so the write lock and bounds checks apply.
            this.write(new byte[]{(byte)value}, 0, 1);
            break;
         case 3: {
            byte[] single = new byte[]{(byte)value};

            try {
               // write(byte[]) is routed by OutputStream back to the three-argument write above;
               // the one-byte copy is zeroed afterwards.
               this.write(single);
            } finally {
               Arrays.fill(single, 0, 1, (byte)0);
            }
            break;
         }
         default:
            ((Signer)this.target).updateByte((byte)value);
      }

   }

   /**
    * With kind 4, every write updates the Signer, and close and flush do nothing.
    */
   public WrappingOutputStream(Signer target) {
      super();
      this.kind = 4;
      this.target = target;
   }

   public WrappingOutputStream() {
      super();
      this.kind = 0;
   }

   public WrappingOutputStream(AutoCloseable target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }
}
