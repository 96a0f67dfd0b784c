/*
 * Captures an activity, an id, a text view and three RegexPattern holders, and acts as a
 * one-argument function over a SocialNoteOutbox. Invoking it forwards the captured values plus the
 * outbox to DraraNexTavoloActivity.showOutbox and returns Unit. The kind field is stored but
 * invoke does not read it.
 */
package unnamed;

import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

public final class NotesOutboxFunction extends FunctionRef implements Transform {

    public final int kind;

    public final DraraNexTavoloActivity activity;

    public final long id;

    public final TextView view;

    public final RegexPattern pendingRef;

    public final RegexPattern draftRef;

    public final RegexPattern textRef;

    public NotesOutboxFunction(DraraNexTavoloActivity draraNexTavoloActivity, long l, TextView textView, RegexPattern regexPatternOwned, RegexPattern regexPatternOwned2, RegexPattern regexPatternOwned3, int n) {
        // Records arity 1 with BinaryReader as owner, plus a name and JVM signature describing the
        // call target; the fields are set after this call.
        super(1, BinaryReader.class, "showOutbox", "notes$showOutbox(Lorg/draranex/app/DraraNexTavoloActivity;JLandroid/widget/TextView;Lkotlin/jvm/internal/Ref$ObjectRef;Lkotlin/jvm/internal/Ref$ObjectRef;Lkotlin/jvm/internal/Ref$ObjectRef;Lorg/draranex/social/android/SocialNoteOutbox;)V");
        this.kind = n;
        this.activity = draraNexTavoloActivity;
        this.id = l;
        this.view = textView;
        this.pendingRef = regexPatternOwned;
        this.draftRef = regexPatternOwned2;
        this.textRef = regexPatternOwned3;
    }

    @Override
    public final Object invoke(Object p0) {
        Unit unit = Unit.INSTANCE;
        // Unchecked cast: an argument that is not a SocialNoteOutbox fails here with
        // ClassCastException before showOutbox runs.
        SocialNoteOutbox outbox = (SocialNoteOutbox) p0;
        DraraNexTavoloActivity.showOutbox(this.activity, this.id, this.view, this.pendingRef, this.draftRef, this.textRef, outbox);
        return unit;
    }
}
