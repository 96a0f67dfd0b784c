package unnamed;

import org.draranex.app.DraraNexNotificationService;

/**
 * Runs on the controller's executor when the notification service is started. A start that
 * carries the user's choice (ENABLE) and is still the current choice turns the alerts on, unless
 * the open app holds them; a start without one (after a boot) takes the stored profile as the
 * choice when none is known yet; then the controller syncs its session with the state it now has.
 */
public final class ChoiceTask implements Runnable {
    public final NotificationController controller;
    public final DraraNexNotificationService service;
    public final long epoch;
    public final Long choiceId;
    public final int kind;

    public ChoiceTask(NotificationController controller, DraraNexNotificationService service, long epoch, Long choiceId, int kind) {
        this.controller = controller;
        this.service = service;
        this.epoch = epoch;
        this.choiceId = choiceId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A service that has been replaced meanwhile does nothing.
        if (controller.service != service) {
            return;
        }
        Long choice = choiceId;
        // While the app is open it holds the alerts (disabled); leaving it hands them to the listener.
        if (choice != null && choice.longValue() >= 0 && controller.choices.matchesRevision(choice.longValue()) && !controller.disabled.get()) {
            controller.enabled.set(true);
        }
        if (choice == null) {
            // A start without the user's choice (after a boot, or a sticky restart) in a process that
            // does not know it yet: the stored profile, kept only while the alerts are on, tells it.
            NotificationReceiveProfile stored;
            try {
                stored = controller.syncCoordinator.snapshot();
            } catch (RuntimeException unreadable) {
                // An unreadable profile tells nothing: the choice stays unknown.
                stored = null;
            }
            if (stored != null) {
                stored.close();
                synchronized (controller.choices) {
                    if (controller.choices.choice == null && controller.choices.matchesRevision(epoch)) {
                        controller.choices.choice = Boolean.TRUE;
                    }
                }
            }
        }
        controller.sync();
    }
}
