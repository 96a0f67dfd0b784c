package unnamed;

public final class CollectionUtil {
}
