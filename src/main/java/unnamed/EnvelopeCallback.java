package unnamed;

/** Receives the envelope of a note being shared, before any recipient is granted. */
public interface EnvelopeCallback {
    void invoke(NoteEnvelope envelope);
}
