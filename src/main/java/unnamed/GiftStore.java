package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The gifts offered to this member and not yet kept, by gift id, with the ledger of the copies
 * already kept.
 */
public final class GiftStore {
    private final Map gifts = new LinkedHashMap();
    private final CopyLedger ledger;

    /** A later offer of the same gift replaces an earlier one. */
    public GiftStore(Iterable offered, CopyLedger ledger) {
        for (Object item : offered) {
            gifts.put(((GiftEntry) item).id, item);
        }
        this.ledger = ledger;
    }

    public final synchronized Set giftIds() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet(gifts.keySet()));
    }

    /** The offered gift with this id; fails when there is none. */
    public final synchronized GiftEntry giftInfo(String giftId) {
        GiftEntry gift = (GiftEntry) gifts.get(giftId);
        if (gift == null) {
            throw new AccountOperationException(ProtocolErrorCode.NOT_FOUND);
        }
        return gift;
    }

    public final CopyLedger ledger() {
        return ledger;
    }
}
