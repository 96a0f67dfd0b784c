package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A relay filter asked for on the table screen: the card ids to keep, for one render generation. */
public final class FilterRequest {
    public final Set<String> keepCardIds;
    public final long generation;

    public FilterRequest(Set<String> keepCardIds, long generation) {
        this.keepCardIds = Collections.unmodifiableSet(new LinkedHashSet<>(keepCardIds));
        this.generation = generation;
    }

    public final boolean keeps(String cardId) {
        return keepCardIds.contains(cardId);
    }
}
