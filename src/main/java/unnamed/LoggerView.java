package unnamed;

/** Short-named logger view: d() is debug enabled, b() warn enabled, q() a one-argument debug, A() a warning with a throwable. */
public interface LoggerView {
    boolean d();

    boolean b();

    void q(Object arg, String format);

    void A(Throwable cause);
}
