package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * The state of the table a page shows: the table (its session reference and authority public
 * key) and the subjects hidden at it, each as a SubjectRef.
 */
public final class TableState {
    public final Table table;
    public final Set hiddenSubjects;

    public TableState(Table table, Set hiddenSubjects) {
        this.table = table;
        this.hiddenSubjects = hiddenSubjects != null ? hiddenSubjects : Collections.emptySet();
    }

    /** The table itself: its session and the public key of its authority. */
    public static final class Table {
        public final Session session;
        public final String authorityPubkey;

        public Table(Session session, String authorityPubkey) {
            this.session = session;
            this.authorityPubkey = authorityPubkey;
        }
    }

    /** The table's session, by its reference. */
    public static final class Session {
        public final String ref;

        public Session(String ref) {
            this.ref = ref;
        }
    }
}
