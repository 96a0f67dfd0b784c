package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Runs notification tasks on the controller's single worker thread, so they keep submission order.
 */
public final class ControllerTaskScheduler implements TaskScheduler {
    public final NotificationController controller;

    public ControllerTaskScheduler(NotificationController controller) {
        this.controller = controller;
    }

    @Override
    public AutoCloseable scheduleRepeating(long interval, Task task) {
        return new ScheduledHandle(controller.executor.scheduleWithFixedDelay(new RunnableTask(7, task), interval, interval, TimeUnit.MILLISECONDS), 1);
    }

    @Override
    public void execute(Task task) {
        controller.executor.execute(new RunnableTask(7, task));
    }
}
