/*
 * Creates a buffer for an index and a stripe, and combines two integers.
 */
package unnamed;

public interface SlotFactory {

    ReferenceCountedBuffer open(int index, CacheStripe stripe);

    int combine(int left, int right);
}
