/*
 * Contract for opening a commit from a writeset, a list of operations and an ordering task.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public interface RequestOpener {
    public CommitOutcome open(Set writeset, List operations, Task order);

}
