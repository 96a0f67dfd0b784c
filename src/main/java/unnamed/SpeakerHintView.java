/*
 * Builds an overlay with a shadowed content layout holding a headline, a vertically centred hint
 * area and a bottom-aligned container for seat rows, plus an invisible accessibility live region.
 * replaceSpeaker cancels queued show and hide tasks, then either shows the solo hint at once or
 * runs the outgoing speaker row through animateViewIn. setSolo clears the hint area and adds or
 * removes a desaturating layer paint. showEmptyHint and hideHint add the hint texts or fade them
 * out, depending on solo, the hint container's child count and the pending and leaving speaker
 * fields. updateEmptyChairText writes Italian messages built from emptyChairNames into a seat row.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.draranex.app.DraraNexTavoloActivity;

public final class SpeakerHintView extends FrameLayout {
   public static final float[] FADE_STEPS = new float[]{1.0F, 0.88F, 0.7F, 0.5F, 0.32F, 0.18F};
   public final ThemeColors sessionPrefs;
   public final float density;
   public final WoodShadowLayout contentView;
   public final LinearLayout contentContainer;
   public final TextView headline;
   public final LinearLayout hintContainer;
   public final LinkedHashMap seatsByName;
   /**
    * Views that animateViewIn has started on; when animators are off, it adds and removes a view
    * in the same call.
    */
   public final HashSet animatingViews;
   /**
    * Insertion-ordered, so the names in the empty-chair message follow the order in which entries
    * were added; replaceSpeaker clears it.
    */
   public final LinkedHashMap emptyChairNames;
   public final AnimatedViewTask showHintTask;
   public final AnimatedViewTask hideHintTask;
   public boolean hintShown;
   public LinearLayout leavingSpeaker;
   /**
    * While either speaker field is non-null, showEmptyHint adds nothing.
    */
   public LinearLayout pendingSpeaker;
   public final TextView liveRegion;
   public boolean solo;
   /**
    * Set while the hint container's fade to zero alpha runs, so repeated hideHint calls do not
    * restart it.
    */
   public boolean hintFadingOut;

   public SpeakerHintView(DraraNexTavoloActivity activity) {
      super(activity);
      this.sessionPrefs = TableProtocol.getThemeColors(activity);
      this.density = this.getResources().getDisplayMetrics().density;
      WoodShadowLayout contentView = new WoodShadowLayout(activity, 34.0F);
      this.contentView = contentView;
      LinearLayout contentContainer = new LinearLayout((Context)activity);
      contentContainer.setOrientation(LinearLayout.VERTICAL);
      // 80 is Gravity.BOTTOM, so seat rows stack from the bottom edge.
      contentContainer.setGravity(80);
      contentContainer.setClipChildren(false);
      contentContainer.setClipToPadding(false);
      this.contentContainer = contentContainer;
      TextView headline = TableProtocol.createShadowedText(activity, "le parole restano finché siete seduti", 13.0F);
      this.headline = headline;
      LinearLayout hintContainer = new LinearLayout((Context)activity);
      hintContainer.setOrientation(LinearLayout.VERTICAL);
      hintContainer.setGravity(1);
      this.hintContainer = hintContainer;
      this.seatsByName = new LinkedHashMap();
      this.animatingViews = new HashSet();
      this.emptyChairNames = new LinkedHashMap();
      this.showHintTask = new AnimatedViewTask(this, 0);
      this.hideHintTask = new AnimatedViewTask(this, 1);
      TextView liveRegion = new TextView((Context)activity);
      // 1 is the polite live-region mode; transparent 1sp text in a 1×1 view keeps it unseen while
      // text set on it can still be announced.
      liveRegion.setAccessibilityLiveRegion(1);
      liveRegion.setTextColor(0);
      liveRegion.setTextSize(1.0F);
      this.liveRegion = liveRegion;
      this.setClipChildren(false);
      this.setClipToPadding(false);
      this.addView(contentView, new LayoutParams(-1, -1));
      LinearLayout.LayoutParams headlineParams = new LinearLayout.LayoutParams(-1, -2);
      headlineParams.topMargin = this.dpToPx(18);
      contentView.addView(headline, headlineParams);
      ViewGroup frame = new ModeFrameLayout(activity, 0);
      frame.setClipChildren(true);
      frame.setClipToPadding(true);
      // 16 is Gravity.CENTER_VERTICAL, placing the hint text in the middle of the frame, inset
      // 22dp on each side.
      LayoutParams hintParams = new LayoutParams(-1, -2, 16);
      hintParams.leftMargin = this.dpToPx(22);
      hintParams.rightMargin = this.dpToPx(22);
      frame.addView(hintContainer, hintParams);
      LayoutParams containerParams = new LayoutParams(-1, -2, 80);
      containerParams.leftMargin = this.dpToPx(18);
      containerParams.rightMargin = this.dpToPx(18);
      containerParams.bottomMargin = this.dpToPx(22);
      frame.addView(contentContainer, containerParams);
      // Zero height with weight 1 gives the frame all the height left below the headline.
      contentView.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1.0F));
      this.addView(liveRegion, new LayoutParams(1, 1));
   }

   public final void animateViewIn(View seat, long delay, Task callback) {
      HashSet animatingViews = this.animatingViews;
      // The view is registered before the animator check so both paths handle it the same way.
      animatingViews.add(seat);
      // Without animations the view is removed at once.
      if (!ValueAnimator.areAnimatorsEnabled()) {
         this.contentContainer.removeView(seat);
         animatingViews.remove(seat);
         callback.run();
         return;
      }

      // The name TextView is looked up only when the seat is a LinearLayout whose second child is
      // a TextView; otherwise null is passed to the update listener.
      LinearLayout seatRow = seat instanceof LinearLayout ? (LinearLayout)seat : null;
      View child = seatRow != null ? seatRow.getChildAt(1) : null;
      TextView nameText = child instanceof TextView ? (TextView)child : null;
      float alpha = seat.getAlpha();
      // The animator runs a progress value from 0 to 1 over 1400ms after the given delay; the
      // listeners receive the seat, its starting alpha and the callback.
      ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
      animator.setDuration(1400L);
      animator.setStartDelay(delay);
      animator.setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR);
      animator.addUpdateListener(new SeatFadeUpdateListener(seat, alpha, this, nameText));
      animator.addListener(new SeatFadeEndListener(this, seat, callback));
      animator.start();
   }

   public final int dpToPx(int dp) {
      Context context = this.getContext();
      // Adding 0.5 before truncating rounds to the nearest pixel: 22dp at density 2.0 gives 0.5 +
      // 44 = 44.5, which becomes 44.
      return (int)(0.5F + (float)dp * context.getResources().getDisplayMetrics().density);
   }

   public final void replaceSpeaker(LinearLayout speaker) {
      // Removing both queued tasks stops an earlier show or hide from firing after the state below
      // has been reset.
      this.removeCallbacks(this.showHintTask);
      this.removeCallbacks(this.hideHintTask);
      this.pendingSpeaker = null;
      this.emptyChairNames.clear();
      this.hintShown = false;
      // A speaker row that is not attached has nothing to animate, so the empty hint is tried
      // right away.
      if (speaker.getParent() == null) {
         this.showEmptyHint();
      } else {
         speaker.animate().cancel();
         this.leavingSpeaker = speaker;
         // Stopping property animations on the row first keeps them from conflicting with the new
         // animator.
         this.animateViewIn(speaker, 0L, new MultiTask(this, speaker, 18));
      }
   }

   public final void showEmptyHint() {
      // The hint appears only in solo mode, while the container is empty and no speaker is pending
      // or leaving, so repeated calls never add it twice.
      if (this.solo && this.hintContainer.getChildCount() <= 0 && this.pendingSpeaker == null && this.leavingSpeaker == null) {
         this.hintContainer.animate().cancel();
         // Cancelling any running fade and resetting alpha keeps a half-finished fade-out from
         // hiding the newly added texts.
         this.hintFadingOut = false;
         this.hintContainer.setAlpha(1.0F);
         Context context = this.getContext();
         this.hintContainer.addView(TableProtocol.createShadowedText(context, "Non c’è nessun altro.", 22.0F));
         context = this.getContext();
         TextView detail = TableProtocol.createShadowedText(context, "Qui si parla solo quando siete seduti insieme.\nAdesso non ti sentirebbe nessuno.", 15.0F);
         TableProtocol.setLineHeightFactor(detail, 1.4F);
         LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(-1, -2);
         detailParams.topMargin = this.dpToPx(8);
         this.hintContainer.addView(detail, detailParams);
         PathInterpolator interpolator = ViewAnimations.DECELERATE_INTERPOLATOR;
         ViewAnimations.fadeIn(this.hintContainer, 300L, 1200L);
      }
   }

   public final void hideHint() {
      // The live-region text is cleared on every call, even when no fade starts.
      this.liveRegion.setText("");
      if (!this.solo && this.hintContainer.getChildCount() != 0) {
         if (!this.hintFadingOut) {
            this.hintContainer.animate().cancel();
            this.hintFadingOut = true;
            this.hintContainer.animate().alpha(0.0F).setStartDelay(0L).setDuration(700L).withEndAction(new AnimatedViewTask(this, 2)).start();
         }
      }
   }

   public final void updateEmptyChairText(LinearLayout seat) {
      Collection values = this.emptyChairNames.values();
      List names = ListUtil.toList(values);
      // The seat must hold TextViews at children 0 and 1, or these casts throw.
      TextView title = (TextView)seat.getChildAt(0);
      // One name gives "La sedia di X è vuota."; with more names, every name but the last is
      // joined using ", ", then " e " and the last name follow, in the plural form.
      CharSequence titleText = (names.size() == 1 ? (CharSequence)("La sedia di " + names.get(0) + " è vuota.") : (CharSequence)("Le sedie di " + ListUtil.joinToString(ListUtil.dropLast(names, 1), ", ", null, 62) + " e " + ListUtil.last(names) + " sono vuote."));
      title.setText(titleText);
      TextView detail = (TextView)seat.getChildAt(1);
      CharSequence detailText;
      if (names.size() == 1) {
         detailText = "Quello che aveva detto non c’è più.\nNon resta copia, né qui né altrove.";
      } else {
         detailText = "Quello che avevano detto non c’è più.\nNon resta copia, né qui né altrove.";
      }

      detail.setText(detailText);
   }

   public final void setSolo(boolean isSolo) {
      // The reset runs when the mode changes or the hint area is empty, so calling again with the
      // same mode and the hint already shown does nothing.
      if (this.solo != isSolo || this.hintContainer.getChildCount() <= 0) {
         this.solo = isSolo;
         this.hintContainer.animate().cancel();
         this.hintFadingOut = false;
         this.hintContainer.setAlpha(1.0F);
         this.hintContainer.removeAllViews();
         // 8 is View.GONE and 0 is View.VISIBLE: the headline is hidden in solo mode.
         this.headline.setVisibility(isSolo ? 8 : 0);
         int layerType;
         ColorMatrixColorFilter filter;
         // Solo mode desaturates and dims the table through a hardware layer.
         if (isSolo) {
            ColorMatrix colors = new ColorMatrix();
            colors.setSaturation(0.72F);
            ColorMatrix dimmer = new ColorMatrix();
            dimmer.setScale(0.96F, 0.96F, 0.96F, 1.0F);
            // Post-concatenation applies the 0.96 RGB dimming after the saturation drop, leaving
            // alpha unscaled.
            colors.postConcat(dimmer);
            filter = new ColorMatrixColorFilter(colors);
         } else {
            filter = null;
         }

         if (isSolo) {
            layerType = 2;
         } else {
            layerType = 0;
         }

         Paint paint;
         if (isSolo) {
            paint = new Paint();
            paint.setColorFilter(filter);
         } else {
            paint = null;
         }

         // Layer type 2 is hardware with the filtering paint; type 0 with a null paint removes the
         // layer and filter when leaving solo.
         this.contentView.setLayerType(layerType, paint);
         if (isSolo) {
            this.showEmptyHint();
         }

      }
   }
}
