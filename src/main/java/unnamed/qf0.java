package unnamed;

/** Failed-future type returned by d2.b(Throwable cause); its callers use it as a type only. */
public class qf0 {
}
