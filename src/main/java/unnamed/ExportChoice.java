package unnamed;

import org.draranex.app.DraraNexAccountActivity;

/**
 * Kit export choices: kind 0 overwrites a file the user already has (OPEN_DOCUMENT), kind 1
 * creates the file in another place (CREATE_DOCUMENT). Both take the 12 words from the field first.
 */
public final class ExportChoice implements Task {
    public final DraraNexAccountActivity activity;
    public final RegexPattern phraseRef;
    public final int kind;

    public ExportChoice(DraraNexAccountActivity activity, RegexPattern phraseRef, int kind) {
        this.activity = activity;
        this.phraseRef = phraseRef;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        DraraNexAccountActivity.openKitDocument(activity, phraseRef, kind == 0);
        return Unit.INSTANCE;
    }
}
