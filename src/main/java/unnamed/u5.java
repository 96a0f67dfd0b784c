package unnamed;

/** Request/entry argument of SessionFactory3.createSession(u5); its callers use it as a type only. */
public class u5 {
}
