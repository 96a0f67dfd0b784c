/*
 * Wraps one deferred call on a connection with a promise as a Runnable: selector 0 processes the
 * promise, and any other selector completes it.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {

	public final int selector;
	public final Connection3 target;
	public final OutboundPromise argument;

	public DispatchRunnable(final Connection3 target, final OutboundPromise argument, final int selector) {
		this.selector = selector;
		this.target = target;
		this.argument = argument;
	}

	@Override public final void run() {
		switch (this.selector) {
		case 0:
			this.target.processPromise(this.argument); break;
		default:
			this.target.completePromise(this.argument); break;
		}
	}
}
