/*
 * Task that reports, as a Boolean, whether a confirmed media import is the controller's current,
 * active work under the generation, deadline, sequence and lease it was built with.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SessionValidator implements Task {
    public final long generation;
    public final long deadline;
    public final long sequence;
    public final AppSession lease;

    public SessionValidator(MediaImportTarget session, TableController controller, long generation, long deadline, long sequence, AppSession lease) {
        this.session = session;
        this.controller = controller;
        this.generation = generation;
        this.deadline = deadline;
        this.sequence = sequence;
        this.lease = lease;
    }

    @Override
    public final Object call() {
        MediaImportTarget target = session;

        TableController controller = this.controller;

        long generation = this.generation;
        long deadline = this.deadline;
        long sequence = this.sequence;
        AppSession lease = this.lease;

        // Conditions short-circuit in order; the offer and lease are compared by reference, and
        // lease.isActive() runs only when every earlier condition holds, so a change to any one
        // snapshot value yields false.
        return ((AtomicReference) target.entries.target).get() == SessionStatus.CONFIRMED && controller.currentOffer.get() == target && controller.active && controller.foregroundToken.get() == generation && controller.sessionIdHolder.matchesSession(deadline) && controller.revision.get() == sequence && controller.session == lease && lease.isActive();
    }

    public final MediaImportTarget session;
    public final TableController controller;
}
