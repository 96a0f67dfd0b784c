package unnamed;

/** Receives the audience confirmed in the Tavolo chooser. */
public interface AudienceCallback {
    void onChosen(AudienceTarget target);
}
