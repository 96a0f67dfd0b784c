/*
 * Releases a list through the owner's releaseAll and clears the owner's lastKey. Mode 0 does only
 * that, while any other mode first marks the owner closed. Both modes return UnitType.a.
 */
package unnamed;

import java.util.List;

public final class ReplaceListFunction implements Transform {
    public final int mode;
    public final RelayServiceOwner owner;

    public ReplaceListFunction(RelayServiceOwner owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        UnitType unit = UnitType.a;
        RelayServiceOwner owner = this.owner;
        List list = (List) value;
        switch (mode) {
            case 0:
                owner.releaseAll(list);
                owner.lastKey = null;
                return unit;
            // closed is set before the release, so it is already true while releaseAll runs.
            default:
                owner.closed = true;
                owner.releaseAll(list);
                owner.lastKey = null;
                return unit;
        }
    }
}
