package unnamed;

public class ExceptionUtil {
}
