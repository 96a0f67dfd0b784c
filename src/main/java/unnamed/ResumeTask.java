package unnamed;

/**
 * Resumes a meeting entry from the meeting screen (mode 2): opens the entry's session as
 * DispatchedTask mode 21 does, which first checks that the screen still owns the UI token.
 */
public final class ResumeTask implements Task {
    public final int mode;
    public final PersonaConnection controller;
    public final ExpiringEntry token;
    public final ResumeOptions options;
    public final RelayOption entry;
    public final Challenge2 key;

    public ResumeTask(PersonaConnection controller, ExpiringEntry token, ResumeOptions options, RelayOption entry, Challenge2 key, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.token = token;
        this.options = options;
        this.entry = entry;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        return new DispatchedTask(this.controller, this.token, this.key, this.entry, 21).invoke();
    }
}
