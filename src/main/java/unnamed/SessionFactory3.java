/*
 * Opens a session, optionally allowing a plaintext fallback, or creates one from a request.
 */
package unnamed;

public interface SessionFactory3 {
  SessionWrapper openSession(boolean allowPlaintextFallback);

  SlotFactory createSession(ArenaBase request);
}
