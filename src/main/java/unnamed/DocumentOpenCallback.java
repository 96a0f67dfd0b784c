/*
 * Moves one document-open request through its states as callbacks arrive. Kind 0 takes the Boolean
 * answer while the request is SITTING: a refusal ends it and sends the current activity back to
 * the tables screen, while an acceptance moves it to READING and starts either the photo picker or
 * a read whose result returns to a kind-1 callback on the same request. That callback moves the
 * request to READY and hands the bytes to the activity and a background load, or ends it on a
 * failure or the end marker. Activity updates happen only while the target reports itself current.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * Kind 0 handles the Boolean answer on whether to open. Other kinds handle a read result. Each acts
 * only while the request is in the state it expects.
 */
public final class DocumentOpenCallback implements Transform {
    public final int kind;
    public final ScanRequest opener;

    public DocumentOpenCallback(ScanRequest scanRequest, int i) {
        this.kind = i;
        this.opener = scanRequest;
    }

    @Override // unnamed.Transform
    public final Object transform(Object obj) {
        switch (this.kind) {
            case 0: {
                ReaderState ended = ReaderState.ENDED;
                ScanRequest request = this.opener;
                boolean accepted = (Boolean) obj;
                DocumentTarget target = request.target;
                // isCurrent is read as a Task whose get() yields a Boolean; each activity update
                // below checks it first, so a request whose screen has moved on changes state
                // without touching the activity.
                Task isCurrent = (Task) target.isCurrent;
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) target.activity;
                // In any other status the answer is ignored and nothing changes.
                if (request.status == ReaderState.SITTING) {
                    if (!accepted) {
                        // Set before the screen check, so the request ends even when its screen is
                        // no longer current.
                        request.status = ended;
                        if ((Boolean) isCurrent.get()) {
                            activity.resetState();
                            activity.screen = "tables";
                            activity.render(null);
                            // The message appears only when the state has no title after the
                            // reset.
                            if (activity.state.title == null) {
                                activity.showMessage("Il tavolo o l\u2019account \u00e8 cambiato. Scegli di nuovo dove mettere la cosa.");
                            }
                        }
                    } else {
                        // READING is set before either path starts, because the kind-1 callback
                        // accepts a result only in this state.
                        request.status = ReaderState.READING;
                        if (request.kind == DocumentType.PHOTO) {
                            request.photoPicker.invoke();
                        } else {
                            CancellableRequestHolder reader = request.destination;
                            Transform scope = request.scope;
                            // The kind-1 callback created here receives the read result; a false
                            // return means the read was not started, so the request ends and the
                            // activity shows an error.
                            if (!reader.submit(new ScanRequestAction(3, request), scope, new DocumentOpenCallback(request, 1))) {
                                request.status = ended;
                                if ((Boolean) isCurrent.get()) {
                                    activity.busy = false;
                                    activity.errorMessage = "Stiamo aprendo un\u2019altra cosa. Annulla e riprova tra un momento.";
                                    activity.render(null);
                                }
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ScanRequest request = this.opener;
                Object result = obj;
                String message = "Non riusciamo ad aprire questo documento.";
                Unit unit = Unit.INSTANCE;
                ReaderState state = request.status;
                DocumentTarget target = request.target;
                if (state != ReaderState.READING) {
                    // a late result is no longer wanted: release what it holds
                    if (result instanceof ReadSuccess) {
                        ((ReadSuccess) result).document.wipeData();
                    }
                } else if (result instanceof ReadSuccess) {
                    // READY is set first, so any second result for this request takes the
                    // not-READING path and is wiped.
                    request.status = ReaderState.READY;
                    PreparedDocument handle = ((ReadSuccess) result).document;
                    if ((Boolean) ((Task) target.isCurrent).get()) {
                        DraraNexTavoloActivity activity = (DraraNexTavoloActivity) target.activity;
                        MediaImportTarget item = (MediaImportTarget) target.item;
                        long id = target.id;
                        byte[] bytes;
                        // Taking the array and nulling the field under the handle's lock means
                        // only one caller ever receives the bytes; null means none remained.
                        synchronized (handle) {
                            bytes = handle.data;
                            handle.data = null;
                        }
                        if (bytes == null) {
                            activity.busy = false;
                            activity.errorMessage = "Non riusciamo ad aprire questo documento.";
                            activity.render(null);
                        } else {
                            // The activity keeps the original array and the handle while the task
                            // gets its own copy, so zeroing one array leaves the other intact.
                            activity.documentBytes = bytes;
                            activity.preparedDocument = handle;
                            byte[] copy = Arrays.copyOf(bytes, bytes.length);
                            Context applicationContext = activity.getApplicationContext();
                            CancelSignal signal = new CancelSignal(2);
                            // Recorded before execute; if the executor rejects the task, the
                            // signal is cancelled and this field is cleared below.
                            activity.pendingRequest = signal;
                            DraraNexApplication application = activity.getDraraNexApplication();
                            DocumentLoadTask task = new DocumentLoadTask(activity, signal, copy, applicationContext, id, item, 0);
                            try {
                                application.executor.execute(task);
                            } catch (RejectedExecutionException e) {
                                // On rejection, both arrays are zeroed and the activity drops its
                                // references, so no document bytes stay reachable from it.
                                Arrays.fill(copy, 0, copy.length, (byte) 0);
                                signal.cancel();
                                activity.pendingRequest = null;
                                activity.busy = false;
                                byte[] current = activity.documentBytes;
                                if (current != null) {
                                    Arrays.fill(current, 0, current.length, (byte) 0);
                                }
                                activity.documentBytes = null;
                                activity.preparedDocument = null;
                                activity.errorMessage = "Stiamo aprendo un\u2019altra cosa. Annulla e riprova tra un momento.";
                                activity.render(null);
                            }
                        }
                    } else {
                        // The screen is no longer current, so the bytes go unused and are wiped.
                        handle.wipeData();
                    }
                } else if (result instanceof ReadFailure) {
                    // Ended before the current check, so a failure that reaches a screen which has
                    // moved on still closes the request.
                    request.status = ReaderState.ENDED;
                    ErrorCodeEnum error = ((ReadFailure) result).error;
                    DraraNexTavoloActivity activity = (DraraNexTavoloActivity) target.activity;
                    if ((Boolean) ((Task) target.isCurrent).get()) {
                        activity.busy = false;
                        // Ordinal 0 gets the too-large message, ordinal 1 keeps the general
                        // message set above, and any other value goes to Checks.unexpectedBranch
                        // with a null result.
                        int ordinal = error.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                Checks.unexpectedBranch();
                                return null;
                            }
                        } else {
                            message = "Questo documento \u00e8 troppo grande.";
                        }
                        activity.errorMessage = message;
                        activity.render(null);
                    }
                } else {
                    // The end marker (DefaultHandler2) is the only other accepted result. It ends the request without
                    // touching the screen.
                    if (!result.equals(DefaultHandler2.INSTANCE)) {
                        Checks.unexpectedBranch();
                        return null;
                    }
                    request.status = ReaderState.ENDED;
                }
                return unit;
            }
        }
    }
}
