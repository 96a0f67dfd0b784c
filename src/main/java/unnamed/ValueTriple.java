package unnamed;

import java.util.Objects;

/** Three values held together. */
public final class ValueTriple {
    public final Object first;
    public final Object second;
    public final Object third;
    // The third value under the name the QR segment reads it.
    public final Object tertiary;

    public ValueTriple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = this.tertiary = third;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ValueTriple)) {
            return false;
        }
        ValueTriple that = (ValueTriple) other;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second) && Objects.equals(third, that.third);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(first, second, third);
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
