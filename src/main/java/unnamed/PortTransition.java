/*
 * Pairs the next BootstrapReducer with the PortResult of one step, with value-style equals,
 * hashCode and toString.
 */
package unnamed;

public final class PortTransition {

    public final BootstrapReducer next;
    public final PortResult result;

    public PortTransition(BootstrapReducer next, PortResult result) {
        this.next = next;
        this.result = result;
    }

    @Override
    public final boolean equals(Object other) {
        if(this != other) {
            if((other instanceof PortTransition)) {
                // next is compared by reference while result uses equals, so distinct reducer
                // objects never match even when alike.
                if(this.next != ((PortTransition)other).next) {
                    return false;
                }

                if(this.result.equals(((PortTransition)other).result)) {
                    return true;
                }

                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both fields are dereferenced, so next and result must be non-null before this is called.
        return this.result.hashCode() + this.next.hashCode() * 0x1F;
    }

    @Override
    public final String toString() {
        return "B1PortTransition(next=" + this.next + ", result=" + this.result + ")";
    }
}
