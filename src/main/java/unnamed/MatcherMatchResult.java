/*
 * Wraps a regex Matcher and its input and builds one CompositeListView over the groups on first
 * request, cached so later calls return the same list; three alias methods return it too.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

public class MatcherMatchResult {
    public CompositeListView groupsCache;
    public final Matcher matcher;
    public final CharSequence input;

    public MatcherMatchResult(Matcher matcher, CharSequence charSequence) {
        // getClass() throws NullPointerException on a null input before any field is set.
        charSequence.getClass();
        this.matcher = matcher;
        this.input = charSequence;
    }

    public final List groups() {
        CompositeListView compositeListView = this.groupsCache;
        if (compositeListView != null) {
            return compositeListView;
        }
        CompositeListView compositeListView2 = new CompositeListView(0, this);
        this.groupsCache = compositeListView2;
        return compositeListView2;
    }

    // Kotlin's groupValues under the names callers use.
    public final List groupValues() {
        return groups();
    }

    public final List getGroupValues() {
        return groups();
    }

    public final List getGroups() {
        return groups();
    }
}
