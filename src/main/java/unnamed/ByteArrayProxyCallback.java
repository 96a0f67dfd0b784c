/*
 * Serves a fixed byte array as the contents of an Android proxy file descriptor. The reported size
 * is the array length. Each read first polls for cancellation and then copies the requested window
 * into the caller's buffer.
 */
package unnamed;

import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;

public final class ByteArrayProxyCallback extends ProxyFileDescriptorCallback {
  private final byte[] data;
  private final NotificationPoller cancellation;

  @Override
  public final long onGetSize() {
    return this.data.length;
  }

  @Override
  public final int onRead(long offset, int size, byte[] buffer) throws ErrnoException {
    int targetLimit;
    try {
      this.cancellation.checkCancelled();
    } catch (RuntimeException cause) {
      // Any RuntimeException from the poll reaches the reader as ECANCELED, and its cause is
      // dropped.
      throw new ErrnoException("read", OsConstants.ECANCELED);
    }
    if (offset < 0L) {
      throw new ErrnoException("read", OsConstants.EINVAL);
    }
    int bytesRead = this.data.length;
    // A read that starts at or past the end returns 0 bytes, which signals end of file.
    if (offset >= bytesRead) {
      return 0;
    }
    // Example: with a 100-byte array, offset 90 and size 64 give min(64, 10) = 10, copying indexes
    // 90 to 99. The offset is below the array length here, so the int cast keeps its value.
    targetLimit = (int) Math.min((long) size, bytesRead - offset);
    int fromIndex = (int) offset;
    int toExclusive = fromIndex + targetLimit;
    ByteArrays.copyInto(0, fromIndex, toExclusive, this.data, buffer);
    return targetLimit;
  }

  @Override
  public final void onRelease() {
  }

  public ByteArrayProxyCallback(byte[] data, NotificationPoller cancellation)
  {
    super();
    this.data = data;
    this.cancellation = cancellation;
  }
}
