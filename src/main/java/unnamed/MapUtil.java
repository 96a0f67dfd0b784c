package unnamed;

public class MapUtil {
}
