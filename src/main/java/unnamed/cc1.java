package unnamed;

/** Thread-factory type taken by the tx0 constructor (tx0(cc1 threadFactory, Object; its callers use it as a type only. */
public class cc1 {
}
