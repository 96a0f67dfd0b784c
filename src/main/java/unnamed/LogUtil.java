package unnamed;

/** Warnings of the key agreement code, through the internal logging. */
public final class LogUtil {
    private static final Logger2 LOG = LoggerFactory3.getLogger(LogUtil.class.getName());

    private LogUtil() {
    }

    public static void warn(String msg) {
        LOG.warn(msg);
    }
}
