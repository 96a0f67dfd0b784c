/*
 * Stateless singleton ShareStateType whose name is OfferStage.SHARE_PENDING; all instances compare
 * equal.
 */
package unnamed;

public final class SharePendingState implements ShareStateType {
    public static final SharePendingState INSTANCE = new SharePendingState();

    @Override
    public OfferStage getName() {
        return NAME;
    }

    public static final OfferStage NAME;

    static {
        OfferStage shareState = OfferStage.SHARE_PENDING;
        NAME = shareState;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SharePendingState;
    }

    @Override
    public int hashCode() {
        // A fixed hash keeps hashCode consistent with equals, which treats every instance alike.
        return 1444316013;
    }

    @Override
    public String toString() {
        return "SharePending";
    }
}
