/*
 * Reads and writes offer records in the client context's map, keyed by the controller plus a scope
 * and name. The two-argument invoke returns the stored bytes, or null when no record exists. The
 * four-argument invoke reuses or creates the record and commits it through the context as an OFFER
 * with the given task. It then stores the bytes and returns the commit outcome.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;

public final class OfferStore implements PairFunction, OfferHandler {

    public final ClientContext context;

    public final Controller controller;

    public OfferStore(ClientContext clientContext, Controller controller) {
        super();
        this.context = clientContext;
        this.controller = controller;
    }

    @Override // PairFunction
    public Object invoke(Object first, Object second) {
        String scope = (String) first;
        String name = (String) second;
        OfferRecord record = (OfferRecord) this.context.records.get(ClientContext.keyOf(this.controller, scope, name));
        if (record != null) {
            return record.value;
        }
        return null;
    }

    @Override // OfferHandler
    public Object invoke(Object first, Object second, Object third, Object fourth) {
        String scope = (String) first;
        String name = (String) second;
        byte[] copyOf = (byte[]) third;
        Task task = (Task) fourth;
        Controller owner = this.controller;
        String store = ClientContext.keyOf(owner, scope, name);
        ClientContext clientContext = this.context;
        LinkedHashMap records = clientContext.records;
        OfferRecord record = (OfferRecord) records.get(store);
        if (record == null) {
            record = new OfferRecord(owner, scope, name);
        }
        // The commit runs before the value is set and the record is put. If commit throws, the map
        // and any existing record's value stay unchanged.
        CommitOutcome commit = clientContext.commit(record, "OFFER", copyOf, task);
        // The record keeps its own copy, so later writes to the caller's array don't alter the
        // stored offer.
        record.value = Arrays.copyOf(copyOf, copyOf.length);
        records.put(store, record);
        return commit;
    }
}
