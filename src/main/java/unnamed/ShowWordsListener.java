package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * "Mostra le parole": while the box is ticked the word fields show their text; unticked, they are
 * masked again. The cursor stays at the end of each field.
 */
public final class ShowWordsListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox box;
    public final RecoveryWordsView view;

    public ShowWordsListener(CheckBox box, RecoveryWordsView view) {
        this.box = box;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        for (Object item : view.wordFields) {
            EditText field = (EditText) item;
            field.setTransformationMethod(checked ? null : PasswordTransformationMethod.getInstance());
            field.setSelection(field.getText().length());
        }
    }
}
