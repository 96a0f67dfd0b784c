/*
 * Builds a navigation bar: a 1dp top border, a rounded highlight behind the selected tab, a
 * horizontal row of equal-width buttons (one per BarTab entry) and a small rotated marker. The
 * selected tab is fixed at construction and sets each button's text and icon color. onLayout looks
 * up buttons through the buttons map to place the highlight under the selected button and the
 * marker beside the INGRESSO button. local is only stored and returned.
 */
package unnamed;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Locale;

public final class NavBarView extends FrameLayout {

    public final Activity activity;
    public final BarTab selected;
    public final ThemeColors palette;
    public final LinearLayout buttonRow;
    public final View highlight;
    public final View marker;
    /**
     * Maps each BarTab to its Button; the constructor fills it for every entry that onLayout looks
     * up.
     */
    public final HashMap buttons;
    public Transform local;

    public NavBarView(Activity activity, BarTab barTab) {
        super(activity);
        this.activity = activity;
        this.selected = barTab;
        this.palette = TableProtocol.getThemeColors(activity);
        this.buttonRow = new LinearLayout(activity);
        this.highlight = new View(activity);
        this.marker = new View(activity);
        this.buttons = new HashMap();

        setBackgroundColor(palette.background);
        setClipChildren(false);
        NavBarView navBarView = this;
        int dpToPx = TableProtocol.dpToPx(activity, 10.0f);
        int dpToPx2 = TableProtocol.dpToPx(activity, 8.0f);
        int dpToPx3 = TableProtocol.dpToPx(activity, 10.0f);
        // Padding of 10, 8, 10 and 6 dp for left, top, right and bottom.
        navBarView.setPadding(dpToPx, dpToPx2, dpToPx3, TableProtocol.dpToPx(activity, 6.0f));
        View border = new View(activity);
        border.setBackgroundColor(palette.border);
        // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, keeping this decorative line out of
        // accessibility.
        border.setImportantForAccessibility(2);
        int dpToPx4 = TableProtocol.dpToPx(activity, 1.0f);
        // Full width, 1dp high and gravity 48 (TOP); the -8dp top margin cancels the 8dp top
        // padding, so the border sits on the view's top edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, dpToPx4, 48);
        layoutParams.topMargin = -TableProtocol.dpToPx(activity, 8.0f);
        navBarView.addView(border, layoutParams);
        this.highlight.setBackground(TableProtocol.createSolidDrawable(palette.accentTint, TableProtocol.dpToPx(activity, 8.0f), null, 0));
        this.highlight.setImportantForAccessibility(2);
        // Added at 0 x 0; onLayout gives it a size directly through layout().
        navBarView.addView(this.highlight, new FrameLayout.LayoutParams(0, 0));
        this.buttonRow.setOrientation(0);
        this.buttonRow.setBaselineAligned(false);
        navBarView.addView(this.buttonRow, new FrameLayout.LayoutParams(-1, -2));
        IndexedIterator iterator = new IndexedIterator(0, BarTab.ENTRIES);
        while (iterator.hasNext()) {
            final BarTab barTab2 = (BarTab) iterator.next();
            boolean selected = barTab2 == this.selected;
            Button button = new Button(this.activity);
            button.setText(barTab2.label);
            button.setAllCaps(false);
            button.setSaveEnabled(false);
            button.setStateListAnimator(null);
            String lowerCase = barTab2.name().toLowerCase(Locale.ROOT);
            // Tags take the lowercased enum name, so INGRESSO becomes "bar-ingresso".
            button.setTag("bar-" + lowerCase);
            // Unit 2 is COMPLEX_UNIT_SP, giving 13sp text.
            button.setTextSize(2, 13.0f);
            button.setTypeface(TableProtocol.getFrauncesTypeface(this.activity, 400));
            button.setFontVariationSettings("'opsz' 18, 'wght' 400");
            button.setTextColor(selected ? this.palette.onSurface : this.palette.onSurfaceMuted);
            button.setIncludeFontPadding(false);
            button.setSingleLine(false);
            button.setMaxLines(Integer.MAX_VALUE);
            button.setEllipsize(null);
            // 2 is BREAK_STRATEGY_BALANCED; the 0 below turns hyphenation off, so long labels wrap
            // across lines rather than being cut.
            button.setBreakStrategy(2);
            button.setHyphenationFrequency(0);
            String iconKey = barTab2.iconKey;
            Activity activity2 = this.activity;
            button.setCompoundDrawablesRelative(null, TableProtocol.createIconDrawable(activity2, iconKey, selected ? this.palette.onSurface : this.palette.onSurfaceMuted, 24), null, null);
            button.setCompoundDrawablePadding(TableProtocol.dpToPxInt(this.activity, 4));
            button.setMinHeight(TableProtocol.dpToPxInt(this.activity, 58));
            button.setMinimumHeight(TableProtocol.dpToPxInt(this.activity, 58));
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            // 49 is TOP | CENTER_HORIZONTAL, placing the icon and text at the top center.
            button.setGravity(49);
            button.setPadding(TableProtocol.dpToPxInt(this.activity, 2), TableProtocol.dpToPxInt(this.activity, 6), TableProtocol.dpToPxInt(this.activity, 2), TableProtocol.dpToPxInt(this.activity, 6));
            // The ripple tint depends on the dark theme, and the rounded solid mask limits the
            // ripple to 8dp corners.
            button.setBackground(new RippleDrawable(this.palette.dark ? ColorStateList.valueOf(0x24FFFFFF) : ColorStateList.valueOf(0x1422282A), null, TableProtocol.createSolidDrawable(-1, TableProtocol.dpToPxInt(this.activity, 8), null, 0)));
            button.setContentDescription(barTab2.label);
            button.setSelected(selected);
            button.setOnClickListener(new NavigationClickListener(selected, this, barTab2, 0));
            this.buttons.put(barTab2, button);
            // Zero width with weight 1 gives every button an equal share of the row.
            this.buttonRow.addView(button, new LinearLayout.LayoutParams(0, -2, 1.0f));
        }
        this.marker.setBackground(TableProtocol.createSolidDrawable(this.palette.goldSoft, TableProtocol.dpToPxInt(this.activity, 2), this.palette.goldAccent, TableProtocol.dpToPxInt(this.activity, 1)));
        this.marker.setRotation(-12.0f);
        // 8 is GONE, so the marker starts hidden, and nothing in this view makes it visible.
        this.marker.setVisibility(8);
        this.marker.setImportantForAccessibility(2);
        addView(this.marker, new FrameLayout.LayoutParams(TableProtocol.dpToPxInt(this.activity, 7), TableProtocol.dpToPxInt(this.activity, 7)));
    }

