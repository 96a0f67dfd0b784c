/*
 * A Throwable that carries an optional hint, a link to an earlier HintedException2, and its depth
 * in that chain. toString prints the hint and then the stack trace, leaving out the first three
 * frames and any class and method pair listed in HintFrames.IGNORED_FRAMES.
 */
package unnamed;

public class HintedException2 extends Throwable {
	public final String hint;

	public final HintedException2 cause;

	public final int depth;

	public HintedException2() {
		this.hint = null;
		this.cause = null;
		// A root sits at depth -1, so its first wrapper is at 0 and each further wrapper adds one.
		this.depth = -1;
	}

	public HintedException2(final HintedException2 cause) {
		this.hint = null;
		this.cause = cause;
		this.depth = cause.depth + 1;
	}

	public HintedException2(final HintedException2 cause, final Object hint) {
		// A Connection3 hint becomes a sentence naming that handler, and any other hint uses
		// toString, so a null hint throws NullPointerException here.
		if(hint instanceof Connection3) {
			Connection3 handler = (Connection3)hint;
			this.hint = new StringBuilder().append('\'').append(handler.name).append("' will handle the message from this point.").toString();
		} else {
			this.hint = hint.toString();
		}

		this.cause = cause;
		this.depth = cause.depth + 1;
	}

	@Override
	public final String toString() {
		StringBuilder buf = new StringBuilder(2048);
		if(hint != null) {
			buf.append("\tHint: ").append(hint).append(ClassNames.LINE_SEPARATOR);
		}

		StackTraceElement[] trace = getStackTrace();
		frames:
		for(int i = 3; i < trace.length; ++i) {
			StackTraceElement e = trace[i];
			// pairs of class name and method name whose frames are left out
			String[] ignored = (String[]) HintFrames.IGNORED_FRAMES.get();
			for(int j = 0; j < ignored.length; j += 2) {
				if(ignored[j].equals(e.getClassName()) && ignored[j + 1].equals(e.getMethodName())) {
					continue frames;
				}
			}

			buf.append('\t').append(e.toString()).append(ClassNames.LINE_SEPARATOR);
		}

		return buf.toString();
	}

	public static final QuietException SENTINEL = new QuietException();
}
