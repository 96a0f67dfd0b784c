/*
 * Runs one of two jobs picked by the constructor used, which share the generic fields owner,
 * input, index and extra. The first sends a PREVIEW request for one part of an attachment: it
 * checks and builds the request while holding the session lock, sends it outside the lock,
 * validates and decodes the reply, and records timing and an outcome in StatsRegistry on every
 * exit. The second submits a ThumbnailTask through the application, waits for its result and then
 * always runs a completion task.
 */
package unnamed;

import android.app.Application;

import java.util.Map;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;

public final class PreviewTask implements Task {
    /**
     * 0 selects the preview request, 1 the thumbnail job; each constructor fixes the kind and the
     * meaning of the other four fields.
     */
    public final int kind;
    public final Object owner;
    public final Object input;
    public final int index;
    public final Object extra;

    @Override
    public final Object call() {
        try {
            switch (this.kind) {
                case 0: {
                    Dispatcher channel = (Dispatcher) this.owner;
                    String contact = (String) this.input;
                    String attachment = (String) this.extra;
                    int level = this.index;
                    ShareSession session = channel.currentSession();
                    Envelope request;
                    PreviewResult preview;
                    ErrorCode3 code;
                    synchronized (session) {
                        // Rejected as INVALID unless presence is bound, the part level lies in
                        // 0..4 and the attachment matches the object id pattern; for example level
                        // 5 fails here before any request is built.
                        if (!session.presenceBound || level < 0 || level >= 5 || !ShareSession.OBJECT_ID_PATTERN.matches(attachment)) {
                            throw new RejectedOperationException(ErrorCode3.INVALID);
                        }
                        RecipientGroup open = (RecipientGroup) session.windows.get(contact);
                        preview = null;
                        code = null;
                        boolean withdrawn;
                        if (open != null) {
                            PeerPresence presence = (PeerPresence) session.peerInfo.get(contact);
                            // A window only counts if its name equals the contact's current
                            // presence session; a window from another session, or one with no
                            // presence entry, is ignored.
                            if (!Objects2.equal(open.name, presence != null ? presence.session : null)) {
                                open = null;
                            }
                            if (open != null) {
                                // The attachment counts as withdrawn when the window's members
                                // hold its withdrawn token, and such a request fails as STALE.
                                withdrawn = open.members.contains(ShareSession.withdrawnToken(open.name, attachment));
                            } else {
                                withdrawn = false;
                            }
                        } else {
                            withdrawn = false;
                        }
                        if (withdrawn) {
                            throw new RejectedOperationException(ErrorCode3.STALE);
                        }
                        ValuePair[] params = new ValuePair[2];
                        params[0] = new ValuePair("object", attachment);
                        params[1] = new ValuePair("part", String.valueOf(level));
                        request = ShareSession.newRequest(session, "PREVIEW", contact, MapUtils.mapOf(params), 8);
                        Map ordinals = session.ordinals;
                        Object id = MapUtils.getValue(request.fields, "id");
                        // Maps the new request id to the version of the contact's matching window,
                        // or -1 when no window matches the current presence session, using the
                        // same session-name check as above.
                        RecipientGroup current = (RecipientGroup) session.windows.get(contact);
                        long version;
                        if (current != null) {
                            PeerPresence presence = (PeerPresence) session.peerInfo.get(contact);
                            if (!Objects2.equal(current.name, presence != null ? presence.session : null)) {
                                current = null;
                            }
                            if (current != null) {
                                version = current.version;
                            } else {
                                version = -1L;
                            }
                        } else {
                            version = -1L;
                        }
                        ordinals.put(id, version);
                    }
                    // Starts as FAILED, so an exception from sending that is not a rejection is
                    // recorded as FAILED.
                    ReplyStatus outcome = ReplyStatus.FAILED;
                    long started = System.nanoTime();
                    long elapsed = 0L;
                    try {
                        LivePacket reply;
                        try {
                            reply = channel.sendEnvelope(contact, request);
                        } catch (RejectedOperationException e) {
                            int ordinal = e.reason.ordinal();
                            // Rejection reason ordinal 4 maps to STALE and 6 to LIMIT; any other
                            // reason, such as ordinal 0, counts as REFUSED.
                            outcome = ordinal != 4 ? ordinal != 6 ? ReplyStatus.REFUSED : ReplyStatus.LIMIT : ReplyStatus.STALE;
                            throw e;
                        } finally {
                            // Computed in finally so the elapsed milliseconds are known whether
                            // sending succeeds or throws; for example 2,750,000 ns gives 2 ms by
                            // integer division.
                            elapsed = (System.nanoTime() - started) / 1000000L;
                        }
                        DecodedReply decoded;
                        try {
                            Dispatcher.requireSameId(reply, "PREVIEW_REPLY");
                            decoded = ReplyDecoder.decode((CborValue) reply.payload);
                            // The reply must answer this request.
                            if (!Objects2.equal(((Envelope) decoded.envelope).fields.get("request"), request.fields.get("id"))) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                        } catch (Exception e) {
                            // Any failure while checking or decoding the reply, the id mismatch
                            // included, counts as INVALID and marks the request invalid in the
                            // session; an error from markInvalid is swallowed so the original
                            // exception is the one rethrown.
                            outcome = ReplyStatus.INVALID;
                            try {
                                session.markInvalid(request);
                            } catch (Throwable ignored) {
                            }
                            throw e;
                        }
                        try {
                            preview = session.decodePreview(decoded);
                        } catch (Exception e) {
                            // Only a rejection supplies a reason code; other exceptions leave code
                            // null, which selects the default branch and INVALID.
                            RejectedOperationException rejected = e instanceof RejectedOperationException ? (RejectedOperationException) e : null;
                            if (rejected != null) {
                                code = rejected.reason;
                            }
                            // Through the switch map, case 1 becomes STALE, case 2 LIMIT, cases 3
                            // to 6 FAILED, and anything else INVALID.
                            switch (code == null ? -1 : ErrorCodeSwitchMap.$SwitchMap$unnamed$ErrorCode3[code.ordinal()]) {
                                case 1:
                                    outcome = ReplyStatus.STALE;
                                    break;
                                case 2:
                                    outcome = ReplyStatus.LIMIT;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    outcome = ReplyStatus.FAILED;
                                    break;
                                default:
                                    outcome = ReplyStatus.INVALID;
                                    break;
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        // Without a decoded preview the request is cancelled in the session,
                        // ignoring any error from cancel, and the stats entry is written before
                        // the exception propagates.
                        if (preview == null) {
                            try {
                                session.cancel(request);
                            } catch (Throwable ignored) {
                            }
                        }
                        StatsRegistry.INSTANCE.recordLevel(level, elapsed, outcome, preview != null && preview.partial);
                        throw e;
                    }
                    // Success is recorded as OK along with whether the preview is partial.
                    StatsRegistry.INSTANCE.recordLevel(level, elapsed, ReplyStatus.OK, preview.partial);
                    return preview;
                }
                default: {
                    DraraNexActivity activity = (DraraNexActivity) this.owner;
                    Task onDone = (Task) this.input;
                    int level = this.index;
                    Transform transform = (Transform) this.extra;
                    try {
                        Application application = activity.getApplication();
                        // Blocks on get() until the deferred ThumbnailTask finishes and returns
                        // its result.
                        return ((DraraNexApplication) application).submitTaskDeferred(new ThumbnailTask(activity, level, transform)).get();
                    } finally {
                        // Runs in finally, so the completion task fires after success and after
                        // failure alike.
                        onDone.call();
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a preview job: owner is the dispatcher, input the contact, extra the attachment id
     * and index the part level.
     */
    public PreviewTask(Dispatcher channel, String contact, String attachment, int level) {
        this.kind = 0;
        this.owner = channel;
        this.input = contact;
        this.extra = attachment;
        this.index = level;
    }

    /**
     * Builds a thumbnail job: owner is the activity, input the completion task, index the level
     * and extra the transform.
     */
    public PreviewTask(DraraNexActivity activity, Task onDone, int level, Transform transform) {
        this.kind = 1;
        this.owner = activity;
        this.input = onDone;
        this.index = level;
        this.extra = transform;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
