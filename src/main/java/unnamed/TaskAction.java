package unnamed;

/** A button action that runs a no-argument task, such as closing the sheet it sits in. */
public final class TaskAction implements Action2 {
    public final int mode;
    public final Task task;

    public TaskAction(int mode, Task task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final Object invoke(Object clicked) {
        task.call();
        return Unit.INSTANCE;
    }
}
