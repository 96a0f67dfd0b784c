/*
 * Shows a seating preview: a table of places, one per roster name and all in SET mode, with the
 * caption "Ti siedi…" underneath. On its first attach, if animation was requested and system
 * animators are enabled, the table fades and scales in over 600ms, only once per instance.
 * Detaching cancels any running animation and puts the table back to full alpha, scale and
 * position. onMeasure limits the table width to 288dp or the space inside the padding, whichever
 * is smaller.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.draranex.app.DraraNexTavoloActivity;

public final class SeatingPreview extends LinearLayout {
   public boolean hasAnimated;
   public final boolean animate;
   public final ExpandablePlacesView tableView;

   public SeatingPreview(DraraNexTavoloActivity activity, List roster, boolean animate) {
      super(activity);
      this.animate = animate;
      ArrayList places = new ArrayList<>(CollectionUtil.capacityOf(roster));
      // The roster is read as a list of Strings, and each name becomes a ValuePair with
      // RenderMode.SET.
      for (String name : (List<String>) roster) {
         places.add(new ValuePair(name, RenderMode.SET));
      }
      this.tableView = new ExpandablePlacesView(activity, places, 1.0F);
      this.setOrientation(1);
      this.setGravity(17);
      this.setClipChildren(false);
      this.setClipToPadding(false);
      this.setPadding(TableProtocol.dpToPx(activity, 16.0F), TableProtocol.dpToPx(activity, 24.0F),
            TableProtocol.dpToPx(activity, 16.0F), TableProtocol.dpToPx(activity, 48.0F));
      this.setMinimumHeight(TableProtocol.dpToPx(activity, 320.0F));
      this.setTag("table-seating-preview");
      LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(-1, -2);
      tableParams.gravity = 1;
      this.addView(this.tableView, tableParams);
      TextView caption = TableProtocol.createDisplayText(activity, "Ti siedi\u2026", 22.0F);
      caption.setTextColor(TableProtocol.getThemeColors(activity).onSurfaceMuted);
      caption.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
      LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(-1, -2);
      captionParams.topMargin = TableProtocol.dpToPx(activity, 14.0F);
      this.addView(caption, captionParams);
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (!this.hasAnimated && this.animate && ValueAnimator.areAnimatorsEnabled()) {
         // hasAnimated is set before the animation starts, so attaching the view again never
         // replays it. If animators are disabled, the table simply stays at its final values.
         this.hasAnimated = true;
         View view = this.tableView;
         view.setAlpha(0.78F);
         view.setScaleX(0.97F);
         view.setScaleY(0.97F);
         Context context = this.getContext();
         // 10dp is rounded to pixels; at density 2.0 that is 20px.
         view.setTranslationY((int) (10.0F * context.getResources().getDisplayMetrics().density + 0.5F));
         view.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).translationY(0.0F).setDuration(600L)
               .setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
      }
   }

   @Override
   public final void onDetachedFromWindow() {
      // The reset happens before super, so a view detached in mid-animation comes back fully
      // visible. Since hasAnimated stays true, it will not animate again.
      View view = this.tableView;
      view.animate().cancel();
      view.setAlpha(1.0F);
      view.setScaleX(1.0F);
      view.setScaleY(1.0F);
      view.setTranslationY(0.0F);
      super.onDetachedFromWindow();
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Example: a width of 1080px at density 3 with 48px padding on each side leaves 984, and
      // 288dp is 864px, so the target is 864. If the padding is wider than the view, the width is
      // clamped to 1.
      int available = View.MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
      int width = available < 1 ? 1 : available;
      Context context = this.getContext();
      int target = Math.min((int) (288.0F * context.getResources().getDisplayMetrics().density + 0.5F), width);
      View view = this.tableView;
      if (view.getLayoutParams().width != target) {
         // The width is written straight into the layout params before super.onMeasure, so the new
         // width applies in this same measure pass.
         view.getLayoutParams().width = target;
      }

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }
}
