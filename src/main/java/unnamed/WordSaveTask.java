/*
 * Acts on the account activity's recovery words once canConfirmWords accepts the check box, words
 * and pattern; if the check fails, nothing happens. Mode 0 dismisses any open digital-copy dialog,
 * marks digital copies as allowed, clears FLAG_SECURE and refreshes the status. Any other mode
 * locks digital copying, then offers the words as plain text through Android's share chooser.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.draranex.app.DraraNexAccountActivity;

final public class WordSaveTask implements Task{
    public final int mode;
    public final DraraNexAccountActivity activity;
    public final CheckBox box;
    public final char[] words;
    public final RegexPattern action;

    public WordSaveTask(DraraNexAccountActivity activity, CheckBox box, char[] words, RegexPattern action, int mode){
        this.mode = mode; this.activity = activity; this.box = box; this.words = words; this.action = action;
    }

    @Override
    public final Object invoke(){
        switch(this.mode){
            case 0:{
                if(DraraNexAccountActivity.canConfirmWords(this.box, this.activity, this.words, this.action)){
                    Dialog dialog = this.activity.digitalCopyDialog;
                    // The dialog field can be null when no dialog is showing, so it is dismissed
                    // only if present.
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // The flag is set before the status refresh runs.
                    this.activity.digitalCopyAllowed = true;
                    // Lift FLAG_SECURE from the window.
                    this.activity.getWindow().clearFlags(8192);
                    this.activity.updateDigitalCopyStatus();
                }
                return Unit.INSTANCE;
            }
            default:{
                if(DraraNexAccountActivity.canConfirmWords(this.box, this.activity, this.words, this.action)){
                    // Digital copying is locked before the share sheet opens.
                    this.activity.lockDigitalCopy();
                    Intent i = new Intent("android.intent.action.SEND");
                    i.setType("text/plain");
                    i.putExtra("android.intent.extra.TEXT", new String(this.words));
                    try{
                        this.activity.startActivity(Intent.createChooser(i, "Scegli dove conservare le parole"));
                    } catch(Exception ignored){
                        this.activity.showError("Non riusciamo ad aprire la condivisione di Android. Le parole sono ancora qui: puoi riprovare.");
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
