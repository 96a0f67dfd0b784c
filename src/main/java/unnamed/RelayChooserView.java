/*
 * Builds the relay chooser screen into a given LinearLayout: a heading and explanation, one row
 * for each relay the catalog lists as selectable, then a button to relay management and a cancel
 * button. A click on an available row hands the catalog, the relay and a per-row choose action to
 * a listener, while the two buttons wrap the continuation and the callback. Every view tag is
 * derived from the operation id as '<operationId>-choice:<relayId>', '-manage' or '-cancel'.
 */
package unnamed;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Iterator;

public final class RelayChooserView implements BinaryOperation {
    public final Activity activity;
    public final RelayCatalog relaysList;
    public final String operationId;
    public final RelayOption selectedRelay;
    public final Transform relays;
    public final BooleanHolder state;
    public final LinearLayout container;
    public final RegexPattern callback;
    public final Thunk continuation;

    public RelayChooserView(Activity activity, RelayCatalog relaysList, String operationId, RelayOption selectedRelay, Transform relays, BooleanHolder state, LinearLayout container, RegexPattern callback, Thunk relaySetup) {
        this.activity = activity;
        this.relaysList = relaysList;
        this.operationId = operationId;
        this.selectedRelay = selectedRelay;
        this.relays = relays;
        this.state = state;
        this.container = container;
        this.callback = callback;
        this.continuation = relaySetup;
    }

