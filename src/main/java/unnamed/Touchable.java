package unnamed;

/**
 * Both touch overloads return a Touchable, so calls can be chained.
 */
public interface Touchable {
    boolean isEnabled();

    int count();

    Touchable touch(Object f);

    Touchable touch();
}
