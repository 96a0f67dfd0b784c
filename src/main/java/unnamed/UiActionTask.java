/*
 * One function object whose kind selects among five behaviors over four untyped operands and a
 * boolean flag. The first constructor fixes kind 3; the other two take an explicit kind and differ
 * only in where the flag sits in the parameter list. The behaviors are: an eligibility check
 * around a task; a load submitted to the application and awaited; a meeting confirmation animation
 * followed by a controller connect; closing an app session; and saving or renewing a contact.
 * Throwables from any branch propagate unwrapped.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Application;
import android.view.ViewPropertyAnimator;

import java.util.List;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;

public final class UiActionTask implements KotlinFunction0 {
    public final int kind;
    public final boolean flag;
    public final Object first;
    public final Object fourth;
    public final Object second;
    public final Object third;

    public UiActionTask(boolean flag, ContactRenewalBinding first, SyncSession2 second, MeetingIntroduction third, ValueTriple fourth) {
        this.kind = 3;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public UiActionTask(Object first, boolean flag, Object second, Object third, Object fourth, int i) {
        this.kind = i;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public UiActionTask(Object first, Object second, Object third, boolean flag, Object fourth, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
        this.fourth = fourth;
    }

    @Override
    public final Object a() {
        try {
            int i = this.kind;
            if (i == 0) {
                KotlinFunction0 task = (KotlinFunction0) this.first;
                Channel3 channel3 = (Channel3) this.second;
                List list = (List) this.third;
                boolean z = this.flag;
                Long l = (Long) this.fourth;
                // Kind 0 checks eligibility before and after running the task, so a change during
                // the task still yields false. If the first check fails, the task is skipped.
                return Boolean.valueOf(StreamEligibility.isEligible(channel3, list, z, l) && ((Boolean) task.a()).booleanValue() && StreamEligibility.isEligible(channel3, list, z, l));
            } else if (i == 1) {
                DraraNexAccountActivity draraNexAccountActivity = (DraraNexAccountActivity) this.first;
                boolean z2 = this.flag;
                Transform transform = (Transform) this.second;
                RegexPattern regexPattern = (RegexPattern) this.third;
                Transform transform2 = (Transform) this.fourth;
                int i2 = DraraNexAccountActivity.INITIAL_FLAGS;
                // The cast relies on the activity's application being the app's own Application
                // subclass; getClass() makes a null application fail first.
                Application application = draraNexAccountActivity.getApplication();
                application.getClass();
                DraraNexApplication draraNexApplication = (DraraNexApplication) application;
                Object result;
                // The flag only decides whether the blocking get() happens inside the stats
                // store's guard; the submitted GuardedLoad is built the same way on both paths.
                if (z2) {
                    RecoveryDocumentManager statsStore = draraNexApplication.getStatsStore();
                    statsStore.getClass();
                    // Holds the store's lock while waiting for the task.
                    synchronized (statsStore.guard) {
                        result = draraNexApplication.submitTask(new GuardedLoad(transform, regexPattern, transform2, 5)).get();
                    }
                } else {
                    result = draraNexApplication.submitTask(new GuardedLoad(transform, regexPattern, transform2, 5)).get();
                }
                return result;
            } else if (i == 2) {
                String str = (String) this.first;
                String str2 = (String) this.second;
                DraraNexMeetingActivity draraNexMeetingActivity = (DraraNexMeetingActivity) this.third;
                boolean z3 = this.flag;
                CerchiaLedger cerchiaLedger = (CerchiaLedger) this.fourth;
                int i3 = DraraNexMeetingActivity.ZERO;
                // Kind 2 acts only if both strings are non-null and the current session still has
                // that meeting id, that topic and the same archived flag, so a callback for
                // another meeting does nothing.
                if (str != null && str2 != null) {
                    SyncSession2 meeting = draraNexMeetingActivity.session().currentSession;
                    if (Objects2.areEqual(meeting != null ? meeting.meetingId : null, str)) {
                        SyncSession2 meeting2 = draraNexMeetingActivity.session().currentSession;
                        if (Objects2.areEqual(meeting2 != null ? meeting2.topic : null, str2)) {
                            SyncSession2 meeting3 = draraNexMeetingActivity.session().currentSession;
                            if (meeting3 != null && meeting3.archived == z3) {
                                WoodView woodView = (WoodView) cerchiaLedger.registry;
                                // The animations run only when ValueAnimator reports animators
                                // enabled; the connect below happens either way.
                                if (ValueAnimator.areAnimatorsEnabled()) {
                                    float density = ((DraraNexMeetingActivity) cerchiaLedger.pending).getResources().getDisplayMetrics().density;
                                    // Offsets scale with screen density times the notifier's
                                    // scale. For example, density 2.0 and scale 1.5 give 3.0, so
                                    // the two avatars slide 102 pixels in opposite directions.
                                    float dimension = ((Notifier) cerchiaLedger.store).getScale() * density;
                                    CodeComparisonView codeComparisonView = (CodeComparisonView) cerchiaLedger.monitor;
                                    ViewPropertyAnimator animate, alpha, scaleX, scaleY, duration;
                                    // The fade and shrink of the comparison view is skipped if the
                                    // view or any step of the animator chain is null.
                                    if (!(codeComparisonView == null || (animate = codeComparisonView.animate()) == null || (alpha = animate.alpha(0.0f)) == null || (scaleX = alpha.scaleX(0.9f)) == null || (scaleY = scaleX.scaleY(0.9f)) == null || (duration = scaleY.setDuration(420L)) == null)) {
                                        duration.start();
                                    }
                                    ((InitialAvatarView) cerchiaLedger.state).animate().translationX(34.0f * dimension).setStartDelay(250L).setDuration(900L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
                                    ((InitialAvatarView) cerchiaLedger.peers).animate().translationX(dimension * (-34.0f)).setStartDelay(250L).setDuration(900L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
                                    // The wood view starts at 30% horizontal scale and grows back
                                    // while fading in after 520 ms, later than the avatars, which
                                    // start at 250 ms.
                                    woodView.setScaleX(0.3f);
                                    woodView.animate().alpha(1.0f).scaleX(1.0f).setStartDelay(520L).setDuration(900L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
                                }
                                PersonaConnection controller = draraNexMeetingActivity.getController();
                                controller.getClass();
                                // The controller connect receives a MultiOperationTask carrying
                                // the same meeting id, topic and archived flag that were just
                                // matched.
                                PersonaConnection.connectWithDefaults(controller, null, new MultiOperationTask(2, controller, str, str2, z3), 6);
                            }
                        }
                    }
                }
                return UnitType.a;
            } else if (i != 3) {
                BooleanHolder futureQuorumCallback2 = (BooleanHolder) this.first;
                boolean z5 = this.flag;
                // Every kind other than 0 to 3 closes the app session, passing true if either the
                // holder's flag or this task's flag is set.
                AppSession.onClosed((PeerConnection) this.second, (AppSession) this.third, (TunnelSession) this.fourth, futureQuorumCallback2.flag || z5);
                return UnitType.a;
            } else {
                boolean z4 = this.flag;
                ContactRenewalBinding contactRenewalBinding = (ContactRenewalBinding) this.first;
                IntroductionSession syncSession2 = (IntroductionSession) this.second;
                ContactIntroduction meetingIntroduction = (ContactIntroduction) this.third;
                IntroductionPayload payload = (IntroductionPayload) this.fourth;
                Object result;
                // Kind 3 with the flag set does nothing and returns UnitType.a.
                if (z4) {
                    result = UnitType.a;
                } else {
                    ContactStore store = syncSession2.store;
                    // With a renewal binding, the store runs a ContactStoreTask while its monitor
                    // is held. Without one, the contact is saved keyed by the recipient's identity
                    // key id, with sender and recipient encoded by IntroductionCodec.
                    if (contactRenewalBinding != null) {
                        synchronized (store) {
                            result = (ContactRecord) store.execute(new ContactStoreTask(store, contactRenewalBinding, 3));
                        }
                    } else {
                        result = store.saveContact(meetingIntroduction.recipient.profile.identity.key.id, IntroductionCodec.encodeSender(meetingIntroduction.sender), IntroductionCodec.encodeRecipient(meetingIntroduction.recipient), payload.source.get(), syncSession2.owner.settings.label, syncSession2.options, syncSession2.contactDigest(meetingIntroduction));
                    }
                }
                return result;
            }
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, leaves a() without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
