/*
 * Immutable pair of a recovery context and a document view, stored as given.
 */
package unnamed;

public final class PairHolder {
    public final RecoveryContext first;
    public final DocumentView second;

    public PairHolder(RecoveryContext first, DocumentView second) {
        this.first = first;
        this.second = second;
    }
}
