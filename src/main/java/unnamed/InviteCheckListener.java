/*
 * Handles toggling of a contact's guest checkbox by keeping a shared set of account ids in step
 * with the UI. When invite mode is on and the activity is neither collapsed nor showing built
 * cards, checking adds the id and unchecking removes it, with a cap of nine guests. It then shows
 * or hides the selected-guests field, gives haptic feedback and asks the activity to redraw its
 * seats. In any other state the box is reset to match the set, so the set stays the source of
 * truth.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.LinkedHashSet;
import java.util.Set;

import org.draranex.app.DraraNexTavoloActivity;

public final class InviteCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean inviteMode;
    public final DraraNexTavoloActivity activity;
    public final Set<String> guest;
    public final SocialKnownContact seatLabel;
    public final EditText selectedGuests;

    public InviteCheckListener(boolean z, DraraNexTavoloActivity draraNexTavoloActivity, LinkedHashSet linkedHashSet, SocialKnownContact socialKnownContact, EditText editText) {
        this.inviteMode = z;
        this.activity = draraNexTavoloActivity;
        this.guest = linkedHashSet;
        this.seatLabel = socialKnownContact;
        this.selectedGuests = editText;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        String str = this.seatLabel.accountId;
        int i = DraraNexTavoloActivity.DEFAULT_ZERO;
        if (this.inviteMode) {
            DraraNexTavoloActivity draraNexTavoloActivity = this.activity;
            if (!draraNexTavoloActivity.state.collapsed && !draraNexTavoloActivity.cardsBuilt) {
                // The cap applies only when checking, so unchecking always goes through; with nine
                // ids already stored, a tenth check is refused.
                if (!z || this.guest.size() < 9) {
                    if (z) {
                        this.guest.add(str);
                    } else {
                        this.guest.remove(str);
                    }
                    // 0 and 8 are View.VISIBLE and View.GONE, so the field shows only after a
                    // check.
                    this.selectedGuests.setVisibility(z ? 0 : 8);
                    compoundButton.performHapticFeedback(6);
                    draraNexTavoloActivity.updateSeats();
                    return;
                }
                // The box is unchecked again and the set is left unchanged.
                compoundButton.setChecked(false);
                draraNexTavoloActivity.showToast("Puoi invitare fino a 9 persone, oltre a te.");
                return;
            }
        }
        // Not editable: restore the current selection state
        compoundButton.setChecked(this.guest.contains(str));
    }
}
