package unnamed;

/** Channel metadata: d2 has static final l5 m0 = new l5(), returned by f(); its callers use it as a type only. */
public class l5 {
}
