package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads integer kernel settings through the sysctl command, for platforms without /proc. */
public final class Sysctl {
    public static final Logger2 logger = LoggerFactory3.getLogger(Sysctl.class.getName());

    private Sysctl() {
    }

    /** The setting's value from the last number in sysctl's output, or null when it cannot be read. */
    public static Integer readInt(String key) {
        Process process = null;
        try {
            process = new ProcessBuilder("sysctl", key).redirectErrorStream(true).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.US_ASCII))) {
                line = reader.readLine();
            }
            if (line == null || !line.startsWith(key)) {
                return null;
            }
            int end = line.length();
            int start = end;
            while (start > 0 && Character.isDigit(line.charAt(start - 1))) {
                start--;
            }
            return start < end ? Integer.valueOf(line.substring(start, end)) : null;
        } catch (Exception e) {
            logger.debug("Failed to run sysctl " + key, e);
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
