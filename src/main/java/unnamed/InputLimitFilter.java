/*
 * An Android InputFilter with two modes. Mode 0 caps the field at 200 code points. Any other mode
 * rebuilds the inserted text through CodePointAppender when CodePointMatcher(2) matches one of its
 * code points. Returning null accepts the edit unchanged.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public final class InputLimitFilter implements InputFilter {
	public InputLimitFilter(final int mode) {
		this.mode = mode;
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned destination, final int dstart, final int dend) {
		switch(mode) {
			case 0:
				// Room left is 200 minus the code points kept outside the replaced range. For
				// example, 190 existing with 5 replaced leaves 15, so a 20-point paste is cut to
				// its first 15.
				int targetLength = 200 - (Character.codePointCount(destination, 0, destination.length()) - Character.codePointCount(destination, dstart, dend));
				if(targetLength <= 0) {
					return "";
				}
				int sourceLength = Character.codePointCount(source, start, end);
				if(sourceLength > targetLength) {
					return source.subSequence(start, Character.offsetByCodePoints(source, start, targetLength));
				}
				break;
			default:
				String text = source.subSequence(start, end).toString();
				if(!text.codePoints().noneMatch(new CodePointMatcher(2))) {
					StringBuilder builder = new StringBuilder(text.length());
					text.codePoints().forEach(new CodePointAppender(builder, 0));
					return builder;
				}
		}

		return null;
	}

	public final int mode;
}
