/*
 * Holds the account screen's three actions and runs the one chosen by the mode: recover an account
 * from the recovery words, save the typed name and words before opening the system file picker, or
 * import the picked recovery file using those words. Each branch reads the name field and the
 * words view, and writes its results onto the activity: its pending name, its phrase and its
 * import session. The phrase char arrays are overwritten with zeros once they are replaced or no
 * longer needed. Work that can fail is handed to the activity's runLoadingOperation with messages
 * for progress and failure.
 */
package unnamed;

import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;

import org.draranex.app.DraraNexAccountActivity;

/**
 * The account screen's actions, picked by {@link #mode}: 0 recovers an account
 * from the recovery words, 1 stores the entered name and words and opens the
 * system file picker, any other value imports the picked file.
 */
public final class AccountActionTask implements Task
{
    /**
     * Selects the branch in invoke: 0 recovers, 1 opens the file picker, and any other value
     * imports.
     */
    public final int mode;
    public final DraraNexAccountActivity activity;
    public final EditText nameField;
    public final RecoveryWordsView phraseBuffer;

    /**
     * Always builds the mode-1 task, the one that stores the entered values and opens the file
     * picker.
     */
    public AccountActionTask(DraraNexAccountActivity activity, EditText nameField, RecoveryWordsView phraseBuffer)
    {
        mode = 1;
        this.activity = activity;
        this.nameField = nameField;
        this.phraseBuffer = phraseBuffer;
    }

    @Override
    public Object invoke()
    {
        int marker = mode;
        Unit unit = Unit.INSTANCE;
        EditText text = nameField;
        RecoveryWordsView phraseView = phraseBuffer;
        // Every branch returns Unit.INSTANCE, including a branch that does nothing because the
        // words view gave back no phrase.
        switch (marker)
        {
            case 0:
                {
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    // A null phrase means there is nothing to recover, so the branch returns
                    // without a message.
                    char[] phrase = phraseView.getPhrase();
                    if (phrase != null)
                    {
                        String displayName = StringUtils.trim(text.getText().toString()).toString();
                        // The words view is cleared before the name is checked, so a blank name
                        // still empties it.
                        phraseView.clear2();
                        DraraNexAccountActivity screen = activity;
                        if (StringUtils.isBlank(displayName))
                        {
                            // The phrase array is not passed on, so it is zeroed here before the
                            // error is shown.
                            Arrays.fill(phrase, 0, phrase.length, '\0');
                            screen.showError("Scrivi il nome con cui vuoi presentarti.");
                        }
                        else
                        {
                            // Seconds since the epoch, never below a fixed floor.
                            long now = Math.max(System.currentTimeMillis() / 1000L, 1789776000L);
                            // The callback gets the trimmed name, the phrase array itself and the
                            // clamped time in seconds.
                            DraraNexAccountActivity.runLoadingOperation(screen, new TaggedCallback(displayName, phrase, now),
                                    CloseAction.CLOSE, "Ritroviamo il tuo account\u2026",
                                    "Non riusciamo a ritrovare l\u2019account. Controlla di aver scritto tutte le 12 parole nell\u2019ordine corretto e riprova.",
                                    new AccountActionTask2(screen, 21),
                                    new AccountDialogTask(screen, 11), 32);
                        }
                    }
                    return unit;
                }
            case 1:
                {
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    // The name is stored untrimmed; the import branch trims it again when it runs.
                    String name = text.getText().toString();
                    DraraNexAccountActivity screen = activity;
                    screen.pendingName = name;
                    // The previous phrase array is zeroed before it is replaced, so no copy of the
                    // earlier words remains.
                    char[] oldWords = screen.phrase;
                    if (oldWords != null)
                    {
                        Arrays.fill(oldWords, 0, oldWords.length, '\0');
                    }
                    // The word fields are joined with single spaces into one char array, which the
                    // import branch reads back through the words view.
                    screen.phrase = ListUtil.joinToString(phraseView.wordFields, " ",
                            new MultiFunction(12), 30).toCharArray();
                    try
                    {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("*/*");
                        // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the
                        // app read the picked document.
                        intent.addFlags(1);
                        // 41: request code of the recovery file pick.
                        screen.startActivityForResult(intent, 41);
                    }
                    catch (Exception e)
                    {
                        // Any failure to start the picker only shows this message, and the stored
                        // name and words stay on the activity.
                        screen.showError("Non riusciamo ad aprire la schermata di Android per scegliere il file. Riprova.");
                    }
                    return unit;
                }
            default:
                {
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    char[] phrase = phraseView.getPhrase();
                    if (phrase != null)
                    {
                        String displayName = StringUtils.trim(text.getText().toString()).toString();
                        DraraNexAccountActivity screen = activity;
                        if (StringUtils.isBlank(displayName))
                        {
                            Arrays.fill(phrase, 0, phrase.length, '\0');
                            screen.showError("Scrivi il nome con cui vuoi presentarti.");
                        }
                        else
                        {
                            byte[] recoveryBytes = screen.recoveryFile;
                            if (recoveryBytes != null)
                            {
                                // The session gets its own copy of the file bytes, so the
                                // activity's recoveryFile array stays unchanged.
                                byte[] material = Arrays.copyOf(recoveryBytes, recoveryBytes.length);
                                ImportSession session = new ImportSession(phrase, material);
                                // Any earlier session is closed before the new one takes its
                                // place, so only one session stays open at a time.
                                ImportSession oldSession = screen.importSession;
                                if (oldSession != null)
                                {
                                    oldSession.close();
                                }
                                screen.importSession = session;
                                // From here on the words live only in the session: the stored copy
                                // is zeroed and dropped, and the view is cleared.
                                char[] oldWords = screen.phrase;
                                if (oldWords != null)
                                {
                                    Arrays.fill(oldWords, 0, oldWords.length, '\0');
                                }
                                screen.phrase = null;
                                phraseView.clear2();
                                DraraNexAccountActivity.runLoadingOperation(screen, new DispatchingFunction(3, session), null,
                                        "Controllo del file\u2026",
                                        "Non riusciamo a leggere questo file. Controlla le 12 parole e il file scelto, poi riprova.",
                                        new ImportRetry(screen, session, 1),
                                        new DispatchingAction((Object) screen, (Object) session, (Object) displayName, 4), 34);
                            }
                            else
                            {
                                // This path is taken when no file bytes have been stored on the
                                // activity before the import runs.
                                ThrowHelpers.throwIllegalState("Required value was null.");
                                unit = null;
                            }
                        }
                    }
                    return unit;
                }
        }
    }

    /**
     * Sets every field including the mode, so this constructor can build any of the three actions.
     */
    public AccountActionTask(RecoveryWordsView phraseBuffer, EditText nameField, DraraNexAccountActivity activity, int mode)
    {
        this.mode = mode;
        this.phraseBuffer = phraseBuffer;
        this.nameField = nameField;
        this.activity = activity;
    }
}
