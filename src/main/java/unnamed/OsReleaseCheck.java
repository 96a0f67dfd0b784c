/*
 * Reads a key=value file line by line and passes the values of its ID= and ID_LIKE= lines, with
 * both target sets, to ByteArrayConstants.addAll. Run as a PrivilegedAction, it returns TRUE
 * whenever the file exists, even when reading fails. It returns FALSE when the file is missing or
 * its existence cannot be checked.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PrivilegedAction;
import java.util.LinkedHashSet;
import java.util.Set;

public final class OsReleaseCheck implements PrivilegedAction {
    public final File file;
    public final String fileName;
    public final LinkedHashSet orderedTargets;
    public final Set targets;

    public OsReleaseCheck(File file, Set targets, LinkedHashSet orderedTargets, String fileName) {
        this.file = file;
        this.targets = targets;
        this.orderedTargets = orderedTargets;
        this.fileName = fileName;
    }

    @Override
    public final Object run() {
        try {
            if (!this.file.exists()) {
                return Boolean.FALSE;
            }
            BufferedReader reader = null;
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileStreamWrapper(new FileInputStream(this.file)), java.nio.charset.StandardCharsets.UTF_8);
                reader = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.startsWith("ID=")) {
                        Set targets = this.targets;
                        LinkedHashSet orderedTargets = this.orderedTargets;
                        String id = line.substring(3);
                        // Surrounding whitespace and all quote characters are removed, so
                        // ID="ubuntu" yields ubuntu.
                        ByteArrayConstants.addAll(targets, orderedTargets, id.trim().replaceAll("[\"']", ""));
                    } else if (line.startsWith("ID_LIKE=")) {
                        Set targets = this.targets;
                        LinkedHashSet orderedTargets = this.orderedTargets;
                        String idLike = line.substring(8);
                        // ID_LIKE may hold several values: ID_LIKE="rhel fedora" becomes rhel and
                        // fedora after quotes are removed and the value is split on runs of
                        // spaces.
                        ByteArrayConstants.addAll(targets, orderedTargets, idLike.trim().replaceAll("[\"']", "").split("[ ]+"));
                    }
                }
            } catch (IOException e) {
                // Read and permission errors are only logged; the method still returns TRUE below.
                ByteArrayConstants.LOG.c("Error while reading content of {}", this.fileName, e);
            } catch (SecurityException e) {
                ByteArrayConstants.LOG.c("Unable to read {}", this.fileName, e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                        // a failed close does not change the result
                    }
                }
            }
            return Boolean.TRUE;
        } catch (SecurityException e2) {
            ByteArrayConstants.LOG.c("Unable to check if {} exists", this.fileName, e2);
            return Boolean.FALSE;
        }
    }
}
