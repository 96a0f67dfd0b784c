package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Note envelopes sent together to one relay. */
public final class NoteSendBatch {
    public final List<NoteEnvelope> envelopes;

    public NoteSendBatch(List<NoteEnvelope> envelopes) {
        this.envelopes = new ArrayList<NoteEnvelope>(envelopes);
    }
}
