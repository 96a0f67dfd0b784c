package unnamed;

/**
 * Storage guard handed to a journal's store with a batch of deletions: the batch may go ahead only
 * while the journal is still usable. Kind 2 is the notify journal's guard: its lifecycle supplier
 * must still answer true (a journal without a supplier has nothing to check).
 */
public final class Callback6 implements Task {
    public final int kind;
    public final Object target;

    public Callback6(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        InvitationJournal journal = (InvitationJournal) this.target;
        Object lifecycle = journal.lifecycle;
        boolean usable = !(lifecycle instanceof Supplier) || Boolean.TRUE.equals(((Supplier) lifecycle).get());
        if (this.kind != 2) {
            usable = usable && journal.open;
        }
        return Boolean.valueOf(usable);
    }
}
