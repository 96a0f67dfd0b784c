/*
 * Builds a header row with a 48dp back button and a column that holds a title and a subtitle. The
 * button gets the given tag and a ClickActionListener built with the given task. Both text views
 * start empty and GONE, so nothing but the button shows until a caller sets their text and makes
 * them visible through the public fields or getters.
 */
package unnamed;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class BackHeaderView extends LinearLayout {
   public final TextView title;
   public final TextView sub;

   public BackHeaderView(Activity activity, String tag, Task onBack) {
      super(activity);
      // The muted surface color tints both the subtitle text and the back icon.
      ThemeColors colors = TableProtocol.getThemeColors(activity);
      TextView view = TableProtocol.createTitleText(activity, "", null, 20.0F);
      this.title = view;
      int mutedColor = colors.onSurfaceMuted;
      view = TableProtocol.createStyledText(activity, "", 12.5F, 400, mutedColor);
      this.sub = view;
      // 16 is Gravity.CENTER_VERTICAL, so the button and the text column line up on the row's
      // center.
      this.setGravity(16);
      this.setPadding(TableProtocol.dpToPx(activity, 6.0F), TableProtocol.dpToPx(activity, 8.0F), TableProtocol.dpToPx(activity, 16.0F), TableProtocol.dpToPx(activity, 6.0F));
      Button backButton = new Button(activity);
      backButton.setTag(tag);
      backButton.setText("");
      backButton.setContentDescription("Indietro");
      backButton.setSaveEnabled(false);
      backButton.setStateListAnimator(null);
      // Both the TextView minimum and the View minimum are set, so neither lower bound lets the
      // button shrink below 48dp.
      backButton.setMinWidth(TableProtocol.dpToPx(activity, 48.0F));
      backButton.setMinimumWidth(backButton.getMinWidth());
      backButton.setMinHeight(TableProtocol.dpToPx(activity, 48.0F));
      backButton.setMinimumHeight(backButton.getMinHeight());
      // The padding is on the start side only, which places the start-side icon inside the 48dp
      // box.
      backButton.setPadding(TableProtocol.dpToPx(activity, 12.0F), 0, 0, 0);
      backButton.setCompoundDrawablesRelative(TableProtocol.createIconDrawable(activity, "back", mutedColor, 22), null, null, null);
      // 24dp is half the 48dp button size, so the ripple mask drawn with this radius is a circle.
      int radius = TableProtocol.dpToPx(activity, 24.0F);
      backButton.setBackground(new RippleDrawable(ColorStateList.valueOf(438446122), null, TableProtocol.createSolidDrawable(-1, radius, null, 0)));
      backButton.setOnClickListener(new ClickActionListener(4, onBack));
      LayoutParams params = new LayoutParams(TableProtocol.dpToPx(activity, 48.0F), TableProtocol.dpToPx(activity, 48.0F));
      this.addView(backButton, params);
      LinearLayout texts = new LinearLayout(activity);
      texts.setOrientation(1);
      texts.setPadding(TableProtocol.dpToPx(activity, 4.0F), 0, 0, 0);
      texts.addView(this.title);
      texts.addView(this.sub, TableProtocol.createMarginParams(activity, 3, 0, 0, 28));
      // Zero width with weight 1 gives the text column all the width left after the button, and -2
      // is WRAP_CONTENT height.
      params = new LayoutParams(0, -2, 1.0F);
      this.addView(texts, params);
      this.title.setText("");
      this.title.setVisibility(8);
      this.sub.setText("");
      this.sub.setVisibility(8);
   }

   public final TextView getSub() {
      return this.sub;
   }

   public final TextView getTitle() {
      return this.title;
   }
}
