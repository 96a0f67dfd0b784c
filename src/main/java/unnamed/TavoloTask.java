/*
 * Table-screen action chosen by kind. Kind 0 opens a dialog for giving the table to another seated
 * person, kind 1 offers the leave ticket, and any other kind deletes the relation and animates the
 * toolbar away. The first constructor always makes kind 1, while the second takes the kind
 * explicitly. Every case works through the host activity and returns Unit.INSTANCE.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

import org.draranex.app.DraraNexTavoloActivity;

public final class TavoloTask implements Task {
    public final int kind;
    public final DraraNexTavoloActivity activity;
    public final SecureBuffer table;

    public TavoloTask(SecureBuffer secureBuffer, DraraNexTavoloActivity draraNexTavoloActivity) {
        kind = 1;
        table = secureBuffer;
        activity = draraNexTavoloActivity;
    }

    public TavoloTask(DraraNexTavoloActivity draraNexTavoloActivity, SecureBuffer secureBuffer, int i) {
        kind = i;
        activity = draraNexTavoloActivity;
        table = secureBuffer;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        int index = 0;
        Object suggested = null;
        SecureBuffer tavolo = this.table;
        DraraNexTavoloActivity host = this.activity;
        Unit result = Unit.INSTANCE;
        switch (i) {
            case 0: {
                int screenMode = DraraNexTavoloActivity.screenMode;
                // Kind 0 acts only when the buffer is marked wipe-on-close and is usable, and the
                // activity is active and not collapsed.
                if (tavolo.wipeOnClose && tavolo.isUsable() && host.active && !host.state.collapsed) {
                    ObjectDescription config = tavolo.config;
                    TableCard ownTable = host.findSeatEntry(config);
                    // If the seat entry is reserved for someone, only that person can be a
                    // candidate; otherwise any non-local person qualifies.
                    String grantedTo = ownTable != null ? ownTable.reservedFor : null;
                    Iterable people = host.state.actions;
                    ArrayList candidates = new ArrayList<>();
                    for (Object element : people) {
                        TavoloPerson person = (TavoloPerson) element;
                        if (!person.local && (grantedTo == null || person.personId.equals(grantedTo))) {
                            candidates.add(element);
                        }
                    }
                    if (candidates.isEmpty()) {
                        // With no candidate, the user gets a message instead of the dialog.
                        host.showMessage("Al tavolo non c’è ancora nessuno a cui regalarla.");
                    } else {
                        Session3 previous = host.cardBinder;
                        if (previous != null) {
                            // Any earlier binder is closed first so the host keeps only one dialog
                            // binding.
                            previous.close();
                        }
                        // The binder's gate is a reference to the buffer's allowed check, built as
                        // TaskSupplier case 14, which calls isUsable.
                        Session3 binder = new Session3(host, new TaskSupplier(0, tavolo, SecureBuffer.class, "allowed", "allowed()Z", 14));
                        host.cardBinder = binder;
                        if (binder.tryOpen()) {
                            RegexPattern recipient = new RegexPattern();
                            int size = candidates.size();
                            // Preselect the first suggested person, if any.
                            while (index < size) {
                                Object candidate = candidates.get(index);
                                index++;
                                if (((TavoloPerson) candidate).present) {
                                    suggested = candidate;
                                    break;
                                }
                            }
                            recipient.pattern = suggested;
                            binder.setContent(new ScrollableDialog(host, new GiftTableViewBuilder(host, config, candidates, binder, tavolo, recipient)));
                            return result;
                        }
                        // A binder that failed to open is closed at once, and nothing is shown.
                        binder.close();
                    }
                }
                return result;
            }
            case 1: {
                int screenMode = DraraNexTavoloActivity.screenMode;
                // Kind 1 offers the ticket only while the buffer is usable.
                if (tavolo.isUsable()) {
                    host.offerLeaveTicket(tavolo.config, new TavoloHandler(host, 5));
                }
                return result;
            }
            default: {
                int screenMode = DraraNexTavoloActivity.screenMode;
                TableController vm = host.getController();
                String relationId = tavolo.config.id;
                // The deletion is launched on the controller first; the visual exit follows
                // independently of it.
                TableController.launch(vm, null, null, new RelationDeleteTask(vm, relationId, 0), 3);
                View view = host.toolbarLayout;
                ActivityTask block = new ActivityTask(host, 1);
                // With animators enabled and a toolbar present, the toolbar flies off over 700 ms
                // and the follow-up block runs after 1100 ms, once the animation has finished;
                // otherwise the block runs at once.
                if (view != null && ValueAnimator.areAnimatorsEnabled()) {
                    view.animate().translationY(host.dp(260)).scaleX(0.3f).scaleY(0.3f).rotation(12.0f).alpha(0.0f)
                            .setDuration(700L).setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR).start();
                    host.announce("Non la vede più nessuno");
                    host.mainHandler.postDelayed(new ActionRunnable(9, block), 1100L);
                } else {
                    block.get();
                }
                return result;
            }
        }
    }
}
