/*
 * Pairs a service id, which must not be null, with a set of keys stored as given.
 */
package unnamed;

import java.util.Set;

public final class TopicSet {
    public final Set keys;
    public final String serviceId;

    public TopicSet(String str, Set set) {
        str.getClass();
        this.serviceId = str;
        this.keys = set;
    }
}
