/*
 * Hides the inherited active state until markRegistered is called: before then activeState returns
 * EventExecutor.NONE, afterwards whatever Callback3 reports.
 */
package unnamed;

public final class ActiveCallback extends Callback3 {
    private volatile boolean registered;


    @Override
    public final ThreadMatcher activeState() {
        return this.registered ? super.activeState() : EventExecutor.NONE;
    }

    public final void markRegistered() {
        this.registered = true;
    }

    public ActiveCallback(Channel channel) {
        super(channel);
    }

}
