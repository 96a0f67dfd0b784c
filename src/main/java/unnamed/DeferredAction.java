/*
 * A single Transform whose behavior is chosen by mode, built around one captured target and one
 * long token. Mode 0 turns a dispatcher's names into recovery file entries. Mode 1 delivers a gift
 * list to the activity. Mode 2 is a keep-or-drop predicate over attempt revisions. Any other mode
 * opens a vault's default store. Mode 1 and the default mode compare the token with a current
 * generation, so results from an outdated request are ignored.
 */
package unnamed;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.draranex.app.DraraNexTavoloActivity;

public final class DeferredAction implements Transform {
    public final int mode;
    public final long token;
    public final Object target;

    /**
     * Builds the mode-2 predicate for one attempt number.
     */
    public DeferredAction(long token, NotificationListener listener) {
        this.mode = 2;
        this.token = token;
        this.target = listener;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                String owner = (String) this.target;
                long id = this.token;
                Dispatcher dispatcher = (Dispatcher) obj;
                dispatcher.getClass();
                ArrayList names = dispatcher.names();
                ArrayList entries = new ArrayList(CollectionUtil.sizeOrDefault(names));
                for (Object name : names) {
                    // Each name is opened with openCopy to read its kind, so building the list
                    // opens every listed entry.
                    entries.add(new RecoveryFileEntry(owner, id, (String) name, dispatcher.openCopy((String) name).kind));
                }
                return entries;
            case 1:
                DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) this.target;
                long requestGeneration = this.token;
                List list = (List) obj;
                list.getClass();
                // All five checks must hold, or the list is dropped silently: the activity is
                // active, it is not finishing, the token equals the current generation,
                // giftsLoaded is still set, and the gifts screen is shown.
                if (draraNexTavoloActivity.active && !draraNexTavoloActivity.isFinishing() && requestGeneration == draraNexTavoloActivity.generation && draraNexTavoloActivity.giftsLoaded && Objects2.areEqual(draraNexTavoloActivity.screen, "gifts")) {
                    draraNexTavoloActivity.giftsRequestPending = false;
                    draraNexTavoloActivity.tableItems = list;
                    draraNexTavoloActivity.giftsReady = true;
                    // Clearing giftsLoaded makes a second delivery for the same generation fail
                    // the check above.
                    draraNexTavoloActivity.giftsLoaded = false;
                    draraNexTavoloActivity.animateNext = true;
                    draraNexTavoloActivity.renderScreen(null);
                    LinearLayout linearLayout = draraNexTavoloActivity.headerLayout;
                    if (linearLayout == null) {
                        // A missing header layout is reported by throwUninitialized. If that call
                        // returns, throw null raises a NullPointerException.
                        Objects2.throwUninitialized("root");
                        throw null;
                    }
                    draraNexTavoloActivity.refreshLayout(linearLayout, true);
                }
                return UnitType.a;
            case 2:
                long attempt = this.token;
                NotificationListener notificationListener = (NotificationListener) this.target;
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                // Drops only entries of this attempt whose revision is newer than the cached one.
                boolean keep = true;
                if (((AttemptRevision) entry.getValue()).attempt == attempt) {
                    long revision = ((AttemptRevision) entry.getValue()).revision;
                    Long cached = (Long) notificationListener.cache.get(entry.getKey());
                    // Example: for attempt 3, revision 5 against a cached 4 gives false, so the
                    // entry is dropped. Against a cached 5 it gives true. A key missing from the
                    // cache counts as 0, so any positive revision is dropped.
                    if (revision > (cached != null ? cached.longValue() : 0L)) {
                        keep = false;
                    }
                }
                return Boolean.valueOf(keep);
            default:
                RefreshScheduler refreshScheduler = (RefreshScheduler) this.target;
                long expectedGeneration = this.token;
                SecureVault secureVault = (SecureVault) obj;
                secureVault.getClass();
                // The supplier is consulted only after the requested flag and the generation check
                // pass. If any check fails, the result is null.
                return refreshScheduler.requested && refreshScheduler.generation == expectedGeneration && ((Boolean) refreshScheduler.stateSupplier.get()).booleanValue() ? secureVault.openDefaultStore(null) : null;
        }
    }

    /**
     * General constructor. Its argument order (target, token, mode) differs from the mode-2
     * constructor.
     */
    public DeferredAction(Object target, long token, int mode) {
        this.mode = mode;
        this.target = target;
        this.token = token;
    }
}
