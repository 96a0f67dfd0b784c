/*
 * Builds the gift chooser inside the given `LinearLayout`: a header, a tilted preview card with an
 * explanation, one row for each `TavoloPerson`, and a confirm button. Rows and avatar frames are
 * stored by `personId` in two maps that the row listeners and the `ProposalSelectionHandler`
 * share. A new `RegexPattern` carries the confirm button to those listeners; its `pattern` field
 * is set only after every listener exists. `refreshChooserOptions` then brings the rows and the
 * button into line with `giftState`.
 */
package unnamed;

import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.draranex.app.DraraNexTavoloActivity;

public final class GiftTableViewBuilder implements BinaryOperation {
    public final DraraNexTavoloActivity activity;
    public final ArrayList items;
    public final ObjectDescription session;
    public final Session3 store;
    public final SecureBuffer preview;
    public final RegexPattern giftState;

    public GiftTableViewBuilder(DraraNexTavoloActivity draraNexTavoloActivity, ObjectDescription objectDescription, ArrayList arrayList, Session3 session3, SecureBuffer secureBuffer, RegexPattern regexPattern) {
        this.activity = draraNexTavoloActivity;
        this.session = objectDescription;
        this.items = arrayList;
        this.store = session3;
        this.preview = secureBuffer;
        this.giftState = regexPattern;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        LinearLayout linearLayout = (LinearLayout) obj;
        Task task = (Task) obj2;
        int i = DraraNexTavoloActivity.DEFAULT_ZERO;
        // Calling `getClass` on both arguments throws `NullPointerException` at once if either is
        // null.
        linearLayout.getClass();
        task.getClass();
        DraraNexTavoloActivity activity = this.activity;
        FrameLayout frameLayout = new FrameLayout(activity);
        // Clipping is off so children drawn past their bounds, such as the rotated card, are not
        // cut off.
        frameLayout.setClipChildren(false);
        frameLayout.setClipToPadding(false);
        LinearLayout column = new LinearLayout(activity);
        // 1 is vertical orientation.
        column.setOrientation(1);
        column.setClipChildren(false);
        // -1 and -2 are match-parent width and wrap-content height.
        frameLayout.addView(column, new FrameLayout.LayoutParams(-1, -2));
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(-1, -2));
        column.addView(TableProtocol.createLabel(activity, "Una copia, per sempre", true));
        column.addView(TableProtocol.createDisplayText(activity, "A chi la regali?", 24.0f), TableProtocol.createMarginParams(activity, 6, 0, 0, 28));
        LinearLayout previewRow = new LinearLayout(activity);
        // A horizontal row with gravity 16, which centres the children vertically.
        previewRow.setOrientation(0);
        previewRow.setGravity(16);
        previewRow.setClipChildren(false);
        CaseTask caseTask = new CaseTask(activity, this.store, this.session, this.preview, 4);
        FrameLayout createCardLayout = DraraNexTavoloActivity.createCardLayout(activity, this.session, false, null, false, caseTask, 24);
        createCardLayout.setRotation(-3.0f);
        createCardLayout.setTag("gift-item-preview");
        // 2 hides the card from accessibility services; the text beside it carries the meaning.
        createCardLayout.setImportantForAccessibility(2);
        previewRow.addView(createCardLayout, new LinearLayout.LayoutParams(activity.dp(84), activity.dp(100)));
        TextView createBodyTextSmall = TableProtocol.createBodyTextSmall(activity, "Una copia regalata diventa sua: resta sul suo telefono anche quando tu non ci sei, e non puoi riprenderla.", 13.0f);
        // Zero width with weight 1 lets the text take all the width the 84 dp card leaves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.setMarginStart(activity.dp(14));
        previewRow.addView(createBodyTextSmall, layoutParams);
        column.addView(previewRow, TableProtocol.createMarginParams(activity, 16, 0, 0, 28));
        // Row for each `personId`; a repeated id overwrites the earlier entry, although both rows
        // are still added to the screen.
        HashMap hashMap = new HashMap();
        // Avatar frame for each `personId`, handed to the confirm handler.
        HashMap hashMap2 = new HashMap();
        // Carries the confirm button, which is created after the loop, to the click listeners.
        RegexPattern regexPattern = new RegexPattern();
        ArrayList arrayList = this.items;
        int size = arrayList.size();
        int i2 = 0;
        // `i2` is advanced before the element is used, so the loop still covers every index from 0
        // to size-1.
        while (i2 < size) {
            Object obj3 = arrayList.get(i2);
            i2++;
            TavoloPerson tavoloPerson = (TavoloPerson) obj3;
            LinearLayout linearLayout3 = new LinearLayout(activity);
            linearLayout3.setOrientation(0);
            linearLayout3.setGravity(16);
            linearLayout3.setPadding(activity.dp(8), activity.dp(8), activity.dp(12), activity.dp(8));
            linearLayout3.setClipChildren(false);
            final String str = tavoloPerson.displayName;
            String str2 = tavoloPerson.personId;
            final boolean z = tavoloPerson.present;
            // Tagged by display name, so two people with the same name get the same tag.
            linearLayout3.setTag("table-gift-to:" + str);
            linearLayout3.setMinimumHeight(activity.dp(64));
            // A `StateListDrawable` uses the first state that matches, so the selected state must
            // come before the empty catch-all. Selected rows get the raised surface with a 1 dp
            // strong border at 16 dp radius, and all other rows get a transparent fill.
            StateListDrawable stateListDrawable = new StateListDrawable();
            int i3 = activity.getPalette().surfaceRaised;
            int w = activity.dp(16);
            Integer i4 = activity.getPalette().borderStrong;
            int w2 = activity.dp(1);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, TableProtocol.createSolidDrawable(i3, w, i4, w2));
            stateListDrawable.addState(new int[0], TableProtocol.createSolidDrawable(0, activity.dp(16), null, 0));
            linearLayout3.setBackground(stateListDrawable);
            // People who are not seated get a disabled row that cannot be clicked or focused, so
            // only seated people can be chosen.
            linearLayout3.setEnabled(z);
            linearLayout3.setClickable(z);
            linearLayout3.setFocusable(z);
            // The spoken description adds whether the person is seated, since the visual cues are
            // colour and a tick.
            linearLayout3.setContentDescription(str + (z ? ", seduto adesso" : ", non è seduto: aspetta che torni"));
            linearLayout3.setOnClickListener(new TavoloActionListener(this.giftState, tavoloPerson, hashMap, regexPattern, 1));
            FrameLayout avatarFrame = new FrameLayout(activity);
            avatarFrame.setClipChildren(false);
            avatarFrame.setClipToPadding(false);
            InitialAvatarView initialAvatarView = new InitialAvatarView(activity, 38.0f);
            initialAvatarView.setInitial(DraraNexTavoloActivity.initialOf(str));
            // The avatar reflects presence: `FULL` when seated, `ABSENT` otherwise.
            initialAvatarView.transitionTo(z ? RenderMode.FULL : RenderMode.ABSENT, false);
            initialAvatarView.setImportantForAccessibility(2);
            avatarFrame.addView(initialAvatarView);
            linearLayout3.addView(avatarFrame);
            hashMap2.put(str2, avatarFrame);
            LinearLayout labelColumn = new LinearLayout(activity);
            labelColumn.setOrientation(1);
            labelColumn.setPadding(activity.dp(8), 0, activity.dp(8), 0);
            String str3 = tavoloPerson.displayName;
            ThemeColors palette = activity.getPalette();
            // Weight 500 title, in the disabled colour when the person is absent.
            TextView createTitleText = TableProtocol.createStyledText(activity, str3, 16.0f, 500, z ? palette.onSurface : palette.disabledColor);
            createTitleText.setMaxLines(2);
            createTitleText.setEllipsize(TextUtils.TruncateAt.END);
            labelColumn.addView(createTitleText);
            TextView createBodyTextSmall2 = TableProtocol.createBodyTextSmall(activity, z ? "seduto adesso" : "non è seduto: aspetta che torni", 12.5f);
            if (!z) {
                createBodyTextSmall2.setTextColor(activity.getPalette().disabledColor);
            }
            labelColumn.addView(createBodyTextSmall2);
            linearLayout3.addView(labelColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
            // Only seated people get the tick icon, tagged "tick" so it can be found later.
            if (z) {
                View createIconView = TableProtocol.createIconView(activity, "check", activity.getPalette().onSurface, 18);
                createIconView.setTag("tick");
                linearLayout3.addView(createIconView);
            }
            hashMap.put(str2, linearLayout3);
            column.addView(linearLayout3, TableProtocol.createMarginParams(activity, 6, 0, 0, 28));
        }
        // The handler gets both maps, the outer frame, the preview card and the incoming task, so
        // confirming can work on the chosen row and the card.
        ProposalSelectionHandler proposalSelectionHandler = new ProposalSelectionHandler(this.giftState, this.store, activity, this.session, regexPattern, hashMap, hashMap2, frameLayout, createCardLayout, task);
        Button createActionButton = TableProtocol.createActionButton(activity, "", ButtonStyle.AMBER, "object-gift-confirm", "gift", proposalSelectionHandler, 32);
        // It is assigned after the listeners were built; they find the button through this holder
        // when they run later.
        regexPattern.pattern = createActionButton;
        column.addView(createActionButton, TableProtocol.createMarginParams(activity, 16, 0, 0, 28));
        // Sets the rows and the button to match the current gift state before anything is clicked.
        DraraNexTavoloActivity.refreshChooserOptions(hashMap, this.giftState, regexPattern);
        return Unit.INSTANCE;
    }
}
