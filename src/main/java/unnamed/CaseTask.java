/*
 * Packs many small callbacks into one class: the constructor stores four captured objects and a
 * branch number, and invoke(o, o1) switches on that number, reads the captured fields and both
 * arguments as the types that case needs, and runs it. The cases route an incoming table frame,
 * report the outcome of a search entry, build and fill private-item rows, wire futures together,
 * finish relay connection steps and build relay notify messages. sealEnvelope ignores branch and
 * uses the four fields as inputs to a signed AES-GCM envelope. Any Throwable from either method is
 * rethrown unchecked through sneakyThrow, so neither declares exceptions.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.draranex.app.DraraNexTavoloActivity;

public final class CaseTask implements BinaryOperation, Processor {
    /**
     * Selects the invoke case: 0 to 9 pick a numbered case, and any other value falls to the
     * default case. For example, new CaseTask(activity, session, card, source, 3), built in case
     * 2, runs case 3.
     */
    public final int branch;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public CaseTask(Object o, Object o1, Object o2, Object o3, int i) {
        branch = i;
        first = o;
        second = o1;
        third = o2;
        fourth = o3;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        try {
            switch (branch) {
                // Handles frame bArr for conversation str in three stages. It may send a re-hello
                // to a known peer, and it may start a pending handshake, which consumes the frame.
                // If the frame is not consumed, it is delivered to the table sessions.
                case 0: {
                    AppSession foxNote2 = (AppSession) this.first;
                    PeerConnection notice = (PeerConnection) this.second;
                    SocialKnownContact deviceAuth = (SocialKnownContact) this.third;
                    Entry boundIdentity = (Entry) this.fourth;
                    byte[] bArr = (byte[]) o;
                    String str = (String) o1;
                    // getClass() on a null reference throws NullPointerException, so these calls
                    // reject null arguments before any work is done.
                    bArr.getClass();
                    str.getClass();
                    LiveTableHandle binding = foxNote2.liveTable;
                    LiveTableBackend peer = binding != null ? binding.peer : null;
                    LiveTableBackend liveBackend = peer;
                    ConnectionLossReason publicConversation = notice.publicConversation;
                    // Every condition must hold before the frame is used: a bound, open table
                    // whose relay owner equals the contact's serviceId; a live backend; a ready
                    // connection whose conversation passes nonceTime and has id str; and
                    // generation equal to generationCounter. If any condition fails, the else
                    // branch zeroes the bytes and nothing is delivered.
                    if (binding != null && Objects2.equal(binding.backend.relayOwner, deviceAuth.serviceId) && liveBackend != null && binding.isOpen() && notice.isReady() && publicConversation != null && publicConversation.nonceTime() && Objects2.equal(publicConversation.conversationId(), str) && foxNote2.generation.get() == foxNote2.generationCounter.get()) {
                        TableOrigin origin = liveBackend.tableOrigin;
                        String peerId = boundIdentity.accountId;
                        origin.getClass();
                        TableSessions sessions = origin.sessions;
                        sessions.getClass();
                        // First stage, run only for frames HelloCodec accepts from peers already
                        // in sessions.peers. It looks for a HELLO whose table id matches the
                        // sessions and whose conversation id matches both str and the session's
                        // own conversation.
                        if (!HelloCodec.isMalformed(bArr)) {
                            TablePeerSession session = (TablePeerSession) sessions.peers.get(peerId);
                            if (session != null) {
                                HelloMessage hello = HelloCodec.parse(bArr);
                                boolean nonceChanged;
                                try {
                                    if (hello.type == MessageType.HELLO && Objects2.equal(hello.tableId, sessions.tableId) && hello.conversationId.equals(str) && session.conversation.id.equals(str)) {
                                        synchronized (session) {
                                            // nonceChanged is true only when an earlier hello was
                                            // seen and this one carries a different nonce.
                                            nonceChanged = session.helloSeen && !Objects2.equal(session.remoteNonce, hello.nonce);
                                        }
                                    } else {
                                        nonceChanged = false;
                                    }
                                } catch (Throwable e) {
                                    Objects2.closeFinally(hello, e);
                                    throw e;
                                }
                                Objects2.closeFinally(hello, null);
                                // 2000000000 ns: at most one re-hello every two seconds
                                if (nonceChanged && ((Number) sessions.clock.invoke()).longValue() - session.lastHelloAt >= 2000000000L) {
                                    sessions.sendHello(session, "peer-rehello");
                                    Diagnostics.instance.record("rehello");
                                }
                            }
                        }
                        // Second stage: a handshake waiting for the remote account is started only
                        // if it was registered for this same binding, the same conversation object
                        // and id str, and the table has no session for that account yet.
                        String ownerId = notice.remoteInfo.accountId;
                        PendingHandshake pending = (PendingHandshake) foxNote2.pendingHandshakes.get(ownerId);
                        if (pending != null && pending.connector == binding && pending.conversation == publicConversation && pending.conversationId.equals(str) && !liveBackend.tableOrigin.hasSession(ownerId, publicConversation)) {
                            TableOrigin pendingOrigin = liveBackend.tableOrigin;
                            pendingOrigin.getClass();
                            TableSessions pendingSessions = pendingOrigin.sessions;
                            pendingSessions.getClass();
                            if (!HelloCodec.isMalformed(bArr)) {
                                HelloMessage hello = HelloCodec.parse(bArr);
                                boolean isHello;
                                try {
                                    isHello = hello.type == MessageType.HELLO && Objects2.equal(hello.tableId, pendingSessions.tableId) && hello.conversationId.equals(str);
                                } catch (Throwable e) {
                                    Objects2.closeFinally(hello, e);
                                    throw e;
                                }
                                Objects2.closeFinally(hello, null);
                                if (isHello) {
                                    // compareAndSet lets only the first matching hello start a
                                    // HandshakeTask for this pending entry. Later hellos skip the
                                    // start but still reach the wipe and early return below.
                                    if (pending.started.compareAndSet(false, true)) {
                                        HandshakeTask handshakeTask = new HandshakeTask(foxNote2, binding, liveBackend, notice, pending);
                                        try {
                                            foxNote2.executor.execute(handshakeTask);
                                        } catch (RejectedExecutionException e) {
                                            if (handshakeTask.done.compareAndSet(false, true)) {
                                                handshakeTask.handshake.started.set(false);
                                            }
                                        }
                                    }
                                    // A hello handled here never reaches the sessions: the buffer
                                    // is wiped and the case returns early.
                                    Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                                    return UnitType.a;
                                }
                            }
                        }
                        // Third stage, reached by every accepted frame not consumed above,
                        // including hellos that only caused a re-hello. sessions.receive gets the
                        // bytes.
                        TableOrigin deliveryOrigin = liveBackend.tableOrigin;
                        String targetId = boundIdentity.accountId;
                        Task connectedListener = deliveryOrigin.connectedListener;
                        boolean wasConnected = deliveryOrigin.isConnected(targetId);
                        try {
                            deliveryOrigin.sessions.receive(targetId, str, bArr);
                        } finally {
                            // The connected listener fires only when this frame moved targetId
                            // from not connected to connected. Because the check sits in finally,
                            // it runs even if receive throws.
                            if (!wasConnected && deliveryOrigin.isConnected(targetId)) {
                                connectedListener.invoke();
                            }
                        }
                    } else {
                        // Rejected frames are zeroed in place, so the caller's array holds only
                        // zeros afterwards.
                        Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                    }
                    return UnitType.a;
                }
                // Re-enables and un-dims view, then reacts to two counts taken from o and o1.
                case 1: {
                    View view = (View) this.first;
                    DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) this.second;
                    EditText editText = (EditText) this.third;
                    String str2 = (String) this.fourth;
                    int intValue = ((Integer) o).intValue();
                    int intValue2 = ((Integer) o1).intValue();
                    int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                    if (view != null) {
                        view.setEnabled(true);
                    }
                    if (view != null) {
                        view.setAlpha(1.0f);
                    }
                    // When the first count is 0 and the activity's current search field is this
                    // editText and is empty, str2 is written back with the cursor placed at its
                    // end.
                    if (intValue == 0 && draraNexTavoloActivity.searchField == editText) {
                        CharSequence text = editText.getText();
                        text.getClass();
                        if (text.length() == 0) {
                            editText.setText(str2);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                    // Toasts: a first count of 0 shows one message; a non-zero first count below
                    // the second, such as 3 and 5, shows the other; equal counts, such as 5 and 5,
                    // show none.
                    if (intValue == 0) {
                        draraNexTavoloActivity.showToast("Non l’ha sentita nessuno: riprova");
                    } else if (intValue < intValue2) {
                        draraNexTavoloActivity.showToast("Qualcuno non l’ha sentita");
                    }
                    return UnitType.a;
                }
                // Builds the private-items panel in the LinearLayout o. It adds a title, a line
                // naming who will see the items (the participant's displayName, or a fixed text
                // when it is null), then one clickable row for each item from
                // ListUtil.take(arrayList2, 32).
                case 2: {
                    DraraNexTavoloActivity draraNexTavoloActivity2 = (DraraNexTavoloActivity) this.first;
                    Participant participant = (Participant) this.second;
                    ArrayList<ImageSource2> arrayList2 = (ArrayList) this.third;
                    Session3 session3 = (Session3) this.fourth;
                    LinearLayout linearLayout = (LinearLayout) o;
                    Task task = (Task) o1;
                    int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                    linearLayout.getClass();
                    task.getClass();
                    linearLayout.addView(TableProtocol.createDisplayText(draraNexTavoloActivity2, "Dalle tue cose", 24.0f));
                    String str3 = participant.displayName;
                    linearLayout.addView(TableProtocol.createBodyTextSmall(draraNexTavoloActivity2, "Mostra a: " + (str3 != null ? "Solo ".concat(str3) : "Tutti al tavolo"), 12.5f), TableProtocol.createMarginParams(draraNexTavoloActivity2, 6, 8, 0, 24));
                    for (ImageSource2 imageSource2 : (List<ImageSource2>) ListUtil.take(arrayList2, 32)) {
                        Object foxNote;
                        String str4 = imageSource2.id;
                        String str5 = imageSource2.title;
                        // Finds the first TavoloPerson in state.actions whose local flag is set.
                        // Its personId becomes the card's owner, or the empty string when there is
                        // none. This search runs again for each item.
                        Iterator it = draraNexTavoloActivity2.state.actions.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                foxNote = null;
                                break;
                            }
                            Object next = it.next();
                            if (((TavoloPerson) next).local) {
                                foxNote = next;
                                break;
                            }
                        }
                        LinearLayout linearLayout2 = linearLayout;
                        TavoloPerson tavoloPerson = (TavoloPerson) foxNote;
                        String str6 = tavoloPerson != null ? tavoloPerson.personId : null;
                        if (str6 == null) {
                            str6 = "";
                        }
                        String str7 = imageSource2.title;
                        ObjectKind kind = ObjectKind.valueOf(imageSource2.kind.name());
                        int i = imageSource2.size;
                        String str8 = imageSource2.sha256;
                        // The card copies the item's id, title, size and sha256, with 0L in the
                        // third slot. Its kind is looked up by the name of imageSource2.kind.
                        ObjectDescription card = new ObjectDescription(str4, str6, 0L, str7, kind, i, str8);
                        DraraNexTavoloActivity draraNexTavoloActivity3 = draraNexTavoloActivity2;
                        // The card preview gets a CaseTask in branch 3 holding the activity,
                        // session, card and item, in the order case 3 reads them.
                        View cardLayout = DraraNexTavoloActivity.createCardLayout(draraNexTavoloActivity3, card, false, null, false, new CaseTask(draraNexTavoloActivity3, session3, card, imageSource2, 3), 16);
                        // 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip
                        // the preview and the row's content description, set below, speaks for the
                        // whole row.
                        cardLayout.setImportantForAccessibility(2);
                        LinearLayout innerMargin = new LinearLayout(draraNexTavoloActivity3);
                        innerMargin.setOrientation(0);
                        innerMargin.setGravity(16);
                        innerMargin.setPadding(draraNexTavoloActivity3.dp(10), draraNexTavoloActivity3.dp(10), draraNexTavoloActivity3.dp(14), draraNexTavoloActivity3.dp(10));
                        innerMargin.setClipChildren(false);
                        innerMargin.setTag("table-private-item:".concat(imageSource2.id));
                        innerMargin.setBackground(new RippleDrawable(ColorStateList.valueOf(337782826), TableProtocol.createSolidDrawable(draraNexTavoloActivity3.getPalette().surface, draraNexTavoloActivity3.dp(18), draraNexTavoloActivity3.getPalette().border, draraNexTavoloActivity3.dp(1)), null));
                        innerMargin.setClickable(true);
                        innerMargin.setFocusable(true);
                        innerMargin.setContentDescription(str5 + ", " + DraraNexTavoloActivity.kindLabel(kind) + ". Metti sul tavolo");
                        innerMargin.setOnClickListener(new TavoloActionListener(session3, draraNexTavoloActivity3, participant, imageSource2, 0));
                        innerMargin.addView(cardLayout, new LinearLayout.LayoutParams(draraNexTavoloActivity3.dp(64), draraNexTavoloActivity3.dp(78)));
                        LinearLayout linearLayout3 = new LinearLayout(draraNexTavoloActivity3);
                        linearLayout3.setOrientation(1);
                        TextView createTitleText = TableProtocol.createStyledText(draraNexTavoloActivity3, str5, 16.0f, 500, draraNexTavoloActivity3.getPalette().onSurface);
                        createTitleText.setMaxLines(2);
                        createTitleText.setEllipsize(TextUtils.TruncateAt.END);
                        linearLayout3.addView(createTitleText);
                        linearLayout3.addView(TableProtocol.createBodyTextSmall(draraNexTavoloActivity3, DraraNexTavoloActivity.kindLabel(kind), 12.5f), TableProtocol.createMarginParams(draraNexTavoloActivity3, 3, 0, 0, 28));
                        // The text column has width 0 and weight 1, with -2 (WRAP_CONTENT) height,
                        // so it takes the width left after the 64 x 78 dp preview. The title
                        // ellipsizes after two lines.
                        LinearLayout.LayoutParams bodyTextParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        bodyTextParams.setMarginStart(draraNexTavoloActivity3.dp(14));
                        innerMargin.addView(linearLayout3, bodyTextParams);
                        linearLayout2.addView(innerMargin, TableProtocol.createMarginParams(draraNexTavoloActivity3, 8, 0, 0, 28));
                        linearLayout = linearLayout2;
                        participant = participant;
                        draraNexTavoloActivity2 = draraNexTavoloActivity3;
                    }
                    return UnitType.a;
                }
                // Adds one card row to the container o, passing the int o1 through to addCardRow
                // along with a DispatchTask3 of kind 19 over the same session and item.
                case 3: {
                    DraraNexTavoloActivity draraNexTavoloActivity4 = (DraraNexTavoloActivity) this.first;
                    Session3 session32 = (Session3) this.second;
                    ObjectDescription objectDescription = (ObjectDescription) this.third;
                    ImageSource2 imageSource22 = (ImageSource2) this.fourth;
                    LinearLayout linearLayout4 = (LinearLayout) o;
                    int intValue3 = ((Integer) o1).intValue();
                    int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                    linearLayout4.getClass();
                    draraNexTavoloActivity4.addCardRow(session32, linearLayout4, objectDescription, imageSource22.kind, intValue3, new DispatchTask3(draraNexTavoloActivity4, session32, imageSource22, 19));
                    return UnitType.a;
                }
                // Same as case 3 for a card backed by a SecureBuffer. The document type comes from
                // the name of the card's media, and a TaskSupplier bound to the buffer's payload()
                // accessor is passed on.
                case 4: {
                    DraraNexTavoloActivity draraNexTavoloActivity5 = (DraraNexTavoloActivity) this.first;
                    Session3 session33 = (Session3) this.second;
                    ObjectDescription objectDescription2 = (ObjectDescription) this.third;
                    SecureBuffer secureBuffer = (SecureBuffer) this.fourth;
                    LinearLayout linearLayout5 = (LinearLayout) o;
                    int intValue4 = ((Integer) o1).intValue();
                    int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                    linearLayout5.getClass();
                    draraNexTavoloActivity5.addCardRow(session33, linearLayout5, objectDescription2, DocumentType.valueOf(objectDescription2.media.name()), intValue4, new TaskSupplier(0, secureBuffer, SecureBuffer.class, "payload", "payload()[B", 13));
                    return UnitType.a;
                }
                // Both listeners are attached whatever o1 holds; the throwable is not inspected
                // here.
                case 5: {
                    ResultFuture future = (ResultFuture) this.first;
                    CallbackTask callback = (CallbackTask) this.second;
                    ResultFuture otherFuture = (ResultFuture) this.third;
                    FutureCompleter completer = (FutureCompleter) this.fourth;
                    Throwable th = (Throwable) o1;
                    future.addListener(callback);
                    otherFuture.addListener(completer);
                    return UnitType.a;
                }
                // Completion handler: the scheduled task is cancelled first, and on success
                // nothing else happens. On failure, the disposable is closed if present, and the
                // slot removal runs through RelayClient.runSafely only when atomicBoolean flips
                // from false. A second failure therefore removes nothing.
                case 6: {
                    ScheduledTask scheduled = (ScheduledTask) this.first;
                    AtomicBoolean atomicBoolean = (AtomicBoolean) this.second;
                    RelayClient client = (RelayClient) this.third;
                    FutureSlot slot = (FutureSlot) this.fourth;
                    Disposable disposable = (Disposable) o;
                    Throwable th2 = (Throwable) o1;
                    scheduled.cancel(false);
                    if (th2 != null) {
                        if (disposable != null) {
                            disposable.close();
                        }
                        if (atomicBoolean.compareAndSet(false, true)) {
                            RelayClient.runSafely(client, new SlotRemovalTask(client, slot));
                        }
                    }
                    return UnitType.a;
                }
                // Completion of opening a channel. On success with the future already done, the
                // channel is closed. Otherwise, a CONNECT headers frame is written and flushed, a
                // CallbackTask over the future and channel is attached to the write promise, and a
                // read is requested.
                case 7: {
                    CompletableFuture future = (CompletableFuture) this.first;
                    Object lock = this.second;
                    RegexPattern ref = (RegexPattern) this.third;
                    CompletableFuture closed = (CompletableFuture) this.fourth;
                    StreamConnection channel = (StreamConnection) o;
                    Throwable th3 = (Throwable) o1;
                    if (th3 == null && channel != null) {
                        if (!future.isDone()) {
                            EntryList headers = new EntryList(true, true, 16);
                            headers.put(TextUtils2.METHOD.name, "CONNECT");
                            headers.put(TextUtils2.AUTHORITY.name, "tessera-hop.example:443");
                            HeadersFrame frame = new HeadersFrame(headers, false, 0);
                            Connection3 connection = channel.pipeline.tail;
                            Callback3 stream = connection.newPromise();
                            connection.write(frame, true, stream);
                            ((EventHandle) stream).addCallback(new CallbackTask(future, channel));
                            channel.read();
                        } else {
                            channel.close();
                        }
                    } else {
                        // An error, or a null channel, fails the future with the error mapped at
                        // the H2_STREAM_OPEN stage. Then, under lock, closed completes when ref
                        // holds nothing; otherwise the object in ref is closed instead.
                        future.completeExceptionally(ErrorMapper.toErrorResult(FailureStage.H2_STREAM_OPEN, th3));
                        synchronized (lock) {
                            Object obj3 = ref.pattern;
                            if (obj3 == null) {
                                closed.complete(UnitType.a);
                            } else {
                                ((Disposable) obj3).close();
                            }
                        }
                    }
                    return UnitType.a;
                }
                // Builds a notice for the relay. The hello's flag must be set and the client must
                // use v2Protocol with an encoder, or failWith reports CONFIG. If failWith returns,
                // the throw null that follows raises a NullPointerException.
                case 8: {
                    RelayNotifyClient client = (RelayNotifyClient) this.first;
                    RelayNotifySignal signal = (RelayNotifySignal) this.second;
                    byte[] bArr2 = (byte[]) this.third;
                    byte[] bArr3 = (byte[]) this.fourth;
                    long longValue = ((Long) o).longValue();
                    NotifyHello hello = (NotifyHello) o1;
                    hello.getClass();
                    if (!hello.flag || !client.v2Protocol || client.encoder == null) {
                        RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
                        throw null;
                    }
                    return signal.notice(longValue, hello, bArr2, bArr3);
                }
                // Like case 8, but no encoder is needed. The message is built while holding the
                // receiver's lock, after checkOpen, from its two secrets and checksum plus header
                // and payload3.
                case 9: {
                    RelayNotifyClient client = (RelayNotifyClient) this.first;
                    RelayNotifyReceive receiver = (RelayNotifyReceive) this.second;
                    byte[] header = (byte[]) this.third;
                    byte[] payload3 = (byte[]) this.fourth;
                    long longValue2 = ((Long) o).longValue();
                    NotifyHello hello = (NotifyHello) o1;
                    hello.getClass();
                    if (!hello.flag || !client.v2Protocol) {
                        RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
                        throw null;
                    }
                    byte[] message;
                    synchronized (receiver) {
                        receiver.checkOpen();
                        byte[] domainTag = ProtocolMessages.DOMAIN_TAG;
                        message = ProtocolMessages.buildMessage(4, longValue2, hello, receiver.secretOne, receiver.checksum, receiver.secretTwo, null, null, header, payload3, 1216);
                    }
                    return message;
                }
                // Cleanup after a connect attempt, done under client.stateLock. On failure, the
                // future and any future held in ref are cancelled. connectFuture and sendFuture
                // are cleared only if connectFuture is still this attempt's connect, so a newer
                // attempt that replaced it keeps its futures.
                default: {
                    RelayNotifyClient client = (RelayNotifyClient) this.first;
                    CompletableFuture future = (CompletableFuture) this.second;
                    RegexPattern ref = (RegexPattern) this.third;
                    CompletableFuture connect = (CompletableFuture) this.fourth;
                    UnitType unit = (UnitType) o;
                    Throwable th4 = (Throwable) o1;
                    synchronized (client.stateLock) {
                        if (th4 != null) {
                            future.cancel(false);
                            CompletableFuture nextFuture = (CompletableFuture) ref.pattern;
                            if (nextFuture != null) {
                                nextFuture.cancel(false);
                            }
                        }
                        if (client.connectFuture == connect) {
                            client.connectFuture = null;
                            client.sendFuture = null;
                        }
                    }
                    return UnitType.a;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself; the outer throw only satisfies the compiler's rule
            // that every path must end.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Seals a signed notice envelope. The fields are a 16-byte value, a 32-byte value, a key
     * deriver whose cache Transform is asked for byte counts, and a signing bundle. The arguments
     * are a context value, the owner public key, the signer public key and the AES key.
     */
    @Override
    public Object sealEnvelope(Object o, Object o1, Object o2, Object obj4) {
        try {
            byte[] bArr = (byte[]) this.first;
            byte[] bArr2 = (byte[]) this.second;
            Transform functionVar = ((SessionKeyDeriver) this.third).cache;
            SecureSessionBundle signer = (SecureSessionBundle) this.fourth;
            byte[] bArr3 = (byte[]) o;
            byte[] ownerPublic = (byte[]) o1;
            byte[] signerPublic = (byte[]) o2;
            byte[] signerOutlet = (byte[]) obj4;
            bArr3.getClass();
            ownerPublic.getClass();
            signerPublic.getClass();
            signerOutlet.getClass();
            byte[] bArr4 = null;
            // first must be 16 bytes and second 32 bytes; otherwise failRequirement is called, and
            // null is returned if it does not throw.
            if (!(bArr.length == 16 && bArr2.length == 32)) {
                ErrorReporter.failRequirement("Failed requirement.");
                return null;
            }
            byte[] bArr5 = (byte[]) functionVar.apply(196);
            if (!(bArr5.length == 196)) {
                ErrorReporter.failRequirement("Failed requirement.");
                return null;
            }
            byte[] bArr6 = (byte[]) functionVar.apply(12);
            if (!(bArr6.length == 12)) {
                ErrorReporter.failRequirement("Failed requirement.");
                return null;
            }
            // The slice from 113 to 145 of the 196-byte block is kept aside; it goes unencrypted
            // at the front of the output.
            byte[] bArr8 = ByteArrays.slice(bArr5, 113, 145);
            // The signed input is noticeBytes("signature"), then bArr3, ownerPublic, second and
            // first, in that order.
            byte[] bArr9 = ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(ProtocolCodec.noticeBytes("signature"), bArr3), ownerPublic), bArr2), bArr);
            byte[] sealed;
            try {
                bArr4 = TableProtocol.signDigest((byte[]) signer.payload, bArr9);
                // The block's head is overwritten with version byte 2 at 0, first at 1, second at
                // 17 and the signature at 49. 1+16=17 and 17+32=49, and 49 plus a 64-byte
                // signature reaches 113, so the tail from 113 keeps the bytes drawn above.
                bArr5[0] = 2;
                ByteArrays.copyInto(1, 12, bArr, bArr5);
                ByteArrays.copyInto(17, 12, bArr2, bArr5);
                ByteArrays.copyInto(49, 12, bArr4, bArr5);
                // Cipher mode 1 is Cipher.ENCRYPT_MODE. GCM with a 128-bit tag uses the 12 drawn
                // bytes as its nonce and signerOutlet as the AES key. The additional data binds a
                // NUL-terminated context string, bArr3 and ownerPublic without encrypting them.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(1, new SecretKeySpec(signerOutlet, "AES"), new GCMParameterSpec(128, bArr6));
                byte[] bytes = "Tessera/table-entry-notice/1/envelope\0".getBytes(KotlinCharsets.b);
                bytes.getClass();
                cipher.updateAAD(ByteArrays.concat(ByteArrays.concat(bytes, bArr3), ownerPublic));
                byte[] concat = ByteArrays.concat(bArr8, bArr6);
                // Output is the kept slice, then the 12-byte nonce, then the ciphertext of all 196
                // bytes with its 16-byte tag appended, 212 bytes in all.
                byte[] bArr11 = cipher.doFinal(bArr5);
                bArr11.getClass();
                sealed = ByteArrays.concat(concat, bArr11);
            } catch (Throwable e) {
                // On any failure, each intermediate array is zeroed before rethrowing; bArr4 is
                // still null if signing did not finish.
                Arrays.fill(bArr5, 0, bArr5.length, (byte) 0);
                Arrays.fill(bArr6, 0, bArr6.length, (byte) 0);
                Arrays.fill(bArr8, 0, bArr8.length, (byte) 0);
                Arrays.fill(bArr9, 0, bArr9.length, (byte) 0);
                if (bArr4 != null) {
                    Arrays.fill(bArr4, 0, bArr4.length, (byte) 0);
                }
                throw e;
            }
            // The same arrays are wiped on success; here bArr4 holds the signature, and its first
            // 64 bytes are cleared.
            Arrays.fill(bArr5, 0, bArr5.length, (byte) 0);
            Arrays.fill(bArr6, 0, bArr6.length, (byte) 0);
            Arrays.fill(bArr8, 0, bArr8.length, (byte) 0);
            Arrays.fill(bArr9, 0, bArr9.length, (byte) 0);
            Arrays.fill(bArr4, 0, 64, (byte) 0);
            return sealed;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
