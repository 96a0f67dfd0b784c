package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Gets, on the main thread, the notes ("foglietti") of a thing after one was attached, or null
 * when attaching failed. The list replaces the cached one and is drawn at once and the field is
 * emptied; a failure shakes the field and keeps its text.
 */
public final class CommentSentCallback implements Transform {
    public final int textColor;
    public final RegexPattern shown;
    public final SecureBuffer buffer;
    public final View spacer;
    public final EditText field;
    public final LinearLayout list;
    public final LinearLayout content;
    public final DraraNexTavoloActivity activity;

    public CommentSentCallback(int textColor, RegexPattern shown, SecureBuffer buffer, View spacer, EditText field,
            LinearLayout list, LinearLayout content, DraraNexTavoloActivity activity) {
        this.textColor = textColor;
        this.shown = shown;
        this.buffer = buffer;
        this.spacer = spacer;
        this.field = field;
        this.list = list;
        this.content = content;
        this.activity = activity;
    }

    @Override
    public final Object transform(Object value) {
        List comments = (List) value;
        if (comments == null) {
            ViewAnimations.shakeHorizontally(this.field);
            return Unit.INSTANCE;
        }
        TableController controller = this.activity.getController();
        String id = this.buffer.config.id;
        Map current = controller.listsById;
        // listsById is replaced, never changed in place.
        if (current.isEmpty()) {
            controller.listsById = Collections.singletonMap(id, comments);
        } else {
            LinkedHashMap updated = new LinkedHashMap(current);
            updated.put(id, comments);
            controller.listsById = updated;
        }
        this.field.setText("");
        if (this.activity.active && this.buffer.isUsable()) {
            DraraNexTavoloActivity.showEntries(this.activity, this.buffer, this.shown, this.list, this.textColor,
                    this.content, this.spacer, comments);
        }
        return Unit.INSTANCE;
    }
}
