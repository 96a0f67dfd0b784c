/*
 * Runs deliver() on the target subscriber; case 0 and every other $kind value call it the same
 * way.
 */
package unnamed;

public final class RunnableTask2 implements Runnable {
    public final int $kind;
    public final Subscriber target;

    public RunnableTask2(Subscriber subscriber, int i) {
        this.$kind = i;
        this.target = subscriber;
    }

    @Override
    public final void run() {
        switch (this.$kind) {
            case 0:
                this.target.deliver();
                return;
            default:
                this.target.deliver();
                return;
        }
    }
}
