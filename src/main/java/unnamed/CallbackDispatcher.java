/*
 * Serves as a single callback object whose integer kind selects which operation it performs. The
 * kind is set once in the constructor, along with three opaque slots (operand, holder, extra). The
 * invoke method (a two-argument callback) and decryptEnvelope (a four-argument callback) each cast
 * those slots to the types their chosen case needs. Kinds without their own case in invoke fall to
 * its default branch, which encodes a pair-proof frame. readDocument is a separate operation that
 * reads a document into a PreparedChunk. Every checked exception leaves through rethrow without
 * being wrapped.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.draranex.app.DraraNexMeetingActivity;

public final class CallbackDispatcher implements BinaryOperation, Processor {
    // Selects which callback this instance performs.
    public final int kind;
    /**
     * The meaning of holder, operand and extra depends entirely on kind; each case casts them to
     * its own types, so a constructor call must match the case that will read them.
     */
    public final Object holder;
    public final Object operand;
    public final Object extra;

    /**
     * Stores the first array in operand and the second in holder, as the other constructors do.
     */
    public CallbackDispatcher(byte[] bArr, byte[] bArr2, Object obj, int i) {
        this.kind = i;
        this.operand = bArr;
        this.holder = bArr2;
        this.extra = obj;
    }

    /**
     * Unlike the other two constructors, the second argument goes to extra and the third to
     * holder.
     */
    public CallbackDispatcher(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.operand = obj;
        this.extra = obj2;
        this.holder = obj3;
    }

    /**
     * Same slot order as the byte-array constructor: operand, holder, extra.
     */
    public CallbackDispatcher(int i, Object obj, Object obj2, Object obj3, boolean z) {
        this.kind = i;
        this.operand = obj;
        this.holder = obj2;
        this.extra = obj3;
    }

    /**
     * Expects a ContentResolver in operand, a StorageManager in holder and a Uri in extra. It
     * reads the whole document, passes the bytes through PdfDocumentLoader, and builds a
     * PreparedChunk from the parsed header and page index.
     */
    public PreparedChunk readDocument(NotificationPoller progress) throws IOException {
        try {
            ContentResolver contentResolver = (ContentResolver) this.operand;
            StorageManager storageManager = (StorageManager) this.holder;
            Uri uri = (Uri) this.extra;
            CancellationSignal cancellationSignal = new CancellationSignal();
            // Each resource is registered with progress as soon as it exists, in the order signal,
            // descriptor, stream, so progress holds a handle on whatever is currently open.
            progress.register(new SignalCanceller(cancellationSignal, 1));
            byte[] rawBytes = null;
            try {
                progress.checkCancelled();
                AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r", cancellationSignal);
                // A resolver can return null instead of throwing, so the null case becomes an
                // IOException.
                if (assetFileDescriptor == null) {
                    throw new IOException("FILE_UNAVAILABLE");
                }
                try {
                    progress.register(new SignalCanceller(assetFileDescriptor, 17));
                    FileInputStream inputStream = assetFileDescriptor.createInputStream();
                    progress.register(new SignalCanceller(inputStream, 18));
                    try {
                        // The declared descriptor length is passed as the expected size, together
                        // with callbacks bound to progress.checkCancelled and progress.poll, so
                        // the read can stop between chunks.
                        rawBytes = TableProtocol.readFully(inputStream, assetFileDescriptor.getLength(),
                                new TaskSupplier(0, progress, NotificationPoller.class, "checkCancelled", "checkCancelled()V", 17),
                                new TaskSupplier(0, progress, NotificationPoller.class, "poll", "poll()V", 18));
                    } catch (Throwable failure) {
                        // The stream is closed with the failure attached before the same failure
                        // is rethrown.
                        Objects2.closeWith(inputStream, failure);
                        throw failure;
                    }
                    inputStream.close();
                } catch (Throwable failure) {
                    try {
                        assetFileDescriptor.close();
                    } catch (Throwable ignored) {
                    }
                    throw failure;
                }
                // A failure while closing the descriptor after a successful read is ignored, so it
                // cannot discard bytes that were already read.
                try {
                    assetFileDescriptor.close();
                } catch (Throwable ignored) {
                }
                // A cancellation during the read is checked once more before the expensive
                // processing step starts.
                progress.checkCancelled();
                byte[] decrypted = PdfDocumentLoader.renderPdfPages(storageManager, rawBytes,
                        new MultiModeCodec(new TaskSupplier(0, progress, NotificationPoller.class, "checkCancelled", "checkCancelled()V", 19),
                                new TaskSupplier(0, progress, NotificationPoller.class, "poll", "poll()V", 20), 6), progress);
                BitReader backupHeader = PngCodec.parseSafe(false, decrypted);
                TablePages backupIndex = PngCodec.extractFrames(decrypted);
                PreparedChunk backupPreview;
                try {
                    // The chunk keeps decrypted itself, so those bytes are not wiped here. Only
                    // the raw input is wiped.
                    backupPreview = new PreparedChunk(backupHeader.byteIndex, ((List) backupHeader.data).size(), backupIndex.pageList.size(), decrypted);
                } finally {
                    // The index is wiped in finally, so it is cleared even if building the
                    // PreparedChunk throws.
                    backupIndex.wipe();
                }
                Arrays.fill(rawBytes, 0, rawBytes.length, (byte) 0);
                return backupPreview;
            } catch (Throwable failure) {
                // rawBytes is still null if the failure came before the read finished, so there is
                // nothing to wipe in that case.
                if (rawBytes != null) {
                    Arrays.fill(rawBytes, 0, rawBytes.length, (byte) 0);
                }
                throw failure;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException leave unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    @Override // unnamed.BinaryOperation
    public final Object invoke(Object obj, Object obj2) {
        // Cases that exist only for their side effects return UnitType.a.
        try {
            byte[] bArr;
            int i = this.kind;
            UnitType unit = UnitType.a;
            switch (i) {
                case 30: {
                    // A finished timed step leaves its connection's pending and waiting sets.
                    RelayConnection connection = (RelayConnection) this.operand;
                    connection.pending.remove(this.extra);
                    connection.waiters.remove(this.extra);
                    return unit;
                }
                case 31: {
                    // An opened (or failed) stream gives its slot's use back.
                    RelayClient client = (RelayClient) this.operand;
                    RelayClient.runSafely(client, new SlotRemovalTask(client, (FutureSlot) this.extra));
                    return unit;
                }
                case 0:
                    Context context = (Context) this.operand;
                    Uri uri = (Uri) this.extra;
                    byte[] bArr2 = (byte[]) this.holder;
                    CancellationSignal cancellationSignal = (CancellationSignal) obj;
                    AtomicReference atomicReference = (AtomicReference) obj2;
                    // Writes the bytes to the document and reads the document back; the bytes are wiped either way.
                    try {
                        // Mode "wt" opens the document for writing and truncates it, so the new
                        // bytes replace the old content rather than overwriting only its start.
                        ParcelFileDescriptor parcelFileDescriptorOpenFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "wt", cancellationSignal);
                        if (parcelFileDescriptorOpenFileDescriptor == null) {
                            throw new IllegalStateException("DOCUMENT_UNAVAILABLE".toString());
                        }
                        // atomicReference always holds the descriptor that is open at that moment:
                        // first the write descriptor, then nothing, then the read descriptor.
                        atomicReference.set(parcelFileDescriptorOpenFileDescriptor);
                        try {
                            ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptorOpenFileDescriptor);
                            try {
                                autoCloseOutputStream.write(bArr2);
                                autoCloseOutputStream.flush();
                                try {
                                    // A failed sync is ignored. The bytes are already written and
                                    // flushed, so the write still counts.
                                    autoCloseOutputStream.getFD().sync();
                                } catch (SyncFailedException unused) {
                                }
                            } catch (Throwable failure) {
                                Objects2.closeWith(autoCloseOutputStream, failure);
                                throw failure;
                            }
                            autoCloseOutputStream.close();
                        } catch (Throwable failure) {
                            Objects2.closeWith(parcelFileDescriptorOpenFileDescriptor, failure);
                            throw failure;
                        }
                        parcelFileDescriptorOpenFileDescriptor.close();
                        atomicReference.set(null);
                        // Checking for cancellation between writing and reading lets a cancelled
                        // call skip the read-back.
                        cancellationSignal.throwIfCanceled();
                        ParcelFileDescriptor readDescriptor = context.getContentResolver().openFileDescriptor(uri, "r", cancellationSignal);
                        if (readDescriptor == null) {
                            throw new IllegalStateException("DOCUMENT_NOT_READABLE".toString());
                        }
                        atomicReference.set(readDescriptor);
                        try {
                            bArr = FileDescriptors.readAll(readDescriptor);
                        } catch (Throwable failure) {
                            Objects2.closeWith(readDescriptor, failure);
                            throw failure;
                        }
                        readDescriptor.close();
                        return bArr;
                    } finally {
                        Arrays.fill(bArr2, 0, bArr2.length, (byte) 0);
                    }
                case 1:
                    DraraNexMeetingActivity draraNexMeetingActivity = (DraraNexMeetingActivity) this.operand;
                    MeetingConnection personPublic = (MeetingConnection) this.extra;
                    String str = (String) this.holder;
                    LinearLayout target = (LinearLayout) obj;
                    Task callback = (Task) obj2;
                    int i2 = DraraNexMeetingActivity.ZERO;
                    // Builds a horizontal header row (orientation 0, gravity 16, vertically
                    // centered). It holds a 44dp avatar showing the initial of commitHash, and a
                    // column with commitHash as a 24sp headline and str as a 12.5sp caption.
                    LinearLayout linearLayout = new LinearLayout(draraNexMeetingActivity);
                    linearLayout.setOrientation(0);
                    linearLayout.setGravity(16);
                    linearLayout.setClipChildren(false);
                    String commitHash = personPublic.commitHash;
                    String sessionId = personPublic.sessionId;
                    linearLayout.addView(TableProtocol.avatar(draraNexMeetingActivity, DraraNexMeetingActivity.initialOf(commitHash), 44), new LinearLayout.LayoutParams(draraNexMeetingActivity.dp(44), draraNexMeetingActivity.dp(44)));
                    LinearLayout linearLayout2 = new LinearLayout(draraNexMeetingActivity);
                    linearLayout2.setOrientation(1);
                    linearLayout2.addView(TableProtocol.headline(draraNexMeetingActivity, commitHash, 24.0f));
                    linearLayout2.addView(TableProtocol.caption(draraNexMeetingActivity, str, 12.5f), TableProtocol.marginParams(draraNexMeetingActivity, 2, 0, 0, 28));
                    // Width 0 with weight 1 makes the text column take all the width the avatar
                    // leaves. -2 is WRAP_CONTENT.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    layoutParams.setMarginStart(draraNexMeetingActivity.dp(14));
                    linearLayout.addView(linearLayout2, layoutParams);
                    target.addView(linearLayout);
                    RelayCatalog relayCatalog = draraNexMeetingActivity.meetingState.leftPanel;
                    boolean zAny = false;
                    if (relayCatalog != null) {
                        List selectable = relayCatalog.selectable;
                        if (selectable != null && !selectable.isEmpty()) {
                            Iterator it = selectable.iterator();
                            while (it.hasNext()) {
                                if (((RelayOption) it.next()).open) {
                                    zAny = true;
                                    break;
                                }
                            }
                        }
                    }
                    LinearLayout relayRow = draraNexMeetingActivity.createRelayRow(zAny ? "Invita a un tavolo" : "I tavoli", zAny ? "apparecchia un tavolo insieme" : "apri i tavoli a cui partecipi", "table", "meeting-invite:".concat(sessionId), draraNexMeetingActivity.getPalette().accent, new BoolValue(0, callback, draraNexMeetingActivity, zAny));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.topMargin = TableProtocol.dpToPx(draraNexMeetingActivity, 14.0f);
                    layoutParams2.bottomMargin = TableProtocol.dpToPx(draraNexMeetingActivity, 0.0f);
                    target.addView(relayRow, layoutParams2);
                    List list = draraNexMeetingActivity.meetingState.tables;
                    // The loop adds the replace row once, at the first table whose sessionId
                    // differs from this connection's, and then stops. With no such table the row
                    // is left out.
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        if (!((MeetingConnection) it2.next()).sessionId.equals(sessionId)) {
                            target.addView(draraNexMeetingActivity.createRelayRow("Ha un account nuovo", "sostituisci con il contatto nuovo", "link", "meeting-replace:".concat(sessionId), draraNexMeetingActivity.getPalette().accent, new ActionLambda2(callback, draraNexMeetingActivity, personPublic, 0)));
                            break;
                        }
                    }
                    // The block row is always added last and is drawn in the palette's error
                    // color.
                    target.addView(draraNexMeetingActivity.createRelayRow("Togli la sedia", "interrompi il collegamento e i vecchi accessi", "close", "meeting-block:".concat(sessionId), draraNexMeetingActivity.getPalette().errorColor, new ActionLambda2(callback, draraNexMeetingActivity, personPublic, 1)));
                    return unit;
                case 2:
                    SyncSession2 syncSession2 = (SyncSession2) this.operand;
                    byte[] bArr3 = (byte[]) this.holder;
                    Route sealContext = (Route) this.extra;
                    byte[] data = (byte[]) obj;
                    int iIntValue = ((Integer) obj2).intValue();
                    // A null sealContext fails through ProtocolCodecs.throwMissingValue. Otherwise
                    // the seal step runs inside the tracker's FLUSH_ROUTE_SEAL trace, and its
                    // result is returned as bytes.
                    if (sealContext != null) {
                        return (byte[]) syncSession2.tracker.logger.trace(TableEvent.FLUSH_ROUTE_SEAL, new ProgressCompletionTask(syncSession2, data, iIntValue, bArr3, sealContext));
                    }
                    ProtocolCodecs.throwMissingValue();
                    throw null;
                case 3:
                    DraraNexRelayClient draraNexRelayClient = (DraraNexRelayClient) this.operand;
                    CompletableFuture completableFuture = (CompletableFuture) this.extra;
                    CompletableFuture completableFuture2 = (CompletableFuture) this.holder;
                    RelayOpeningLease relayOpeningLease2 = (RelayOpeningLease) obj;
                    Throwable th = (Throwable) obj2;
                    // The future always leaves the pending set, whatever the outcome. Only a
                    // failure also cancels the paired future in holder.
                    draraNexRelayClient.pendingFutures.remove(completableFuture);
                    if (th != null) {
                        completableFuture2.cancel(false);
                    }
                    return unit;
                case 4:
                    AppSession appSession = (AppSession) this.operand;
                    PeerConnection personCard = (PeerConnection) this.extra;
                    InvitationJournal journal = (InvitationJournal) this.holder;
                    byte[] body = (byte[]) obj;
                    String contentType = (String) obj2;
                    // The arguments arrive as (body, contentType), but sendContent takes the
                    // content type before the body.
                    appSession.sendContent(personCard, contentType, body, new InviteActionLambda(journal, personCard, body, contentType, appSession, 6));
                    return unit;
                case 6:
                    ScheduledTask scheduledTask = (ScheduledTask) this.operand;
                    Disposable disposable = (Disposable) this.extra;
                    CompletableFuture completableFuture3 = (CompletableFuture) this.holder;
                    Throwable th2 = (Throwable) obj2;
                    // The scheduled task is cancelled on every outcome. The DisposeTask is always
                    // handed to the disposable's executor, and a failure additionally closes the
                    // disposable on the calling thread.
                    scheduledTask.cancel(false);
                    java.util.concurrent.Executor executor = disposable.executor;
                    DisposeTask task = new DisposeTask(disposable, completableFuture3);
                    executor.execute(task);
                    if (th2 != null) {
                        disposable.close();
                    }
                    return unit;
                case 7:
                    byte[] bArr4 = (byte[]) this.holder;
                    byte[] bArr5 = (byte[]) this.operand;
                    byte[] bArr6 = (byte[]) this.extra;
                    UnitType unit2 = (UnitType) obj;
                    Throwable th3 = (Throwable) obj2;
                    Arrays.fill(bArr4, 0, bArr4.length, (byte) 0);
                    Arrays.fill(bArr5, 0, bArr5.length, (byte) 0);
                    // Only the first 32 bytes of extra are cleared, so that array must be at least
                    // 32 long or Arrays.fill throws. The other two arrays are cleared in full.
                    Arrays.fill(bArr6, 0, 32, (byte) 0);
                    return unit;
                case 8:
                    Object lock = this.operand;
                    BooleanHolder booleanHolder = (BooleanHolder) this.extra;
                    CompletableFuture completableFuture4 = (CompletableFuture) this.holder;
                    Disposable disposable2 = (Disposable) obj;
                    Throwable th4 = (Throwable) obj2;
                    // Only a failure acts. Under the lock held in operand, it completes the future
                    // with unit unless the flag is already set. A success leaves the future alone.
                    if (th4 != null) {
                        synchronized (lock) {
                            if (!booleanHolder.flag) {
                                completableFuture4.complete(unit);
                            }
                        }
                    }
                    return unit;
                case 9:
                    ScheduledTask scheduledTask2 = (ScheduledTask) this.operand;
                    FutureSlot futureSlot = (FutureSlot) this.extra;
                    RelayClient relayConnection = (RelayClient) this.holder;
                    Object callResult = obj;
                    Throwable th6 = (Throwable) obj2;
                    // The scheduled task is cancelled whether the call succeeded or failed. Only a
                    // failure releases the slot.
                    scheduledTask2.cancel(false);
                    if (th6 != null) {
                        ChannelHandle channel = futureSlot.pendingState;
                        // With no pending channel, the slot's removal is queued on the client's
                        // serial executor. Any error from queuing it is swallowed so the callback
                        // itself never fails.
                        if (channel == null) {
                            try {
                                MessageChannel executor2 = relayConnection.executor;
                                RunnableTask connectionTask = new RunnableTask(5, new SlotRemovalTask(futureSlot, relayConnection));
                                ((SerialExecutor) executor2).execute(connectionTask);
                            } catch (Throwable ignored) {
                            }
                        } else {
                            // The channel's close handler fails the slot and removes it once closed.
                            channel.close();
                        }
                    }
                    return unit;
                case 10:
                    RelayNotificationTransport relayNotificationTransport = (RelayNotificationTransport) this.operand;
                    Exception exception = (Exception) this.extra;
                    RelaySession terminationHandler = (RelaySession) this.holder;
                    UnitType unit5 = (UnitType) obj;
                    // Cases 10 and 11 make the same call. They differ only in whether extra is
                    // typed as Exception or Throwable.
                    RelaySession.onFinished(relayNotificationTransport, exception, terminationHandler, (Throwable) obj2);
                    return unit;
                case 11:
                    RelayNotificationTransport relayNotificationTransport2 = (RelayNotificationTransport) this.operand;
                    Throwable cause = (Throwable) this.extra;
                    RelaySession terminationHandler2 = (RelaySession) this.holder;
                    UnitType unit6 = (UnitType) obj;
                    RelaySession.onFinished(relayNotificationTransport2, cause, terminationHandler2, (Throwable) obj2);
                    return unit;
                case 12:
                    RelayNotifyClient relayNotifyClient = (RelayNotifyClient) this.operand;
                    CompletableFuture completableFuture5 = (CompletableFuture) this.extra;
                    Slot slot = (Slot) this.holder;
                    UnitType unit4 = (UnitType) obj;
                    Throwable th5 = (Throwable) obj2;
                    // Under stateLock, a future that is already done is left untouched, so a late
                    // outcome cannot complete it twice. A failure is passed straight on. A success
                    // submits a follow-up request, stores its future in the slot, and completes
                    // this future when that request completes.
                    synchronized (relayNotifyClient.stateLock) {
                        if (!completableFuture5.isDone()) {
                            if (th5 != null) {
                                completableFuture5.completeExceptionally(th5);
                            } else {
                                CompletableFuture futureSubmitRequest = relayNotifyClient.submitRequest(null, null, new ErrorReporter(13));
                                slot.pattern = futureSubmitRequest;
                                FutureCompleter2 in = new FutureCompleter2(completableFuture5, 7);
                                futureSubmitRequest.whenComplete(new TypedDispatchConsumer(in, 22));
                            }
                        }
                    }
                    return unit;
                default:
                    RelayNotifyClient relayNotifyClient2 = (RelayNotifyClient) this.operand;
                    RelayNotifyPairEvent relayNotifyPairEvent = (RelayNotifyPairEvent) this.extra;
                    ReservationStatus reservationStatus = (ReservationStatus) this.holder;
                    long jLongValue = ((Long) obj).longValue();
                    NotifyHello frame = (NotifyHello) obj2;
                    // Encoding requires the v2 protocol. Otherwise the call fails with CONFIG
                    // before any lock is taken.
                    if (!relayNotifyClient2.v2Protocol) {
                        RelayProtocol2.fail(ConnectionErrorCode.CONFIG);
                        throw null;
                    }
                    Object obj3 = relayNotifyClient2.pendingLock;
                    // The closed check, the owner check and the encoding all happen under the
                    // event's monitor. The frame is therefore built from the event fields in the
                    // same state the checks saw.
                    synchronized (relayNotifyPairEvent) {
                        if (relayNotifyPairEvent.closed) {
                            RelayProtocol2.fail(ConnectionErrorCode.CLOSED);
                            throw null;
                        }
                        // The event must be owned by this client's pendingLock object, compared by
                        // identity. Otherwise the call fails with STATE.
                        if (relayNotifyPairEvent.owner != obj3) {
                            RelayProtocol2.fail(ConnectionErrorCode.STATE);
                            throw null;
                        }
                        byte[] bArr7 = PairProofCodec.REQUEST_MAGIC;
                        bArr = PairProofCodec.encodeFrame(reservationStatus.wireCode, jLongValue, relayNotifyPairEvent.keyMaterial, relayNotifyPairEvent.firstId, relayNotifyPairEvent.secondId, relayNotifyPairEvent.tokenMaterial);
                    }
                    return bArr;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override // unnamed.Processor
    public final Object decryptEnvelope(Object obj, Object obj2, Object obj3, Object obj4) {
        if (this.kind == 32) {
            // The receipt key of an authenticated envelope (operand): route, scope and encryption key.
            try {
                // A missing digest algorithm is a platform fault, not bad input, so it becomes an
                // IllegalStateException.
                return SessionKeyDeriver.deriveReceiptKey((byte[]) obj3, (byte[]) obj, (byte[]) obj2, (byte[]) this.operand);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // Expects holder to be a 256-byte envelope and operand a 32-byte key. Any other length
            // fails the requirement before decryption is attempted.
            byte[] bArr9 = (byte[]) this.holder;
            byte[] bArr10 = (byte[]) this.operand;
            SessionKeyDeriver sessionKeyDeriver = (SessionKeyDeriver) this.extra;
            byte[] plaintext = (byte[]) obj;
            byte[] sequenceBytes = (byte[]) obj2;
            byte[] threadId = (byte[]) obj3;
            byte[] entryId = (byte[]) obj4;
            if (bArr9.length != 256 || bArr10.length != 32) {
                ErrorReporter.throwIllegalArgument("Failed requirement.");
                return null;
            }
            // Envelope layout: 32-byte header, 12-byte GCM nonce, then the sealed notice.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is DECRYPT_MODE. threadId is the AES key and the tag is 128 bits.
            cipher.init(2, new SecretKeySpec(threadId, "AES"), new GCMParameterSpec(128, bArr9, 32, 12));
            byte[] aadContext = "DraraNex/table-entry-notice/1/envelope\0".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The additional data is the fixed context label, then obj, then sequenceBytes. Any
            // change in either argument makes the tag check fail.
            cipher.updateAAD(ByteArrays.concat(ByteArrays.concat(aadContext, plaintext), sequenceBytes));
            // Decrypting 256 − 44 = 212 bytes, including the 16-byte tag, yields exactly 196
            // bytes. A wrong tag throws here and leaves through rethrow.
            byte[] bArrDoFinal = cipher.doFinal(bArr9, 44, bArr9.length - 44);
            byte[] bArrB15 = null;
            byte[] bArrK14 = null;
            byte[] bArrB14 = null;
            byte[] bArrB = null;
            try {
                // The decrypted notice is laid out as: byte 0 equal to 2, bytes 1–16, bytes 17–48
                // equal to operand, a 64-byte signature at 49–112, and bytes 113–144 equal to the
                // envelope's 32-byte header.
                if (bArrDoFinal.length != 196 || bArrDoFinal[0] != 2) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] bArrB1 = ByteArrays.copyRange(bArr9, 0, 32);
                byte[] bArrB13 = ByteArrays.copyRange(bArrDoFinal, 113, 145);
                try {
                    // MessageDigest.isEqual compares in constant time. Both copies are wiped
                    // whether or not they match.
                    if (!MessageDigest.isEqual(bArrB1, bArrB13)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } finally {
                    Arrays.fill(bArrB1, 0, bArrB1.length, (byte) 0);
                    Arrays.fill(bArrB13, 0, bArrB13.length, (byte) 0);
                }
                if (!MessageDigest.isEqual(bArr10, ByteArrays.copyRange(bArrDoFinal, 17, 49))) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                bArrB15 = ByteArrays.copyRange(bArrDoFinal, 1, 17);
                // The signed message is the "signature" notice bytes, then obj, sequenceBytes,
                // operand, and bytes 1–16 of the notice. The signature is checked against entryId.
                bArrK14 = ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(ProtocolCodec.noticeBytes("signature"), plaintext), sequenceBytes), bArr10), bArrB15);
                bArrB14 = ByteArrays.copyRange(bArrDoFinal, 49, 113);
                if (!TableProtocol.verifySignature(entryId, bArrK14, bArrB14)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                bArrB = SessionKeyDeriver.derive(threadId, plaintext, sequenceBytes, bArr9);
                Result2 result = new Result2(bArrB15, bArrB);
                // Clearing the locals hands both arrays to the result, so the finally block does
                // not wipe them. On any failure they are still set and get wiped.
                bArrB15 = null;
                bArrB = null;
                return result;
            } finally {
                Arrays.fill(bArrDoFinal, 0, bArrDoFinal.length, (byte) 0);
                if (bArrB15 != null) {
                    Arrays.fill(bArrB15, 0, bArrB15.length, (byte) 0);
                }
                if (bArrK14 != null) {
                    Arrays.fill(bArrK14, 0, bArrK14.length, (byte) 0);
                }
                if (bArrB14 != null) {
                    Arrays.fill(bArrB14, 0, bArrB14.length, (byte) 0);
                }
                if (bArrB != null) {
                    Arrays.fill(bArrB, 0, bArrB.length, (byte) 0);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, and the cast is erased, so checked
        // exceptions pass through unchanged. The RuntimeException return type lets callers write
        // throw rethrow(t) as a statement that ends the branch.
        throw (T) thrown;
    }
}
