package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The meeting directory as listed from the vault: one cleanup selection per pending, archived,
 * cleanup or orphaned entry, in listing order. It is read as the page's list of attachments.
 */
public final class ListingResult extends AbstractList<MeetingCleanupSelection> {
    public final List<MeetingCleanupSelection> selections;

    public ListingResult(List selections) {
        this.selections = new ArrayList<>(selections);
    }

    @Override
    public MeetingCleanupSelection get(int index) {
        return selections.get(index);
    }

    @Override
    public int size() {
        return selections.size();
    }
}
