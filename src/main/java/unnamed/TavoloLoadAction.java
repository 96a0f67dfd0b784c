/*
 * Transform that, given a View, launches a ChainedTask on the activity's table controller for the
 * entry's table id. The task gets two callbacks built here: a NotesReceiver over the layout and a
 * NoteStateUpdater over title, subtitle and the three action patterns, both tied to id and entry.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

public final class TavoloLoadAction implements Transform {
  public final DraraNexTavoloActivity activity;
  public final SocialTableSnapshot entry;
  public final long id;
  public final LinearLayout layout;
  public final TextView title;
  public final TextView subtitle;
  public final RegexPattern actionA;
  public final RegexPattern actionB;
  public final RegexPattern actionC;

  public TavoloLoadAction(DraraNexTavoloActivity activity, SocialTableSnapshot entry, long id, LinearLayout layout,
      TextView title, TextView subtitle, RegexPattern actionA, RegexPattern actionB, RegexPattern actionC) {
    super();
    this.activity = activity;
    this.entry = entry;
    this.id = id;
    this.layout = layout;
    this.title = title;
    this.subtitle = subtitle;
    this.actionA = actionA;
    this.actionB = actionB;
    this.actionC = actionC;
  }

  @Override
  public final Object invoke(Object input) {
    View it = (View) input;
    int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
    // A null view throws NullPointerException before anything is launched.
    it.getClass();
    DraraNexTavoloActivity activity = this.activity;
    // controller must be non-null; the getClass check before launch enforces it.
    TableController controller = activity.getController();
    SocialTableSnapshot entry = this.entry;
    String tableId = entry.tableId;
    NotesReceiver setTable = new NotesReceiver(activity, id, entry, layout, 0);
    NoteStateUpdater refresh = new NoteStateUpdater(activity, id, title, entry, subtitle, actionA, actionB, actionC, 1);
    controller.getClass();
    TableController scope = controller;
    // refresh comes before setTable in the ChainedTask's arguments, after the scope and table id.
    TableController.launch(scope, null, null, new ChainedTask(scope, tableId, refresh, setTable, 6), 3);
    return Unit.INSTANCE;
  }
}
