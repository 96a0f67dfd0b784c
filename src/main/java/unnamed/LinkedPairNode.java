/*
 * TextPair node holding a start and an end index and two mutable links: sibling is set at
 * construction, while the constructor leaves next null.
 */
package unnamed;

public final class LinkedPairNode extends TextPair {
    public LinkedPairNode next;

    public LinkedPairNode sibling;

    public final int endIndex;

    public final int startIndex;

    public LinkedPairNode(int startIndex, CharSequence first, CharSequence second, int endIndex, LinkedPairNode sibling) {
        super(first, second);
        this.sibling = sibling;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
