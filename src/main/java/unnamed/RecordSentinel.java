package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.draranex.app.DraraNexApplication;

/**
 * The relay records the user enabled while the app runs, by id, per application: a record is
 * entered here before the plan that enables it is built. Kept in memory only.
 */
public final class RecordSentinel {
    public final Set<String> enabled = ConcurrentHashMap.newKeySet();

    public void enableRecord(DraraNexApplication app, AccountRecord2 record) {
        this.enabled.add(record.id);
    }
}
