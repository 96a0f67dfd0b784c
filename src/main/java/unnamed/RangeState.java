/*
 * Mutable holder whose min starts at Integer.MAX_VALUE and whose flags start at zero.
 */
package unnamed;

public final class RangeState {
   public int min = Integer.MAX_VALUE;
   public short flags;
}
