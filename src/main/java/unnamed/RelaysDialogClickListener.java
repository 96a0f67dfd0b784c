/*
 * Handles a click in the relays dialog, with the action fixed at construction by which rather than
 * taken from the clicked index. Choices 0 and 1 start a share through the activity using handler
 * codes 10 and 11. Any other value closes the activity's current share session, if there is one,
 * and clears the field.
 */
package unnamed;

import android.content.DialogInterface;

import org.draranex.app.DraraNexRelaysActivity;

public final class RelaysDialogClickListener implements DialogInterface.OnClickListener {
  public final int which;
  public final DraraNexRelaysActivity activity;

  public RelaysDialogClickListener(DraraNexRelaysActivity activity, int which) {
    this.which = which;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int index) {
    // The dialog's index argument is ignored; two listeners on one dialog act differently only
    // through which.
    int choice = this.which;
    DraraNexRelaysActivity activity = this.activity;
    switch (choice) {
      case 0:
        {
          int flags = DraraNexRelaysActivity.defaultFlags;
          activity.shareLink(new RelayActionHandler(activity, 10));
          break;
        }
      case 1:
        {
          int flags = DraraNexRelaysActivity.defaultFlags;
          activity.shareLink(new RelayActionHandler(activity, 11));
          break;
        }
      default:
        {
          RelayOwnerHandoff handoff = activity.shareSession;
          if (handoff != null) {
            handoff.close();
          }
          // The field is set to null even when it was already null, so afterwards the activity
          // holds no share session either way.
          activity.shareSession = null;
          break;
        }
    }
  }
}
