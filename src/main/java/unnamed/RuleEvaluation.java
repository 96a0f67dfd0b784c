/*
 * Task that answers, as a boxed Boolean, whether the controller treats the stored session as its
 * current one.
 */
package unnamed;

public final class RuleEvaluation implements Task {

    public final int mode;
    public final AppSession eligibility;
    public final TableController controller;

    public RuleEvaluation(TableController controller, AppSession session, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.eligibility = session;
    }

    @Override
    public final Object call() {
        boolean current;
        // Both branches make the same call, so mode does not affect the answer.
        switch (this.mode) {
            case 0:
                current = this.controller.isCurrentSession(this.eligibility);
                return current;
            default:
                current = this.controller.isCurrentSession(this.eligibility);
                return current;
        }
    }
}
