package unnamed;

import android.content.Intent;

import java.util.Arrays;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexMeetingActivity;

/**
 * What the account screen does with the result of one of its operations (kinds 0-4, 9-11, 13, 14),
 * or when one of its plain buttons is tapped (kinds 5-8, the argument is the view); kind 12 builds
 * the field of one of the 12 words.
 */
public final class AccountDialogTask implements Transform {
    public final DraraNexAccountActivity activity;
    public final int kind;

    public AccountDialogTask(DraraNexAccountActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        DraraNexAccountActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // The recovery file material is ready: the export screen now offers destinations.
                ValuePair prepared = (ValuePair) value;
                activity.kitAccount = (AccountSnapshot) prepared.first;
                activity.kitMaterial = (byte[]) prepared.second;
                activity.screen = "export";
                activity.render();
                return Unit.INSTANCE;
            }
            case 1:
                takeRecovered(value, true);
                return Unit.INSTANCE;
            case 2:
                // New meetings are prepared: the account is read again in its new state.
                activity.justRecovered = false;
                activity.screen = "account";
                activity.loadAccount();
                return Unit.INSTANCE;
            case 3:
            case 4:
            case 10:
                // The recovery file is saved and verified: the material is no longer needed.
                if (value instanceof AccountSnapshot) {
                    activity.account = (AccountSnapshot) value;
                }
                activity.clearSecrets();
                activity.screen = "account";
                activity.render();
                return Unit.INSTANCE;
            case 5:
                activity.screen = "import";
                activity.render();
                return Unit.INSTANCE;
            case 7:
                activity.startActivity(new Intent(activity, DraraNexMeetingActivity.class));
                activity.finish();
                return Unit.INSTANCE;
            case 6:
            case 8:
                activity.finish();
                return Unit.INSTANCE;
            case 9:
                activity.account = (AccountSnapshot) value;
                activity.render();
                return Unit.INSTANCE;
            case 11:
                takeRecovered(value, false);
                return Unit.INSTANCE;
            case 12: {
                int index = ((Number) value).intValue();
                return activity.textField(24, String.valueOf(index + 1), true);
            }
            case 13: {
                // The account is made: its 12 words are shown once, then the recovery file follows.
                SecureSession4 created = (SecureSession4) value;
                try {
                    char[] previous = activity.phrase;
                    if (previous != null) {
                        Arrays.fill(previous, '\0');
                    }
                    activity.account = created.session;
                    activity.kitAccount = created.session;
                    activity.phrase = Arrays.copyOf(created.password, created.password.length);
                    activity.kitMaterial = Arrays.copyOf(created.keyMaterial, created.keyMaterial.length);
                } finally {
                    created.close();
                }
                activity.screen = "words";
                activity.render();
                return Unit.INSTANCE;
            }
            default: {
                // The chosen recovery file was read: the import screen can now find the account.
                byte[] previous = activity.recoveryFile;
                if (previous != null) {
                    Arrays.fill(previous, (byte) 0);
                }
                activity.recoveryFile = (byte[]) value;
                activity.screen = "import";
                activity.render();
                return Unit.INSTANCE;
            }
        }
    }

    /** The account was found again; every secret used to find it is wiped. */
    private void takeRecovered(Object value, boolean fromFile) {
        DraraNexAccountActivity activity = this.activity;
        if (value instanceof SecureSession4) {
            SecureSession4 recovered = (SecureSession4) value;
            try {
                activity.account = recovered.session;
            } finally {
                recovered.close();
            }
        } else if (value instanceof AccountSnapshot) {
            activity.account = (AccountSnapshot) value;
        }
        activity.clearSecrets();
        activity.justRecovered = true;
        activity.restoredFromFile = fromFile;
        activity.screen = "account";
        activity.render();
    }
}
