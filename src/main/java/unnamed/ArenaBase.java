package unnamed;

/** Request/entry argument of SessionFactory3.createSession(ArenaBase); its callers use it as a type only. */
public class ArenaBase {
}
