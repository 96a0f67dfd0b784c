/*
 * Wraps a single callback to a Subscriber as a Runnable, so it can be queued and run later with
 * its stored Connection3 argument.
 */
package unnamed;

public final class ContinuationTask implements Runnable {
    public final int kind;
    public final Subscriber owner;
    public final Connection3 argument;

    public ContinuationTask next;

    public ContinuationTask(Subscriber owner, Connection3 argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void run() {
        int kind = this.kind;
        Connection3 argument = this.argument;
        Subscriber owner = this.owner;
        // Only kind 0 goes to onPrimary; every other value, negative ones included, goes to
        // onSecondary.
        switch (kind) {
            case 0: {
                owner.onPrimary(argument);
                return;
            }
            default: {
                owner.onSecondary(argument);
                return;
            }
        }
    }
}
