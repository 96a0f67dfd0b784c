package unnamed;

/** Kind 0: counts the children of a group (SelectorLoopGroup) that have terminated and completes the group's termination future with the last. */
public final class GroupTerminationListener implements CompletionListener {
    public final int kind;
    public final SelectorLoopGroup group;

    public GroupTerminationListener(int kind, SelectorLoopGroup group) {
        this.kind = kind;
        this.group = group;
    }

    @Override
    public void onComplete(ResultFuture future) {
        if (group.U.incrementAndGet() == group.S.length) {
            group.V.trySuccess();
        }
    }
}
