/*
 * Holds seven captured objects and a caseIndex, and apply runs the branch that caseIndex selects.
 * Cases 0 and 1 take a View and reload the PDF page just before or just after frame.pageIndex
 * through DraraNexActivity.loadPdfPage. Any other caseIndex takes a PreparedNote and decrypts it.
 * Then, under the host's lock, it checks pairing and a condition before storing the plaintext as
 * PREPARED blob state and in resource.entries, and it wipes the temporary byte arrays afterwards.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class ActivityCallback2 implements Transform {
    public final int caseIndex;
    public final Object container;
    public final Object model;
    public final Object activity;
    public final Object target;
    public final Object state;
    public final Object dialogs;
    public final Object options;

    /**
     * Parameter order differs from field order: p2 goes to activity, p3 to model, p4 to dialogs,
     * p5 to options, p6 to target and p7 to container. Each branch of apply casts the same fields
     * to different types, so the objects must match the chosen caseIndex.
     */
    public ActivityCallback2(Object state, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = state;
        this.activity = p2;
        this.model = p3;
        this.dialogs = p4;
        this.options = p5;
        this.target = p6;
        this.container = p7;
    }

    @Override
    public final Object apply(Object v) {
        int caseKey = caseIndex;
        switch (caseKey) {
            case 0: {
                ImageFrame frame = (ImageFrame)state;
                DraraNexActivity activity = (DraraNexActivity)this.activity;
                ImageSource2 model = (ImageSource2)this.model;
                PageImageView dialogs = (PageImageView)this.dialogs;
                RegexPattern slot = (RegexPattern)this.options;
                TextView target = (TextView)this.target;
                LinearLayout container = (LinearLayout)this.container;
                View v1 = (View)v;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // getClass forces a NullPointerException on a null argument before any page is
                // loaded.
                v1.getClass();
                // Example: with frame.pageIndex 5 this asks for page 4, while case 1 below asks
                // for page 6.
                DraraNexActivity.loadPdfPage(activity, model, dialogs, slot, target, container, frame.pageIndex-1);
                return UnitType.a;
            }

            case 1: {
                ImageFrame frame = (ImageFrame)this.state;
                DraraNexActivity activity = (DraraNexActivity)this.activity;
                ImageSource2 model = (ImageSource2)this.model;
                PageImageView dialogs = (PageImageView)this.dialogs;
                RegexPattern slot = (RegexPattern)this.options;
                TextView target = (TextView)this.target;
                LinearLayout container = (LinearLayout)this.container;
                View v1 = (View)v;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                v1.getClass();
                DraraNexActivity.loadPdfPage(activity, model, dialogs, slot, target, container, frame.pageIndex+1);
                return UnitType.a;
            }
        }

        ConditionHost _this = (ConditionHost)state;
        PairHolder pair = (PairHolder)this.activity;
        Controller controller = (Controller)this.model;
        DispatchTask3 condition = (DispatchTask3)this.dialogs;
        EncryptedBlob assigned = (EncryptedBlob)this.options;
        String blobName = (String)this.target;
        ResourceSpec resource = (ResourceSpec)this.container;
        PreparedNote prepared = (PreparedNote)v;
        prepared.getClass();
        byte[] copyBytes = prepared.copyBytes();

        // The outer finally zeroes copyBytes even when decrypt throws, and the inner finally
        // zeroes the plaintext even when verification or storage fails.
        try {
            byte[] decrypted = ByteArrays.decrypt(prepared.keyHolder.copyKey(), copyBytes);

            try {
                synchronized (_this.lock) {
                    _this.verifyPairing(pair, controller);
                    // A false condition aborts with IllegalStateException before anything is
                    // stored, because both writes follow this check inside the same lock.
                    if (!(Boolean) condition.run()) {
                        throw new IllegalStateException("Check failed.");
                    }

                    _this.storeBlobState("PREPARED", controller, _this.currentGeneration(), assigned.kind, blobName, decrypted, condition);
                    // A copy is stored because decrypted is zeroed in the finally below; putting
                    // decrypted itself would leave an all-zero array in entries.
                    resource.entries.put(assigned.kind, Arrays.copyOf(decrypted, decrypted.length));
                }
            } finally {
                Arrays.fill(decrypted, 0, decrypted.length, (byte)0);
            }
        } finally {
            Arrays.fill(copyBytes, 0, copyBytes.length, (byte)0);
        }

        return UnitType.a;
    }
}
