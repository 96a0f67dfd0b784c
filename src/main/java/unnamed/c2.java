package unnamed;

/** Stream visitor carrying a user event: d2 has static final c2 i0/j0/k0 = new c2(tc.T), new c2(tc.U), new c2(js1.U); its callers use it as a type only. */
public class c2 {
}
