package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * The "everyone at the table" choice of the add-item chooser: while the chooser is open and the
 * screen is not busy, the audience becomes everyone seated now, the options close and the audience
 * row shows the choice. Without a seat at the table the choice is refused with a message.
 */
public final class AudienceOption implements Task {
    public final Session3 draft;
    public final DraraNexTavoloActivity activity;
    public final RegexPattern audience;
    public final LinearLayout options;
    public final LinearLayout row;
    public final int mode;

    public AudienceOption(Session3 draft, DraraNexTavoloActivity activity, RegexPattern audience, LinearLayout options,
                          LinearLayout row, int mode) {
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
            AudienceTarget everyone = activity.seating().findTarget(null);
            if (everyone == null) {
                activity.showMessage("Il tavolo \u00e8 cambiato. Chiudi e scegli di nuovo a chi mostrare la cosa.");
            } else {
                audience.pattern = everyone;
                options.setVisibility(View.GONE);
                DraraNexTavoloActivity.refreshAudience(row, activity, audience, options);
            }
        }
        return Unit.INSTANCE;
    }
}
