package unnamed;

public final class ListUtil {
}
