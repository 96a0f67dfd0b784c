package unnamed;

public final class PredicateTask implements Task {
    public final int mode;
    public final Registry3 target;
    public final Group argument;

    public PredicateTask(Registry3 registry, Group group, int i) {
        this.mode = i;
        this.target = registry;
        this.argument = group;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 0:
                Registry3 registry = this.target;
                Group group = this.argument;
                return registry.tryConsumeBudget(group);
            default:
                Registry3 registry2 = this.target;
                Group group2 = this.argument;
                return registry2.isSessionReady(group2);
        }
    }
}
