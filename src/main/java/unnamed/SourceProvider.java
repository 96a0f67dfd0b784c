/*
 * Single-method interface that yields a CachePool.
 */
package unnamed;

public interface SourceProvider {
    CachePool getSource();
}
