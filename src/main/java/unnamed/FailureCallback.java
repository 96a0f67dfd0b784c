package unnamed;

import org.draranex.app.DraraNexRelaysActivity;

/**
 * The result step of the relays screen's save (kind 1): the preview is closed and the list is
 * read again with a confirmation. Failures never reach it: the progress runner shows them.
 */
public final class FailureCallback implements Action2 {
    public final DraraNexRelaysActivity activity;
    public final Challenge2 challenge;
    public final int kind;

    public FailureCallback(DraraNexRelaysActivity activity, Challenge2 challenge, int kind) {
        this.activity = activity;
        this.challenge = challenge;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        activity.preview = null;
        activity.loadConfigs("Configurazione salvata. Il relay \u00e8 pronto per il tuo account.");
        return Unit.INSTANCE;
    }
}
