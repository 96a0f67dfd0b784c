package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * One person's choice in the add-item chooser: while the chooser is open and the screen is not
 * busy, the audience becomes that person alone if still seated here, the options close and the
 * audience row shows the choice; a person who left is refused with a message.
 */
public final class ParticipantOption implements Task {
    public final TavoloPerson participant;
    public final Session3 draft;
    public final DraraNexTavoloActivity activity;
    public final RegexPattern audience;
    public final LinearLayout options;
    public final LinearLayout row;
    public final int mode;

    public ParticipantOption(TavoloPerson participant, Session3 draft, DraraNexTavoloActivity activity, RegexPattern audience,
                             LinearLayout options, LinearLayout row, int mode) {
        this.participant = participant;
        this.draft = draft;
        this.activity = activity;
        this.audience = audience;
        this.options = options;
        this.row = row;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (draft.isActive() && !activity.state.collapsed) {
            AudienceTarget chosen = activity.seating().findTarget(participant.personId);
            if (chosen == null) {
                activity.showMessage("Questa persona non \u00e8 pi\u00f9 seduta qui, oppure il tavolo \u00e8 cambiato. Scegli di nuovo.");
            } else {
                audience.pattern = chosen;
                options.setVisibility(View.GONE);
                DraraNexTavoloActivity.refreshAudience(row, activity, audience, options);
            }
        }
        return Unit.INSTANCE;
    }
}
