/*
 * Draws a circular avatar with a diagonal gradient fill, a thin outline and a centered label,
 * colored by RenderMode and by the activity's night mode. The constructor builds the three paints
 * and picks the text color. onSizeChanged sets the fill shader, stroke color and dash for the new
 * bounds, and onDraw sizes the label to the circle on every draw. The fill paint has no shader
 * until onSizeChanged has run.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import org.draranex.app.alpha4.R;

public final class InitialAvatarView2 extends View {
   public final String label;
   public final RenderMode side;
   public final ThemeColors palette;
   public final float density;
   public final Paint fillPaint;
   public final Paint strokePaint;
   public final Paint textPaint;

   public InitialAvatarView2(Activity activity, String label, RenderMode side) {
      super(activity);
      label.getClass();
      side.getClass();
      this.label = label;
      this.side = side;
      boolean dark;
      // Masking uiMode with 48 keeps the night bits; 32 means night mode is on, which selects the
      // dark palette.
      if ((activity.getResources().getConfiguration().uiMode & 48) == 32) {
         dark = true;
      } else {
         dark = false;
      }

      this.palette = new ThemeColors(dark);
      this.density = this.getResources().getDisplayMetrics().density;
      // Flag 1 turns on anti-aliasing for each paint.
      this.fillPaint = new Paint(1);
      Paint stroke = new Paint(1);
      stroke.setStyle(Paint.Style.STROKE);
      // The outline is 0.7 dp wide, scaled by density.
      stroke.setStrokeWidth(0.7F * this.density);
      this.strokePaint = stroke;
      Paint text = new Paint(1);
      Typeface typeface = Typeface.create(activity.getResources().getFont(R.font.fraunces), 450, false);
      typeface.getClass();
      text.setTypeface(typeface);
      text.setTextAlign(Paint.Align.CENTER);
      text.setFontVariationSettings("'opsz' 18, 'wght' 450");
      int textColor;
      // MINE labels use a fixed color; every other mode uses the palette's card outline color.
      if (side == RenderMode.MINE) {
         textColor = Color.rgb(111, 76, 19);
      } else {
         textColor = this.palette.cardOutline;
      }

      text.setColor(textColor);
      this.textPaint = text;
      // The value 2 excludes the view from accessibility, so screen readers skip the avatar.
      this.setImportantForAccessibility(2);
      this.setElevation(5.0F * this.density);
      this.setOutlineProvider(new OutlineProvider(this, 0));
   }

   @Override
   public final void onDraw(Canvas canvas) {
      canvas.getClass();
      // The radius is half the shorter side minus a 2 dp margin; a 48 by 40 px view at density 2
      // gets 20 - 4 = 16 px.
      float radius = Math.min(this.getWidth(), this.getHeight()) / 2.0F - 2.0F * this.density;
      canvas.drawCircle((float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F, radius, this.fillPaint);
      float width = (float) this.getWidth();
      float height = (float) this.getHeight();
      Paint stroke = this.strokePaint;
      // Insetting by half the stroke width keeps the whole outline inside the filled disc.
      canvas.drawCircle(width / 2.0F, height / 2.0F, radius - stroke.getStrokeWidth() / 2.0F, stroke);
      String label = this.label;
      float scale;
      // Labels of more than one character start at 1.05 times the radius, and single characters at
      // 1.3 times.
      if (label.length() > 1) {
         scale = 1.05F;
      } else {
         scale = 1.3F;
      }

      float textSize = radius * scale;
      Paint text = this.textPaint;
      text.setTextSize(textSize);
      float maxWidth = radius * 1.6F;
      float measured = text.measureText(label);
      // If the label is wider than 1.6 radii, the text size shrinks in proportion: radius 16
      // allows 25.6 px, so a label measuring 32 px at size 20.8 is redrawn at size 16.64.
      if (measured > maxWidth) {
         text.setTextSize(maxWidth / measured * text.getTextSize());
      }

      width = (float) this.getWidth();
      height = (float) this.getHeight();
      float ascent = text.ascent();
      float descent = text.descent();
      // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline down
      // and centers the glyphs vertically.
      canvas.drawText(label, width / 2.0F, height / 2.0F - (descent + ascent) / 2.0F, text);
   }

   @Override
   public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      float right = (float) width;
      float bottom = (float) height;
      boolean mine;
      if (this.side == RenderMode.MINE) {
         mine = true;
      } else {
         mine = false;
      }

      int startColor;
      if (mine) {
         startColor = Color.rgb(255, 245, 214);
      } else {
         startColor = Color.rgb(255, 253, 246);
      }

      int endColor;
      if (mine) {
         endColor = Color.rgb(231, 207, 151);
      } else if (this.palette.dark) {
         endColor = Color.rgb(218, 208, 186);
      } else {
         endColor = Color.rgb(237, 226, 207);
      }

      Shader.TileMode mode = Shader.TileMode.CLAMP;
      // The gradient runs from the top-left corner to the bottom-right corner of the new size, so
      // it has to be rebuilt whenever the size changes.
      Shader gradient = new LinearGradient(0.0F, 0.0F, right, bottom, startColor, endColor, mode);
      this.fillPaint.setShader(gradient);
      int strokeColor;
      if (mine) {
         strokeColor = Color.rgb(174, 127, 49);
      } else {
         strokeColor = Color.argb(160, 164, 142, 107);
      }

      Paint stroke = this.strokePaint;
      stroke.setColor(strokeColor);
      // ABSENT and MINE get a dash of 2 dp on and 2 dp off; other modes draw a solid outline.
      stroke.setPathEffect(this.side == RenderMode.ABSENT || mine ? new DashPathEffect(new float[]{2.0F * this.density, 2.0F * this.density}, 0.0F) : null);
   }
}
