package unnamed;

/**
 * Asks whether a notification transport or reception started for one controller generation may
 * still run: the generation is unchanged and notifications are enabled and not turned off. Modes
 * 0 (transport) and 1 (reception) ask the same question; mode 2 (the receive session's commit)
 * carries the choice revision instead and asks whether the user's choice is still that one.
 */
public final class ScheduleCallback implements Task {
    public final NotificationController controller;
    public final long generation;
    public final int mode;

    public ScheduleCallback(NotificationController controller, long generation, int mode) {
        this.controller = controller;
        this.generation = generation;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        NotificationController controller = this.controller;
        if (this.mode == 2) {
            return controller.choices.matchesRevision(this.generation);
        }
        return controller.generation.get() == this.generation && controller.enabled.get()
                && !controller.disabled.get();
    }
}
