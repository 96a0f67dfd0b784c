/*
 * A FastLocalThread built from a group, a task and a name, with a slot for its ThreadLocalStore.
 */
package unnamed;

public final class WorkerThread extends FastLocalThread {
	public WorkerThread(final ThreadGroup group, final Runnable target, final String name) {
		super(group, target, name);
	}

	public ThreadLocalStore localContext;

	public static final Logger2 LOG = LoggerFactory3.forName(WorkerThread.class.getName());
}
