/*
 * A function object that passes a received list of notes to DraraNexTavoloActivity.renderTickets,
 * together with the activity, table id, snapshot and layout it captured. The mode field picks a
 * branch in both the constructor and invoke. The branches store the same four values and make the
 * same call, so mode does not change behavior.
 */
package unnamed;

import android.widget.LinearLayout;

import java.util.List;

import org.draranex.app.DraraNexTavoloActivity;

public final class NotesReceiver extends FunctionReference implements Transform {
    public final int mode;
    public final DraraNexTavoloActivity activity;
    public final long tableId;
    public final SocialTableSnapshot snapshot;
    public final LinearLayout notesLayout;

    public NotesReceiver(DraraNexTavoloActivity activity, long tableId, SocialTableSnapshot snapshot, LinearLayout notesLayout, int mode) {
        // The superclass receives arity 1, an owner class, a name and a signature string for the
        // referenced function.
        super(1, BinaryReader.class, "receiveNotes", "notes$receiveNotes(Lorg/draranex/app/DraraNexTavoloActivity;JLorg/draranex/social/SocialTableSnapshot;Landroid/widget/LinearLayout;Ljava/util/List;)V");
        this.mode = mode;
        switch (mode) {
            case 1:
                this.activity = activity;
                this.tableId = tableId;
                this.snapshot = snapshot;
                this.notesLayout = notesLayout;
                break;
            default:
                this.activity = activity;
                this.tableId = tableId;
                this.snapshot = snapshot;
                this.notesLayout = notesLayout;
                break;
        }
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.mode) {
            case 0:
                List list = (List) p0;
                // getClass makes a null list fail here with a NullPointerException before
                // rendering starts.
                list.getClass();
                DraraNexTavoloActivity.renderTickets(this.activity, this.tableId, this.snapshot, this.notesLayout, list);
                return UnitType.a;
            default:
                List list2 = (List) p0;
                list2.getClass();
                DraraNexTavoloActivity.renderTickets(this.activity, this.tableId, this.snapshot, this.notesLayout, list2);
                return UnitType.a;
        }
    }
}
