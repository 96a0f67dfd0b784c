/*
 * Keeps an avatar view's initial in step with an editable text. After each edit it takes the first
 * code point of the trimmed text, upper-cased, or a middle dot when the text is null, empty or
 * blank. The view is updated only when that initial changes, and it then gets a short scale pop.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

public final class InitialLetterWatcher implements TextWatcher {

    public final InitialAvatarView initialView;

    public InitialLetterWatcher(InitialAvatarView initialView) {
        this.initialView = initialView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A middle-dot placeholder is kept unless a non-blank character is found below.
        String initial = "\u00B7";
        if (s != null) {
            String text = s.toString();
            if (text != null) {
                String trimmed = StringUtils.trim(text).toString();
                if (trimmed != null) {
                    String candidate = trimmed.length() > 0 ? trimmed : null;
                    if (candidate != null) {
                        // Using codePointAt with toChars keeps a surrogate pair whole, so a
                        // supplementary character is not split. Locale.ROOT keeps the upper-casing
                        // independent of the device language.
                        String firstCharStr = new String(Character.toChars(candidate.codePointAt(0)));
                        initial = firstCharStr.toUpperCase(Locale.ROOT);
                    }
                }
            }
        }

        if (!initial.equals(initialView.getInitial())) {
            initialView.setInitial(initial);
            // The view starts at 90% scale and overshoots back to full size over 420 ms. With
            // system animations off, the initial changes without the pop.
            if (ValueAnimator.areAnimatorsEnabled()) {
                initialView.setScaleX(0.9f);
                initialView.setScaleY(0.9f);
                initialView.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(420L)
                        .setInterpolator(ViewAnimations.OVERSHOOT_INTERPOLATOR)
                        .start();
            }
        }
    }
}