    @Override // unnamed.BinaryOperation
    public final Object invoke(Object first, Object second) {
        ViewGroup container = (LinearLayout) first;
        Thunk value = (Thunk) second;
        Activity activity = this.activity;
        container.addView(TableProtocol.createDisplayText(activity, "Scegli un relay", 25.0f));
        container.addView(TableProtocol.createBodyTextSmall(activity, "Qui trovi i relay abilitati per questa operazione. La connessione al server si verifica quando lo usi.", 12.5f), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
        RelayCatalog relayCatalog = this.relaysList;
        // With no selectable relays only this message is added; the loop below then adds nothing,
        // and the two buttons still follow.
        if (relayCatalog.selectable.isEmpty()) {
            container.addView(TableProtocol.createBodyText(activity, "Non ci sono relay utilizzabili per questa operazione."), TableProtocol.createMarginParams(activity, 14, 0, 0, 28));
        }
        Iterator iterator = relayCatalog.selectable.iterator();
        while (iterator.hasNext()) {
            RelayOption relay = (RelayOption) iterator.next();
            // A fresh choose action is built for each row, all sharing the same relays transform,
            // state, container field, callback and the Thunk from this call.
            InviteActionLambda onChoose = new InviteActionLambda(this.relays, this.state, this.container, this.callback, value, 10);
            ThemeColors colors = TableProtocol.getThemeColors(activity);
            RelayOption selectedRelayRef = this.selectedRelay;
            String key = selectedRelayRef != null ? selectedRelayRef.id : null;
            // The key is null both when nothing is selected and when the selected relay has no id,
            // so the non-null test keeps an absent selection from marking any row as selected.
            boolean selected = Objects2.areEqual(key, relay.id) && selectedRelayRef != null;
            LinearLayout row = new LinearLayout(activity);
            // 0 is horizontal and 16 is center-vertical: the text column sits left and the marker
            // right, both vertically centred.
            row.setOrientation(0);
            row.setGravity(16);
            row.setPadding(TableProtocol.dpToPx(activity, 14.0f), TableProtocol.dpToPx(activity, 12.0f), TableProtocol.dpToPx(activity, 14.0f), TableProtocol.dpToPx(activity, 12.0f));
            row.setMinimumHeight(TableProtocol.dpToPx(activity, 56.0f));
            // The row is left out of saved view state.
            row.setSaveEnabled(false);
            String relayId = relay.id;
            if (relayId == null) {
                // A relay without an id is tagged as included, e.g. operation id 'pay' gives the
                // tag 'pay-choice:included'.
                relayId = "included";
            }
            row.setTag(new StringBuilder(this.operationId).append("-choice:").append(relayId).toString());
            // Selected rows get the onSurfaceFaint border colour instead of the plain border; the
            // 7 dp corners and 1 dp stroke are the same for both.
            row.setBackground(TableProtocol.createSolidDrawable(colors.surface, TableProtocol.dpToPx(activity, 7.0f), selected ? colors.onSurfaceFaint : colors.border, TableProtocol.dpToPx(activity, 1.0f)));
            row.setSelected(selected);
            // Unavailable relays are still listed but can't be clicked or focused, and they get no
            // ripple, listener or marker below.
            row.setClickable(relay.available);
            row.setFocusable(relay.available);
            row.setImportantForAccessibility(1);
            // Selection wins over unavailability in the spoken suffix, so a row is announced as
            // selected or as unavailable, never both.
            String stateSuffix = selected ? ", selezionato" : !relay.available ? ", non disponibile" : "";
            row.setContentDescription(new StringBuilder(relay.title).append(", ").append(relay.description).append(stateSuffix).toString());
            if (relay.available) {
                row.setForeground(new RippleDrawable(ColorStateList.valueOf(337782826), null, TableProtocol.createSolidDrawable(-1, TableProtocol.dpToPx(activity, 7.0f), null, 0)));
                // Announces the row as a radio button carrying its selected state, since the
                // marker frame is kept out of accessibility.
                row.setAccessibilityDelegate(new RadioButtonAccessibilityDelegate(selected));
                row.setOnClickListener(new ActionClickListener2(relayCatalog, relay, onChoose, 3));
            }
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(1);
            // 4 hides this column and its texts from accessibility, so the row's content
            // description is the only thing announced.
            linearLayout.setImportantForAccessibility(4);
            linearLayout.addView(TableProtocol.createDisplayText(activity, relay.title, 19.0f));
            linearLayout.addView(TableProtocol.createBodyTextSmall(activity, relay.description, 12.5f), TableProtocol.createMarginParams(activity, 4, 0, 0, 28));
            // Zero width with weight 1 lets the text column take all the width left after the
            // marker.
            row.addView(linearLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
            if (relay.available) {
                // Check mark for the selected relay, empty circle otherwise.
                FrameLayout frame = new FrameLayout(activity);
                frame.setImportantForAccessibility(2);
                if (selected) {
                    frame.addView(TableProtocol.createIconView(activity, "check", colors.onSurface, 18), new FrameLayout.LayoutParams(TableProtocol.dpToPx(activity, 18.0f), TableProtocol.dpToPx(activity, 18.0f), 17));
                } else {
                    View marker = new View(activity);
                    GradientDrawable shape = new GradientDrawable();
                    // Shape 1 is an oval with a transparent fill, so only the 1 dp strong-border
                    // stroke draws, as an empty ring.
                    shape.setShape(1);
                    shape.setColor(0);
                    shape.setStroke(TableProtocol.dpToPx(activity, 1.0f), colors.borderStrong);
                    marker.setBackground(shape);
                    frame.addView(marker, new FrameLayout.LayoutParams(TableProtocol.dpToPx(activity, 18.0f), TableProtocol.dpToPx(activity, 18.0f), 17));
                }
                // The 28 by 32 dp slot with an 8 dp start margin keeps the centred 18 dp marker
                // apart from the text.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(TableProtocol.dpToPx(activity, 28.0f), TableProtocol.dpToPx(activity, 32.0f));
                params.setMarginStart(TableProtocol.dpToPx(activity, 8.0f));
                row.addView(frame, params);
            }
            container.addView(row, TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
        }
        String tag = this.operationId.concat("-manage");
        // The management action reuses InviteActionLambda with the continuation and code 11, where
        // each row's choose action uses the relays transform and code 10.
        InviteActionLambda action3 = new InviteActionLambda(this.continuation, this.state, this.container, this.callback, value, 11);
        ButtonStyle style = ButtonStyle.SOFT;
        container.addView(TableProtocol.createActionButton(activity, "I tuoi relay", style, tag, null, action3, 48), TableProtocol.createMarginParams(activity, 14, 0, 0, 28));
        // Cancel goes to the callback through DispatchAction with code 13 and the same state and
        // Thunk.
        container.addView(TableProtocol.createActionButton(activity, "Annulla", style, this.operationId.concat("-cancel"), null, new DispatchAction(this.callback, this.state, value, 13), 48), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
        return Unit.INSTANCE;
    }
}
