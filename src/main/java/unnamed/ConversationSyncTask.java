/*
 * A Transform with two behaviours picked by the constructor used. Mode 0 rebuilds a TavoloPage
 * from captured lists, table state and runtime status, mapping each present person to the subjects
 * they show. Mode 1 opens a relay chooser dialog over the hosting activity when none is showing.
 * The nine fields are untyped slots whose meaning depends on mode. Each constructor stores its
 * arguments in the slots its case casts back, so a changed slot in a constructor must be matched
 * in invoke.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ConversationSyncTask implements Transform {
    /**
     * The eight-argument constructor sets 1 and the nine-argument one sets 0; invoke sends every
     * value other than 0 to the dialog branch.
     */
    public final int mode;
    public final Object owner;
    public final Serializable holder;
    public final Object container;
    public final Object entries;
    public final Object key;
    public final Object people;
    public final Object shared;
    public final Object extra;

    public ConversationSyncTask(Activity activity, RegexPattern dialogRef, LinearLayout layout, RelayCatalog repository, String label, RelayOption options, Transform callback, Thunk onDismiss) {
        this.mode = 1;
        this.owner = activity;
        this.holder = dialogRef;
        this.container = layout;
        this.entries = repository;
        this.key = label;
        this.people = options;
        this.shared = callback;
        this.extra = onDismiss;
    }

    @Override
    public final Object invoke(Object object) {
        int mode = this.mode;
        Object extra = this.extra;
        Object shared = this.shared;
        Object people = this.people;
        Object key = this.key;
        Object entries = this.entries;
        Object container = this.container;
        Serializable holder = this.holder;
        Object owner = this.owner;
        switch (mode) {
            case 0: {
                ArrayList list = (ArrayList) owner;
                ArrayList list1 = (ArrayList) holder;
                LinkedHashMap map = (LinkedHashMap) entries;
                TableState tableState = (TableState) key;
                List persons = (List) people;
                List sharedSubjects = (List) shared;
                ArrayList list4 = (ArrayList) container;
                SocialRuntimeStatus status = (SocialRuntimeStatus) extra;
                TavoloPage tavoloPage = (TavoloPage) object;
                // A null tableState leaves both the session ref and the authority key null in the
                // rebuilt page.
                String sessionRef = tableState != null ? tableState.table.session.ref : null;
                Object authorityPubkey = tableState != null ? tableState.table.authorityPubkey : null;
                ArrayList present = new ArrayList<>();
                Iterator iterator = persons.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (((TavoloPerson) next).present) {
                        present.add(next);
                    }
                }
                // The map's initial capacity comes from Capacity.mapCapacity on the present count,
                // raised to at least 16.
                int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(present));
                if (capacity < 16) {
                    capacity = 16;
                }
                // LinkedHashMap keeps present persons in the order of the persons list. If two
                // share a personId, the later subjects replace the earlier ones and the key keeps
                // its first position.
                Map subjectsByPerson = new LinkedHashMap<>(capacity);
                for (Object item : present) {
                    TavoloPerson person = (TavoloPerson) item;
                    String personId = person.personId;
                    List emptyList = Empties.LIST;
                    List personSubjects;
                    // The local person gets the shared subjects unfiltered, or an empty list when
                    // they are null. Remote persons get their entries from tavoloPage.extras,
                    // keeping only entries whose key value and kind TableFilters.isHidden does not
                    // hide.
                    if (person.local) {
                        personSubjects = sharedSubjects == null ? emptyList : sharedSubjects;
                    } else {
                        List stored = (List) tavoloPage.extras.get(personId);
                        List source = stored != null ? stored : emptyList;
                        ArrayList visible = new ArrayList<>();
                        for (Object entry : source) {
                            SubjectRef ref = ((SubjectEntry) entry).key;
                            String value = ref.value;
                            String kind = ref.kind;
                            // This throws NullPointerException only when a remote present person
                            // has at least one stored entry; otherwise a null tableState gets
                            // through.
                            Objects.requireNonNull(tableState);
                            if (!TableFilters.isHidden(tableState, value, kind)) {
                                visible.add(entry);
                            }
                        }
                        personSubjects = visible;
                    }
                    subjectsByPerson.put(personId, personSubjects);
                }
                // The page receives the full persons list, while subjectsByPerson holds only
                // present persons.
                return TavoloPage.copy(tavoloPage, null, list, list1, map, sessionRef, (String) authorityPubkey, persons, subjectsByPerson, list4, false, null, null, status, null, null, 113667);
            }
            default: {
                Context context = (Activity) owner;
                RegexPattern dialogRef = (RegexPattern) holder;
                LinearLayout layout = (LinearLayout) container;
                RelayCatalog repository = (RelayCatalog) entries;
                String label = (String) key;
                RelayOption options = (RelayOption) people;
                Transform callback = (Transform) shared;
                Thunk onDismiss = (Thunk) extra;
                Activity activity = null;
                // Unwrap the context until the hosting activity is found.
                while (true) {
                    // The loop stops at a non-wrapper context, at the first Activity, or when
                    // getBaseContext returns the same context. The last check keeps a
                    // self-wrapping context from looping forever.
                    if (!(context instanceof ContextWrapper)) {
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                        }
                        break;
                    }
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                    if (baseContext == context) {
                        break;
                    }
                    context = baseContext;
                }
                // Without a hosting Activity nothing is shown and the unit value is still
                // returned.
                if (activity != null) {
                    Dialog current = (AlertDialog) dialogRef.pattern;
                    // Opens only when the stored dialog is absent or hidden, the layout is in a
                    // window, and the activity is neither finishing nor destroyed. This keeps
                    // repeated calls from stacking dialogs or showing over a dead window.
                    if ((current == null || !current.isShowing()) && layout.isAttachedToWindow()
                            && !activity.isFinishing() && !activity.isDestroyed()) {
                        // shownRef and handled are new for each dialog and shared by the chooser
                        // view and the attach, cancel and dismiss handlers.
                        RegexPattern shownRef = new RegexPattern();
                        BooleanHolder handled = new BooleanHolder();
                        AttachStateHandler attachStateHandler = new AttachStateHandler(shownRef, dialogRef, 1);
                        Dialog dialog = UiHelpers.runWith(activity, new RelayChooserView(activity, repository, label, options, callback, handled, layout, shownRef, onDismiss));
                        layout.addOnAttachStateChangeListener(attachStateHandler);
                        dialog.setOnCancelListener(new DialogCancelHandler(2, shownRef));
                        // The dismiss handler gets the layout and the same attach handler
                        // registered just above, plus dialogRef and shownRef.
                        dialog.setOnDismissListener(new DialogDismissHandler(layout, attachStateHandler, dialogRef, shownRef, activity));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                // post queues RefreshTask on the decor view's message queue, so it
                                // runs after this call returns.
                                decorView.post(new RefreshTask(activity, dialog, 25));
                            }
                        }
                        // Stored last, so the next invocation's isShowing check sees this dialog.
                        dialogRef.pattern = dialog;
                    }
                }
                return UnitType.a;
            }
        }
    }

    public ConversationSyncTask(ArrayList list, ArrayList list1, LinkedHashMap map, TableState tableState, List persons, ArrayList sharedSubjects, ArrayList list4, SocialRuntimeStatus status, TableFilters tableFilters) {
        this.mode = 0;
        this.owner = list;
        this.holder = list1;
        this.entries = map;
        this.key = tableState;
        this.people = persons;
        this.shared = sharedSubjects;
        this.container = list4;
        this.extra = status;
    }
}
