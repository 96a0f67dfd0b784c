/*
 * Handles a view callback that confirms the selected person at a table. When a person is selected,
 * the scheduler is active, the page is not collapsed and a matching present, non-local action
 * exists, it launches a controller task for the session and person, disables the go button and
 * every option view, then animates the chosen group's content and schedules two follow-up tasks;
 * if that person has no group view it calls onDone at once instead. Every path returns UnitType.a.
 */
package unnamed;

import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import org.draranex.app.DraraNexTavoloActivity;

public final class ProposalSelectionHandler implements KotlinFunction1 {
    public final RegexPattern state;
    public final Session3 scheduler;
    public final DraraNexTavoloActivity activity;
    public final ObjectDescription session;
    public final RegexPattern goButton;
    public final HashMap optionViews;
    public final HashMap groupsById;
    public final FrameLayout rootLayout;
    public final FrameLayout overlayLayout;
    public final Task onDone;

    public ProposalSelectionHandler(RegexPattern selection, Session3 n, DraraNexTavoloActivity draraNexTavoloActivity, ObjectDescription description, RegexPattern button, HashMap hashMap, HashMap hashMap2, FrameLayout frameLayout, FrameLayout frameLayout2, Task task) {
        this.state = selection;
        this.scheduler = n;
        this.activity = draraNexTavoloActivity;
        this.session = description;
        this.goButton = button;
        this.optionViews = hashMap;
        this.groupsById = hashMap2;
        this.rootLayout = frameLayout;
        this.overlayLayout = frameLayout2;
        this.onDone = task;
    }

    @Override
    public final Object d(Object obj) {
        View view = (View) obj;
        int page = DraraNexTavoloActivity.DEFAULT_ZERO;
        TavoloPerson dw = (TavoloPerson) this.state.pattern;
        UnitType unit = UnitType.a;
        // Any failed condition falls through to return UnitType.a with nothing launched or
        // disabled.
        if (dw != null) {
            final String personId = dw.personId;
            Session3 n = this.scheduler;
            if (n.isActive()) {
                DraraNexTavoloActivity activity2 = this.activity;
                TavoloPage state = activity2.state;
                if (!state.collapsed) {
                    List list = state.actions;
                    if (list != null && !list.isEmpty()) {
                        // Only the first action matching the person id, not local and present,
                        // acts; the method returns inside that branch.
                        for (TavoloPerson dw3 : (List<TavoloPerson>) list) {
                            if (dw3.personId.equals(personId) && !dw3.local && dw3.present) {
                                TableController D = activity2.getController();
                                String id = this.session.id;
                                D.getClass();
                                id.getClass();
                                // Launches a DispatchTask3 on the controller carrying the session
                                // id and the selected person id.
                                TableController.launch(D, null, null, new DispatchTask3(D, id, personId, 27), 3);
                                ((Button) this.goButton.pattern).setEnabled(false);
                                for (View view2 : (Iterable<View>) this.optionViews.values()) {
                                    view2.setEnabled(false);
                                    view2.setClickable(false);
                                }
                                final FrameLayout group = (FrameLayout) this.groupsById.get(personId);
                                final Task b0 = this.onDone;
                                // Without a group view for this person there is nothing to
                                // animate, so onDone runs immediately.
                                if (group == null) {
                                    b0.a();
                                    return unit;
                                }
                                View chosenContent = group.getChildAt(0);
                                PathInterpolator a3 = ViewAnimations.DECELERATE_INTERPOLATOR;
                                MonotonicClock2 o2 = new MonotonicClock2(6);
                                // Runs ViewAnimations.animateFlyToView on the group's first child
                                // with the root and overlay layouts.
                                ViewAnimations.animateFlyToView(this.rootLayout, this.overlayLayout, chosenContent, -120.0f, 14.0f, 1100L, 0.25f, 0L, o2, 320);
                                // Both follow-ups go through the scheduler at delays of 1050 and
                                // 1550, the second carrying the selected person and onDone.
                                n.postDelayed(1050L, new DispatchTask3(activity2, group, chosenContent, 20));
                                n.postDelayed(1550L, new DispatchTask3(activity2, dw, b0, 21));
                                return unit;
                            }
                        }
                    }
                }
            }
        }
        return unit;
    }
}
