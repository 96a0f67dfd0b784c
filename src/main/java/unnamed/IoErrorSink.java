package unnamed;

import java.io.IOException;

/** Told of an I/O error on a channel; the flag says whether the channel was being read at the time. */
public interface IoErrorSink {
    void onIoError(IOException error, boolean reading);
}
