/*
 * Runs one account-activity action: it opens a kit document on the given activity for the given
 * request, with the blink flag turned on only when mode is 0.
 */
package unnamed;

import org.draranex.app.DraraNexAccountActivity;

public final class AccountActivityAction implements Task {
    public final DraraNexAccountActivity activity;
    public final RegexPattern request;
    public final int mode;

    public AccountActivityAction(DraraNexAccountActivity activity, RegexPattern request, int mode) {
        this.activity = activity;
        this.request = request;
        this.mode = mode;
    }

    @Override
    public Object execute() {
        // Mode 0 gives blink true; every other mode gives false.
        boolean blink = this.mode == 0;
        DraraNexAccountActivity.openKitDocument(this.activity, this.request, blink);
        return Unit.INSTANCE;
    }
}
