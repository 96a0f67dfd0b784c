package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Shows the first letter of the name being typed on the avatar, upper-cased; a blank name shows
 * nothing. The first code point is taken, so a character outside the BMP stays whole.
 */
public final class InitialWatcher implements TextWatcher {
    public final InitialAvatarView avatar;

    public InitialWatcher(InitialAvatarView avatar) {
        this.avatar = avatar;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        String trimmed = text.toString().trim();
        String initial = trimmed.isEmpty() ? ""
                : new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase(Locale.ROOT);
        avatar.setInitial(initial);
    }
}
