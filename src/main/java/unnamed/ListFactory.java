package unnamed;

public final class ListFactory {
}
