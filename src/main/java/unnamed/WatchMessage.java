package unnamed;

/**
 * A step of a secure session's key exchange that carries data from the other side, such as a
 * challenge. Like the other steps it evaluates to itself.
 */
public abstract class WatchMessage implements Action2 {
    @Override
    public Object invoke(Object value) {
        return this;
    }
}
