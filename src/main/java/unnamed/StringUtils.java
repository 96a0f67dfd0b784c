package unnamed;

public final class StringUtils {
}
