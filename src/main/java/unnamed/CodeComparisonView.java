package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;
import java.util.Objects;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.alpha4.R;

/**
 * Draws a comparison code as groups of digits with tabular figures; each digit's
 * progress value moves it from an overshoot to its resting size and position.
 */
public final class CodeComparisonView extends View {
	public final String code;
	public final TextPaint digitPaint;
	public final float density;
	public final String digits;
	public final ArrayList<Integer> groupSizes;
	public final float[] alphas;

	public CodeComparisonView(DraraNexMeetingActivity context, String code) {
		super(context);
		Objects.requireNonNull(code);
		this.code = code;
		// Picks the dark palette when the night-mode bits of uiMode (mask 0x30) equal 0x20.
		ThemeColors palette = new ThemeColors((context.getResources().getConfiguration().uiMode & 0x30) == 32);
		this.density = getResources().getDisplayMetrics().density;
		this.digitPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		Typeface albertSans = context.getResources().getFont(R.font.fraunces);
		Typeface weight = Typeface.create(albertSans, 420, false);
		Objects.requireNonNull(weight);
		this.digitPaint.setTypeface(weight);
		// Weight 420 is set both on the typeface and on the variable-font axis.
		this.digitPaint.setFontVariationSettings("'wght' 420");
		this.digitPaint.setColor(palette.onSurface);
		this.digitPaint.setTextAlign(Paint.Align.CENTER);
		// Tabular figures give every digit the same advance, so digits stay centred in equal
		// cells.
		this.digitPaint.setFontFeatureSettings("tnum");
		// Keep only the digits of the code.
		StringBuilder digitsOnly = new StringBuilder();
		for (int i = 0, n = code.length(); i < n; ++i) {
			char digit = code.charAt(i);
			if (Character.isDigit(digit)) digitsOnly.append(digit);
		}
		this.digits = digitsOnly.toString();
		// Group sizes come from the space-separated parts of the code.
		Iterable<String> parts = StringSplitter.split(this.code, new char[] {' '}, 0, 6);
		ArrayList<Integer> sizes = new ArrayList<Integer>(CollectionUtil.sizeOrDefault(parts));
		for (String part : parts) {
			sizes.add(part.length());
		}
		this.groupSizes = sizes;
		int index = digits.length(), capacity = index;
		float[] initAlpha = new float[capacity];
		// Every alpha starts at 1, the settled state, so digits draw at rest until their values
		// are changed.
		for (--index; index >= 0; --index) {
			initAlpha[index] = 1;
		}
		this.alphas = initAlpha;
		this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		this.setContentDescription("Codice da confrontare: " + this.code);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float spacing = 4.0F * this.density;
		float groupGap = 16.0F * this.density;
		float inner = (float) this.getWidth();
		float groupedGaps = (float) (this.groupSizes.size() - 1);
		float gapsInner = inner - groupedGaps * groupGap;
		float betweenDigits = (float) (this.digits.length() - 1);
		float horizontalPadding = gapsInner - betweenDigits * spacing;
		// The cell width is at most 30dp and shrinks to fit the available width.
		int digitCount = this.digits.length();
		// Dividing by at least 1 avoids a division by zero when the code has no digits.
		float min = digitCount < 1 ? 1.0F : (float) digitCount;
		// For example, density 2, six digits in groups of 3 and width 600: 600 - 32 - 5 * 8 = 528,
		// and 528 / 6 = 88, so k = min(60, 88) = 60.
		float k = Math.min(30.0F * this.density, horizontalPadding / min);
		// Text size is 4/3 of the cell width, for example 80 for a 60 cell.
		this.digitPaint.setTextSize(40.0F * k / 30.0F);
		// Centered row, one cell per digit.
		float rowWidth = (float) this.digits.length() * k + (float) (this.digits.length() - 1) * spacing + (float) (this.groupSizes.size() - 1) * groupGap;
		float startX = (float) this.getWidth() - rowWidth;
		// x is the centre of the first cell. In the example, the row is 6 * 60 + 5 * 8 + 32 = 432
		// wide, so x = 84 + 30 = 114.
		float x = startX / 2f + k / 2f;
		int digitIndex = 0;
		for (int groupIndex = 0,
			 groupCount = this.groupSizes.size(); groupIndex < groupCount; ++groupIndex) {
			int groupSize = this.groupSizes.get(groupIndex);
			for (int position = 0, end = groupSize; position < end; ++position) {
				// Each cell: scales and vertical translation according to the local alpha (waiting → overshoot → settle).
				float a = this.alphas[digitIndex];
				float s;
				float ty;
				// Below 0.7, scale shrinks from 1.4 to 0.96 and the digit drops from -18dp to
				// +2dp. Above it, both ease to 1 and 0, so a = 1 draws at rest.
				if (a < 0.7F) {
					float t = a / 0.7F;
					s = 1.4F - 0.44F * t;
					ty = 2.0F * this.density * t + (1 - t) * (-18.0F * this.density);
				} else {
					float t = (a - 0.7F) / 0.3F;
					s = 0.96F + 0.04F * t;
					ty = 2.0F * this.density * (1 - t);
				}
				// Full opacity is reached at a = 0.7, when the overshoot phase ends.
				float fadeIn = a / 0.7F;
				this.digitPaint.setAlpha((int) ((Math.min(1.0F, fadeIn)) * 255));
				canvas.save();
				float cy = (float) this.getHeight() / 2f + ty;
				canvas.translate(x, cy);
				canvas.scale(s, s);
				String ch = String.valueOf(this.digits.charAt(digitIndex));
				// This offset centres the glyph vertically on cy instead of sitting it on the
				// baseline.
				float baseline = -(this.digitPaint.ascent() + this.digitPaint.descent()) / 2f;
				canvas.drawText(ch, 0.0F, baseline, this.digitPaint);
				canvas.restore();
				x += k + spacing;
				++digitIndex;
			}
			// The super-grouping (groupGap) replaces the gap of an elementary digit, not added on top: net additional = groupGap − spacing.
			x += groupGap - spacing;
		}
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// Height is fixed at 58dp, and width is whatever the parent offers.
		int viewHeight = (int) (58.0F * this.density);
		this.setMeasuredDimension(viewWidth, viewHeight);
	}


}
