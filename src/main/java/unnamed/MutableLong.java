/*
 * Holds one mutable long that callers read and overwrite in place.
 */
package unnamed;

public final class MutableLong {
   public long value;
}
