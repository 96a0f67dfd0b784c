/*
 * Consumer that forwards each accepted value to its target's deliver method, with both kind values
 * taking the same path.
 */
package unnamed;

import java.util.function.Consumer;

public final class ConsumerAdapter2 implements Consumer {
    public final int kind;
    public final Transform target;

    public ConsumerAdapter2(Transform target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        // The cast runs on every call, so a target that is not a SwitchFunction fails with
        // ClassCastException at accept time, not at construction.
        SwitchFunction switchFunction = (SwitchFunction) this.target;
        switch (kind) {
            case 0:
                switchFunction.deliver(obj);
                return;
            default:
                switchFunction.deliver(obj);
                return;
        }
    }
}
