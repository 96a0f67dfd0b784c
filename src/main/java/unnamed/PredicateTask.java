/*
 * Deferred call on a NotifyRouter for one Lane. Mode 0 runs tryConsumeBudget and any other mode
 * runs isSessionReady, and call returns that result. No router work happens at construction, only
 * when call runs.
 */
package unnamed;

public final class PredicateTask implements Task {
    public final int mode;
    public final NotifyRouter target;
    public final Lane argument;

    public PredicateTask(NotifyRouter registry, Lane group, int i) {
        this.mode = i;
        this.target = registry;
        this.argument = group;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 0:
                NotifyRouter registry = this.target;
                Lane group = this.argument;
                return registry.tryConsumeBudget(group);
            default:
                NotifyRouter registry2 = this.target;
                Lane group2 = this.argument;
                return registry2.isSessionReady(group2);
        }
    }
}