    public final Transform getLocal() {
        return this.local;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Button localButton = (Button) MapUtil.getValueOrThrow(this.buttons, this.selected);
        // Converts 3dp to pixels with rounding; at density 2.75, 8.75 becomes 8.
        final int insetPx = (int) (3.0f * getContext().getResources().getDisplayMetrics().density + 0.5f);
        // Button edges are relative to buttonRow, so its left is added; the highlight spans the
        // selected button, inset 3dp on each side, over the row's full height.
        this.highlight.layout(this.buttonRow.getLeft() + localButton.getLeft() + insetPx, this.buttonRow.getTop(), (this.buttonRow.getLeft() + localButton.getRight()) - insetPx, this.buttonRow.getBottom());
        Button diaryButton = (Button) MapUtil.getValueOrThrow(this.buttons, BarTab.INGRESSO);
        // Horizontal center of the INGRESSO button in this view's coordinates; the marker goes 9dp
        // to its right and 4dp above the row's top.
        float left2 = this.buttonRow.getLeft() + (diaryButton.getLeft() + diaryButton.getRight()) / 2.0f;
        final int totalPx = (int) (9.0f * getContext().getResources().getDisplayMetrics().density + 0.5f);
        this.marker.setX(left2 + ((float) totalPx));
        this.marker.setY(this.buttonRow.getTop() - ((int) (4.0f * getContext().getResources().getDisplayMetrics().density + 0.5f)));
    }

    public final void setLocal(Transform action2) {
        this.local = action2;
    }
}
