package unnamed;

/** Number parsing that answers null instead of throwing. */
public final class Numbers {
    private Numbers() {
    }

    /** text as an int in radix, or null when it is not one (empty, bad digit or out of range). */
    public static Integer parseIntOrNull(int radix, String text) {
        try {
            return Integer.valueOf(Integer.parseInt(text, radix));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
