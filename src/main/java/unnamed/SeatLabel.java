/*
 * Shows a seat as an avatar with the person's name underneath; the name is pulled 6dp up so it
 * overlaps the avatar. bind stores the person, updates the avatar's initial and state, resizes the
 * name through autoSize, and sets the name colour and an Italian accessibility description from
 * the RenderMode. autoSize does nothing until maxWidth is positive. maxWidth is not set in this
 * class, so whoever owns it must set it before bind for resizing to happen.
 */
package unnamed;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.draranex.app.DraraNexTavoloActivity;

public final class SeatLabel extends LinearLayout {
   public int maxWidth;
   public final InitialAvatarView seat;
   public final TextView name;
   public String person;

   public final InitialAvatarView getSeat() {
      return this.seat;
   }

   public final TextView getName() {
      return this.name;
   }

   public final String getPerson() {
      return this.person;
   }

   public SeatLabel(DraraNexTavoloActivity activity) {
      super(activity);
      this.seat = new InitialAvatarView(activity, 38.0F);
      TextView view = TableProtocol.createStyledText(activity, "", 11.5F, 400, TableProtocol.getThemeColors(activity).onSurfaceMuted);
      // Gravity 17 centres the text. The name is hidden from accessibility because bind puts the
      // full description on the parent view instead.
      view.setGravity(17);
      view.setMaxLines(1);
      view.setImportantForAccessibility(2);
      this.name = view;
      this.person = "";
      this.setOrientation(1);
      this.setGravity(1);
      // Clipping is turned off so that the overlapping name and the avatar are not cut at the view
      // edges.
      this.setClipChildren(false);
      this.setClipToPadding(false);
      int overlap = -TableProtocol.dpToPx(activity, 6.0F);
      this.addView(this.seat, new LinearLayout.LayoutParams(-2, -2));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.topMargin = overlap;
      this.addView(this.name, params);
   }

   public static final String trimTrailingSpaces(String text) {
      char[] trimmed = {' ', '\u200b'};
      int index = text.length() - 1;
      while (index >= 0) {
         if (!StringUtils.contains(new String(trimmed), text.charAt(index))) {
            return text.subSequence(0, index + 1).toString();
         }
         index--;
      }
      return "";
   }

   public final void autoSize() {
      int width = this.maxWidth;
      if (width <= 0) {
         return;
      }

      // Zero-width spaces after '_' and '.' give the layout extra break opportunities.
      String text = StringUtils.replace(StringUtils.replace(this.person, "_", "_\u200b"), ".", ".\u200b");
      TextView name = this.name;
      name.setMaxWidth(width);
      name.setMaxLines(2);
      name.setEllipsize(TextUtils.TruncateAt.END);
      name.setHyphenationFrequency(0);
      name.setBreakStrategy(0);
      TextPaint paint = new TextPaint(name.getPaint());
      Pattern pattern = Pattern.compile("(?<=[ \u200b-])");
      StringUtils.requireNonNegative(0);
      Matcher matcher = pattern.matcher(text);
      Iterable pieces;
      if (!matcher.find()) {
         pieces = ListFactory.listOf(text.toString());
      } else {
         ArrayList parts = new ArrayList<>(10);
         int start = 0;

         do {
            parts.add(text.subSequence(start, matcher.start()).toString());
            start = matcher.end();
         } while (matcher.find());

         parts.add(text.subSequence(start, text.length()).toString());
         pieces = parts;
      }

      ArrayList words = new ArrayList<>();
      for (Object piece : pieces) {
         if (((String) piece).length() > 0) {
            words.add(piece);
         }
      }

      // Shrinks the text until it fits in two lines with no word wider than the label, down to 9sp.
      float size = 11.5F;
      while (true) {
         // Unit 2 means scaled pixels (sp). The loop tries at most six sizes, 11.5 down to 9.0 in
         // steps of 0.5. It stops at 9.0 even if the text still does not fit.
         paint.setTextSize(TypedValue.applyDimension(2, size, this.getResources().getDisplayMetrics()));
         if (StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setBreakStrategy(0)
               .setHyphenationFrequency(0).build().getLineCount() <= 2) {
            boolean allFit = true;
            for (Object word : words) {
               // Trailing separators are trimmed before measuring, so a break character at the end
               // of a word does not count against the width.
               if (!(paint.measureText(trimTrailingSpaces((String) word)) <= width)) {
                  allFit = false;
                  break;
               }
            }
            if (allFit) {
               break;
            }
         }

         if (size <= 9.0F) {
            break;
         }

         size -= 0.5F;
      }

      name.setTextSize(2, size);
      // The words are joined with no separator because each piece still carries its own break
      // character.
      name.setText(ListUtil.joinToString(words, "", new DispatchFunction(paint, width, 2), 30));
   }

   public final void bind(String activeInitial, String person, RenderMode state, boolean animate) {
      this.person = person;
      InitialAvatarView seat = this.seat;
      seat.setInitial(activeInitial);
      TextView name = this.name;
      name.setText(person);
      seat.transitionTo(state, animate);
      this.autoSize();
      Context context = this.getContext();
      // Masking uiMode with 0x30 and comparing with 32 selects night mode, which picks the dark
      // theme colours.
      ThemeColors colors = new ThemeColors((context.getResources().getConfiguration().uiMode & 0x30) == 32);
      name.setTextColor(state == RenderMode.ABSENT ? colors.disabledColor : (state == RenderMode.MINE ? colors.warningText : colors.onSurfaceMuted));
      String description;
      // Branches on RenderMode ordinals, so reordering that enum changes which description each
      // state gets.
      switch (state.ordinal()) {
         case 0:
            description = person.concat(", seduto adesso");
            break;
         case 1:
            description = person.concat(", non c\u2019\u00e8");
            break;
         case 2:
            description = "Il posto di ".concat(person);
            break;
         case 3:
            description = "Il tuo posto";
            break;
         default:
            ThrowHelpers.throwNoWhenBranch();
            return;
      }

      this.setContentDescription(description);
      // The avatar is excluded and the container is marked important, so accessibility reads the
      // combined description once.
      seat.setImportantForAccessibility(2);
      this.setImportantForAccessibility(1);
   }
}
