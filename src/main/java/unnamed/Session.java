/*
 * Chainable session control: most calls return a Session, three boolean queries report state, and
 * setEnabled may throw HintedException.
 */
package unnamed;

public interface Session {
    Session rewind();

    Session setEnabled(boolean z) throws HintedException;

    Session begin();

    Session close();

    Session end();

    Session commit();

    boolean isActive();

    Session setVerbose(boolean verbose);

    boolean isReady();

    boolean isDone();
}
