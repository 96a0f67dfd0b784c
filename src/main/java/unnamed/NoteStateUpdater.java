/*
 * Wraps a call to DraraNexTavoloActivity.updateTableHint as a two-argument function object. The
 * constructor captures the activity, table id, status and note views, snapshot and three pattern
 * references. Each call to c supplies the two remaining arguments, a SocialNoteOutbox and an
 * integer, and forwards everything to updateTableHint. Both values of kind store the same fields
 * and make the same forwarding call, so kind changes neither the captured state nor the result.
 */
package unnamed;

import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Arity 2 matches c, which takes the outbox and the integer; every other argument comes from the
 * final fields set at construction.
 */
public final class NoteStateUpdater extends FunctionReference implements KotlinFunction2 {
    public final int kind;
    public final DraraNexTavoloActivity activity;
    public final TextView noteView;
    public final RegexPattern refC;
    public final RegexPattern refA;
    public final RegexPattern refB;
    public final SocialTableSnapshot snapshot;
    public final TextView statusView;
    public final long tableId;

    /**
     * Every parameter is stored as given whatever i is; i is kept only as kind, which c switches
     * on.
     */
    public NoteStateUpdater(DraraNexTavoloActivity activity, long j, TextView statusView, SocialTableSnapshot snapshot, TextView noteView, RegexPattern refA, RegexPattern refB, RegexPattern refC, int i) {
        // Passes arity 2, the owning class, the name "showNoteState" and its descriptor string to
        // FunctionReference, which describe the call this object stands for.
        super(2, BinaryReader.class, "showNoteState", "notes$showNoteState(Lorg/draranex/app/DraraNexTavoloActivity;JLandroid/widget/TextView;Lorg/draranex/social/SocialTableSnapshot;Landroid/widget/TextView;Lkotlin/jvm/internal/Ref$ObjectRef;Lkotlin/jvm/internal/Ref$ObjectRef;Lkotlin/jvm/internal/Ref$ObjectRef;Lorg/draranex/social/android/SocialNoteOutbox;I)V");
        this.kind = i;
        switch (i) {
            case 1:
                this.activity = activity;
                this.tableId = j;
                this.statusView = statusView;
                this.snapshot = snapshot;
                this.noteView = noteView;
                this.refA = refA;
                this.refB = refB;
                this.refC = refC;
                break;
            default:
                this.activity = activity;
                this.tableId = j;
                this.statusView = statusView;
                this.snapshot = snapshot;
                this.noteView = noteView;
                this.refA = refA;
                this.refB = refB;
                this.refC = refC;
                break;
        }
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        int i = this.kind;
        switch (i) {
            case 0: {
                SocialNoteOutbox noteOutbox = (SocialNoteOutbox) obj;
                int iIntValue = ((Number) obj2).intValue();
                // The outbox and integer go last, after the eight captured values, in the same
                // order in both branches.
                DraraNexTavoloActivity.updateTableHint(this.activity, this.tableId, this.statusView, this.snapshot, this.noteView, this.refA, this.refB, this.refC, noteOutbox, iIntValue);
                return UnitType.a;
            }
            default: {
                SocialNoteOutbox noteOutbox2 = (SocialNoteOutbox) obj;
                int iIntValue2 = ((Number) obj2).intValue();
                DraraNexTavoloActivity.updateTableHint(this.activity, this.tableId, this.statusView, this.snapshot, this.noteView, this.refA, this.refB, this.refC, noteOutbox2, iIntValue2);
                return UnitType.a;
            }
        }
    }
}
