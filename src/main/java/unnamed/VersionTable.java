package unnamed;

import java.util.ArrayList;

/**
 * A store of named tables kept in versions: every (name, version) it holds, and the record of one.
 */
public interface VersionTable {
    /** One VersionEntry for each stored version of each table. */
    ArrayList listVersions();

    /** The record of version of table name; fails when it is not stored. */
    RecordEntry findRecord(long version, String name);
}
