/*
 * Dispatches a two-argument call by kind over five captured objects whose types depend on kind.
 * Kind 0 runs an OwnerProofCall on the relays activity's background executor and blocks until it
 * returns bytes. Kind 1 fills a LinearLayout with the panel for placing a photo, document or
 * thought on the table, including the audience choices. Any other kind schedules a CompletionTask
 * carrying the second argument as an error on the session's runner. Every throwable, checked or
 * not, leaves apply unchanged through sneakyThrow.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class TaskDispatcher2 implements BiFunction2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * The five slots are cast per kind in apply: for kind 0 an activity, endpoint, done task,
     * runtime lease and owner request; for kind 1 an activity, container, draft session, audience
     * and pending holders; otherwise a session, request, channel, result sink and future.
     */
    public TaskDispatcher2(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object apply(Object p1, Object p2) {
        try {
            int i = this.kind;
            Unit unit = Unit.INSTANCE;
            switch (i) {
                case 0: {
                    DraraNexRelaysActivity activity = (DraraNexRelaysActivity) first;
                    Challenge2 endpoint = (Challenge2) second;
                    Task onDone = (Task) third;
                    RelayAccountRuntimeLease request = (RelayAccountRuntimeLease) fourth;
                    RelayOwnerInstallationRequest owner = (RelayOwnerInstallationRequest) fifth;
                    // p1 is the payload bytes and p2 a callback task, and both are passed to the
                    // proof call along with the captured slots.
                    byte[] payload = (byte[]) p1;
                    Task callback = (Task) p2;
                    int counter = DraraNexRelaysActivity.counter;
                    // Blocks the calling thread until the OwnerProofCall finishes on the background
                    // executor. A failure inside the task arrives as an ExecutionException and an
                    // interrupt as an InterruptedException, and neither is unwrapped.
                    Object result = activity.backgroundExecutor()
                            .submit(new OwnerProofCall(activity.getApp(), endpoint, onDone, request, callback, owner, payload)).get();
                    // The cast assumes the proof call's result is a byte array; any other type
                    // raises ClassCastException, which the outer catch rethrows.
                    return (byte[]) result;
                }
                case 1: {
                    DraraNexTavoloActivity activity = (DraraNexTavoloActivity) first;
                    RegexPattern container = (RegexPattern) second;
                    Session3 draft = (Session3) third;
                    RegexPattern audience = (RegexPattern) fourth;
                    RegexPattern pending = (RegexPattern) fifth;
                    ViewGroup group = (LinearLayout) p1;
                    int counter = DraraNexTavoloActivity.counter;
                    // The panel order is title, explanatory text, the accent-coloured audience
                    // label, then the audience list and its hidden options, then the three add
                    // buttons.
                    group.addView(TableProtocol.createDisplayText(activity, "Metti sul tavolo", 24.0F));
                    group.addView(TableProtocol.createBodyTextSmall(activity,
                            "Resta sul tavolo finch\u00e9 resti seduto. Scegli chi pu\u00f2 vederne il contenuto.",
                            12.5F), TableProtocol.createMarginParams(activity, 4, 8, 0, 24));
                    group.addView(TableProtocol.createStyledText(activity, "Mostra a", 13.0F, 500, activity.getPalette().accent),
                            TableProtocol.createMarginParams(activity, 4, 0, 0, 28));
                    LinearLayout audienceList = new LinearLayout(activity);
                    audienceList.setOrientation(LinearLayout.VERTICAL);
                    audienceList.setTag("table-object-audience");
                    group.addView(audienceList, TableProtocol.createMarginParams(activity, 6, 8, 0, 24));
                    LinearLayout audienceOptions = new LinearLayout(activity);
                    audienceOptions.setOrientation(LinearLayout.VERTICAL);
                    // The options container starts GONE; it is passed to refreshAudience and to
                    // every option action built below, and nothing else here changes its
                    // visibility.
                    audienceOptions.setVisibility(View.GONE);
                    group.addView(audienceOptions);
                    // The all-at-table option is added first, so it sits above the individual
                    // participant buttons.
                    AudienceOption allOption = new AudienceOption(draft, activity, audience, audienceOptions, audienceList, 7);
                    audienceOptions.addView(activity.optionButton("Tutti al tavolo", "tutti aprono il contenuto", "people",
                            "table-object-audience-all", activity.getPalette().accent, allOption));
                    // Only other participants who are present can be picked individually
                    Iterable participants = activity.state.actions;
                    ArrayList<TavoloPerson> others = new ArrayList<>();
                    for (Object item : participants) {
                        TavoloPerson participant = (TavoloPerson) item;
                        if (!participant.local && participant.present) {
                            others.add(participant);
                        }
                    }
                    int size = others.size();
                    for (int index = 0; index < size; index++) {
                        TavoloPerson participant = others.get(index);
                        String displayName = participant.displayName;
                        // Each button tag appends the participant's personId, for example
                        // "table-object-audience:p7" for id p7, so distinct ids give distinct
                        // tags.
                        String tag = "table-object-audience:".concat(participant.personId);
                        ParticipantOption option = new ParticipantOption(participant, draft, activity, audience,
                                audienceOptions, audienceList, 3);
                        Button button = activity.optionButton(displayName, "solo questa persona apre il contenuto", "lock",
                                tag, activity.getPalette().accent, option);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Each participant button gets a 6 dp top margin and no bottom margin,
                        // converted to pixels for this activity.
                        params.topMargin = TableProtocol.dpToPx(activity, 6.0F);
                        params.bottomMargin = TableProtocol.dpToPx(activity, 0.0F);
                        audienceOptions.addView(button, params);
                    }
                    // Runs after every option has been added to audienceOptions, so it receives
                    // the complete set.
                    DraraNexTavoloActivity.refreshAudience(audienceList, activity, audience, audienceOptions);
                    // The panel is stored in the container holder before the add buttons are
                    // appended, so the holder already refers to this group while they are added.
                    container.pattern = group;
                    // The trailing 0, 1 and 2 select photo, document and thought for the same
                    // draft, audience and pending holders.
                    AddItemAction addPhoto = new AddItemAction(activity, draft, audience, pending, 0);
                    group.addView(activity.optionButton("Una foto", "dalla galleria del telefono", "photo", "table-add-photo",
                            activity.getPalette().accent, addPhoto), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
                    AddItemAction addDocument = new AddItemAction(activity, draft, audience, pending, 1);
                    group.addView(activity.optionButton("Un documento", "un PDF dai file del telefono", "doc",
                            "table-add-document", activity.getPalette().accent, addDocument), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
                    AddItemAction addThought = new AddItemAction(activity, draft, audience, pending, 2);
                    group.addView(activity.optionButton("Un pensiero", "due righe scritte da te", "pen", "table-new-thought",
                            activity.getPalette().accent, addThought), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
                    return unit;
                }
                default: {
                    ControlSession session = (ControlSession) first;
                    ControlRequest request = (ControlRequest) second;
                    ControlChannel channel = (ControlChannel) third;
                    ResultSink sink = (ResultSink) fourth;
                    CompletableFuture future = (CompletableFuture) fifth;
                    // Only p2 is used, as the error handed to the completion; p1 is ignored.
                    Throwable error = (Throwable) p2;
                    try {
                        TaskRunner runner = session.runner;
                        // The completion task is queued on the session's runner, cast to
                        // SerialRunner, rather than run on the calling thread.
                        CompletionTask task = new CompletionTask(session, request, channel, sink, error, future, 2);
                        ((SerialRunner) runner).execute(task);
                    } catch (Throwable ignored) {
                        // Failures while scheduling the completion are ignored
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable from the three branches, including a ClassCastException from a wrong
            // slot type, propagates as the same object.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from Future.get) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
