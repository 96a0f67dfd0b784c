/*
 * Task over a SocialTableManager whose arity picks one of two results. Arity 0 takes the second
 * element of each entry pair and keeps the first Entry for each id, in iteration order. Any other
 * arity reads connections for the relay roster's basis through a short-lived IndexHost and passes
 * them to Utils.pickLargestPerGroup. provide() only delegates to get().
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ResultProvider implements Task {
    public final int arity;
    public final SocialTableManager manager;

    public ResultProvider(SocialTableManager socialTableManager, int i) {
        this.arity = i;
        this.manager = socialTableManager;
    }

    public final Object provide() {
        return get();
    }

    @Override
    public final Object get() {
        List list = null;
        int i = this.arity;
        SocialTableManager socialTableManager = this.manager;
        switch (i) {
            case 0: {
                Iterable entries = socialTableManager.entries;
                ArrayList lists = new ArrayList(CollectionUtil.sizeOf(entries));
                for (Object entry : entries) {
                    lists.add((Entry) ((ValuePair) entry).second);
                }
                Set seenIds = new HashSet();
                ArrayList distinct = new ArrayList();
                for (Object next : (ArrayList<Entry>) lists) {
                    // HashSet.add returns false for an id already seen, so later duplicates drop
                    // out: entries with ids a, b, a give [a, b], with the first a kept.
                    if (seenIds.add(((Entry) next).id)) {
                        distinct.add(next);
                    }
                }
                return distinct;
            }
            default: {
                RosterIndex index = socialTableManager.relayRoster;
                Context context = socialTableManager.context;
                SecureVault vault = socialTableManager.account;
                // When there is no relay roster, the code goes to ThrowHelpers.throwIllegalState
                // instead of a lookup, and null is returned if that call comes back.
                if (index != null) {
                    Basis basis = index.basis;
                    IndexHost accountVault = new IndexHost(context, vault, null);
                    ArrayList connections;
                    // The host is closed on both paths: on failure closeFinally gets the throwable
                    // before it is rethrown, and on success it gets null.
                    try {
                        connections = accountVault.collectConnections(basis);
                    } catch (Throwable th) {
                        CloseableSupport.closeFinally(accountVault, th);
                        throw th;
                    }
                    CloseableSupport.closeFinally(accountVault, (Throwable) null);
                    // Grouping runs after the host is closed, on the list already collected.
                    list = Utils.pickLargestPerGroup(connections);
                } else {
                    ThrowHelpers.throwIllegalState("Required value was null.");
                }
                return list;
            }
        }
    }
}
