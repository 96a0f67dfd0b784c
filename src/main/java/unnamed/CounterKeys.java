package unnamed;

/**
 * The names usage counters are stored under: a lowercase identifier of 1 to 64 letters, digits,
 * dots, dashes and underscores, starting with a letter.
 */
public final class CounterKeys {
    public static final RegexPattern KEY_PATTERN = new RegexPattern("[a-z][a-z0-9._-]{0,63}");

    private CounterKeys() {
    }
}
