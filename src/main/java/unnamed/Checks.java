package unnamed;

public final class Checks {
}
