/*
 * Function object whose kind selects one operation on an AppSession. It can run a task on the
 * session executor, classify an error, resolve a name, match a participant name, or fetch the
 * latest table snapshot.
 */
package unnamed;

import java.util.ArrayList;

public final class TaskMapper implements Transform {
    public final AppSession owner;
    public final int kind;

    public TaskMapper(AppSession appsession, int i) {
        kind = i;
        owner = appsession;
    }

    @Override
    public final Object apply(Object obj) {
        int i = kind;
        AppSession appsession = owner;
        switch (i) {
            case 0: {
                Task task = (Task) obj;
                // The task is wrapped as RunnableTask kind 2 and queued, so apply returns before
                // it runs.
                appsession.executor.execute(new RunnableTask(2, task));
                return Unit.INSTANCE;
            }
            case 1: {
                Throwable throwable = (Throwable) obj;
                // Only a terminal throwable sets the terminated flag, and nothing here clears it
                // again.
                boolean flag = AppSession.isTerminal(throwable);
                if (flag) {
                    appsession.terminated.set(true);
                }
                return flag;
            }
            case 2: {
                String s2 = (String) obj;
                NameResolver resolver = appsession.resolver;
                // Returns null when no resolver is set.
                return resolver != null ? resolver.resolve(s2) : null;
            }
            case 3: {
                String s = (String) obj;
                SocialTableManager manager = appsession.tableManager;
                // Matches the participant name exactly or as the last path segment. For example,
                // "a/b/alice" matches "alice", but "xalice" does not.
                return s.equals(manager.participant.name) || s.endsWith("/".concat(manager.participant.name));
            }
            default: {
                String s1 = (String) obj;
                SocialTableManager manager = appsession.tableManager;
                ArrayList snapshots = manager.listEntries();
                ArrayList list = new ArrayList<>();
                for (Object snapshot : snapshots) {
                    if (((SocialTableSnapshot) snapshot).tableId.equals(s1))
                        list.add(snapshot);
                }
                // Keep the first snapshot with the highest revision
                SocialTableSnapshot latest = null;
                for (Object candidate : list) {
                    SocialTableSnapshot snapshot = (SocialTableSnapshot) candidate;
                    // Because the comparison is strict, an equal revision never replaces the
                    // current pick. For example, revisions [3, 5, 5] keep the first 5.
                    if (latest == null || latest.revision < snapshot.revision) {
                        latest = snapshot;
                    }
                }
                if (latest != null) {
                    return manager.getEntry(latest.revision, latest.tableId);
                }
                return null;
            }
        }
    }
}
