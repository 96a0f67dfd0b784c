/*
 * Immutable page state holding a session, loading and paging flags, item, section and action
 * lists, a cursor, selected ids, warnings, extras and a waiting-requests flag. The no-argument
 * constructor gives an empty page: null session and cursor, false flags and shared empty
 * collections. copy derives a new page from an existing one by mask, and hashCode folds the same
 * eleven fields equals checks, in declaration order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps information our state consist on.
 */
public final class RecoveryPage {
    /**
     * Nullable: the empty page has none, and equals and hashCode both allow for null here.
     */
    public final AccountSnapshot session;
    public final boolean loading;

    /**
     * Raw collection types; copy rejects null lists, set and map, and hashCode dereferences
     * selectedIds and extras directly, so it needs them non-null.
     */
    public final List items;
    public final List sections;
    public final List actions;
    public final boolean hasMore;
    /**
     * Nullable; the empty page starts without a cursor.
     */
    public final String cursor;
    public final Set selectedIds;
    public final List warnings;
    public final Map extras;
    public final boolean requestsWaiting;

    public RecoveryPage(AccountSnapshot session, boolean loading, List items, List sections, List actions, boolean hasMore,
                        String cursor, Set selectedIds, List warnings, Map extras, boolean requestsWaiting) {
        super();
        this.session = session;
        this.loading = loading;
        this.items = items;
        this.sections = sections;
        this.actions = actions;
        this.hasMore = hasMore;
        this.cursor = cursor;
        this.selectedIds = selectedIds;
        this.warnings = warnings;
        this.extras = extras;
        this.requestsWaiting = requestsWaiting;
    }

    public RecoveryPage() {
        // The constructor stores references as given, so an empty page keeps these shared empty
        // instances.
        this(null, false, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, false, null, EmptySet.INSTANCE, EmptyList.INSTANCE, Empty2.INSTANCE, false);
    }

    /**
     * Each set bit in mask keeps the page's own value and ignores that argument. Bits: 1 session,
     * 2 loading, 4 items, 8 sections, 16 actions, 32 hasMore, 64 cursor, 128 selectedIds, 256
     * warnings, 512 extras, 1024 requestsWaiting. For example, mask 2045 (2047 minus 2) changes only
     * loading.
     */
    public static RecoveryPage copy(RecoveryPage page, AccountSnapshot session, boolean loading, List items, List sections, List actions,
                                    boolean hasMore, String cursor, Set selectedIds, List warnings, LinkedHashMap extras, boolean requestsWaiting, int mask) {
        // Start from the arguments; each set mask bit then swaps one for the page's value.
        // Example: mask 1023 takes all but requestsWaiting from page, so only that argument
        // matters.
        AccountSnapshot newSession = session;
        boolean newLoading = loading;
        List newItems = items;
        List newSections = sections;
        List newActions = actions;
        boolean newHasMore = hasMore;
        String newCursor = cursor;
        Set newSelectedIds = selectedIds;
        List newWarnings = warnings;
        Map newExtras = extras;
        boolean newRequestsWaiting = requestsWaiting;

        if ((mask & 1) != 0) {
            newSession = page.session;
        }

        if ((mask & 2) != 0) {
            newLoading = page.loading;
        }

        if ((mask & 4) != 0) {
            newItems = page.items;
        }

        if ((mask & 8) != 0) {
            newSections = page.sections;
        }

        if ((mask & 16) != 0) {
            newActions = page.actions;
        }

        if ((mask & 32) != 0) {
            newHasMore = page.hasMore;
        }

        if ((mask & 64) != 0) {
            newCursor = page.cursor;
        }

        if ((mask & 128) != 0) {
            newSelectedIds = page.selectedIds;
        }

        if ((mask & 256) != 0) {
            newWarnings = page.warnings;
        }

        if ((mask & 512) != 0) {
            newExtras = page.extras;
        }

        if ((mask & 1024) != 0) {
            newRequestsWaiting = page.requestsWaiting;
        }

        // Null checks run after masking: a null argument passes when its bit is set and the page's
        // non-null value replaces it. page itself must be non-null even with mask 0, which reads
        // nothing from it before this line.
        page.getClass();
        newItems.getClass();
        newSections.getClass();
        newActions.getClass();
        newSelectedIds.getClass();
        newWarnings.getClass();
        // session and cursor are not checked and may stay null.
        newExtras.getClass();
        return new RecoveryPage(newSession, newLoading, newItems, newSections, newActions, newHasMore, newCursor, newSelectedIds, newWarnings, newExtras, newRequestsWaiting);
    }

    /**
     * Compares every field, including requestsWaiting. hashCode must stay in step with it.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RecoveryPage)) {
            return false;
        } else {
            RecoveryPage that = (RecoveryPage)other;
            if (!Objects2.areEqual(session, that.session)) {
                return false;
            } else if (loading != that.loading) {
                return false;
            } else if (!Objects2.areEqual(items, that.items)) {
                return false;
            } else if (!Objects2.areEqual(sections, that.sections)) {
                return false;
            } else if (!Objects2.areEqual(actions, that.actions)) {
                return false;
            } else if (hasMore != that.hasMore) {
                return false;
            } else if (!Objects2.areEqual(cursor, that.cursor)) {
                return false;
            } else if (!Objects2.areEqual(selectedIds, that.selectedIds)) {
                return false;
            } else if (!Objects2.areEqual(warnings, that.warnings)) {
                return false;
            } else if (!Objects2.areEqual(extras, that.extras)) {
                return false;
            } else {
                return requestsWaiting == that.requestsWaiting;
            }
        }
    }

    @Override
    public final int hashCode() {
        AccountSnapshot session = this.session;
        // A null session or cursor contributes 0; the other fields are folded with multiplier 31
        // in the order equals uses.
        int hash = HashUtil.hashBoolean((session == null ? 0 : session.hashCode()) * 31, 31, this.loading);
        hash = ResourceUtils.hashMix(this.items, hash, 31);
        hash = ResourceUtils.hashMix(this.sections, hash, 31);
        hash = HashUtil.hashBoolean(ResourceUtils.hashMix(this.actions, hash, 31), 31, this.hasMore);
        String cursor = this.cursor;
        hash = (hash + (cursor != null ? cursor.hashCode() : 0)) * 31;
        // selectedIds and extras are dereferenced here, so a page built with either null throws
        // NullPointerException.
        hash = (this.selectedIds.hashCode() + hash) * 31;
        hash = ResourceUtils.hashMix(this.warnings, hash, 31);
        hash = (this.extras.hashCode() + hash) * 31;
        return Boolean.hashCode(this.requestsWaiting) + hash;
    }

    @Override
    public final String toString() {
        // Prints no field values, only a fixed placeholder.
        return "RecoveryPage(REDACTED)";
    }
}
