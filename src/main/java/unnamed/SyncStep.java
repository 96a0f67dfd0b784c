package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One completion step for many call sites, picked by mode; the target's type depends on the
 * mode. Each step runs when the future it is attached to completes, with its result and failure.
 */
public final class SyncStep implements BinaryOperation {
    public final int mode;
    public final Object target;

    public SyncStep(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Mode 22 (target: the service's validity check): answers a provisioning challenge with its
     * proof-of-work counter, searched while the service stays valid and the client stays open.
     */
    public long computeDeadline(RecoveryProvisionChallenge challenge, Task clientOpen) {
        Task active = new Action((ResourceCallTask) this.target, clientOpen, 15);
        return ProtocolFrames.solvePow(new ActiveSession(challenge.version, challenge.expiry, challenge.nonce, challenge.secret), active);
    }

    /** invoke under the name a meeting mailbox's creation calls it by, with the ticket and its keys. */
    public Object onCreated(Object ticket, Object keys) {
        return invoke(ticket, keys);
    }

    public Object invoke(Object result, Object failure) {
        switch (this.mode) {
            case 0: {
                // A pair session's CANCEL went out (or failed): its buffer is marked done and the
                // coordinator is woken, so the next pass finishes the session.
                RecoveryStore2 flags = (RecoveryStore2) this.target;
                ((AtomicBoolean) flags.counterSource).set(true);
                ((Task) flags.backing).invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                // The lease's preparation ended: a failure closes the lease and reports it; a
                // prepared resource is kept while the lease is still open, else released.
                OfferLease lease = (OfferLease) this.target;
                if (failure != null) {
                    lease.close();
                    try {
                        lease.onFailure.invoke();
                    } catch (Throwable ignored) {
                        // The lease is closed either way.
                    }
                    return Unit.INSTANCE;
                }
                boolean kept = false;
                synchronized (lease) {
                    if (lease.state != TransferState.CLOSED && !lease.cancelled && result instanceof AsyncProvider) {
                        lease.resource = (AsyncProvider) result;
                        lease.recordEvent("LOCAL_PREPARE_DONE");
                        kept = true;
                    }
                }
                if (!kept && result instanceof AutoCloseable) {
                    try {
                        ((AutoCloseable) result).close();
                    } catch (Exception ignored) {
                        // Nothing holds the resource any more.
                    }
                }
                return Unit.INSTANCE;
            }
            case 2:
                // The delivery request ended, so the channel takes the next one.
                ((PersonaDeliveryChannel) this.target).delivering.set(false);
                return Unit.INSTANCE;
            case 4:
                // The account screen's refresh read the recovery file status: it is shown.
                ((org.draranex.app.DraraNexAccountActivity) this.target).showKitStatus((RecoveryFileStatus) failure);
                return Unit.INSTANCE;
            case 5:
                // The digital-copy sheet of the account's words: its content column takes the
                // prepared layout.
                ((android.widget.LinearLayout) result).addView((android.view.View) this.target);
                return Unit.INSTANCE;
            case 6:
                // An account import's words and recovery file: the file must open with the words
                // (the kit's sequence is given back) before the account is recovered from it.
                return ((SecureVault) this.target).insertRecord((char[]) result, (byte[]) failure);
            case 7:
                // The meeting screen's account refresh: the recovery file status it read shows.
                ((org.draranex.app.DraraNexMeetingActivity) this.target).applyStatus((RecoveryFileStatus) failure);
                return Unit.INSTANCE;
            case 9:
                // The previous teardown finished; the sync that waited for it runs now.
                ((NotificationController) this.target).sync();
                return Unit.INSTANCE;
            case 15: {
                // The appearance sheet (target: its DialogController): one button a theme, the
                // current one marked; a tap keeps the choice and closes the sheet.
                DialogController controller = (DialogController) this.target;
                android.widget.LinearLayout column = (android.widget.LinearLayout) result;
                column.addView(TableProtocol.createDisplayText(controller.activity, "Aspetto", 24.0F));
                ThemeSettings current = ThemeHelper.loadTheme(controller.activity);
                for (Object value : ThemeSettings.VALUES) {
                    ThemeSettings theme = (ThemeSettings) value;
                    String label = theme.displayName.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + theme.displayName.substring(1);
                    column.addView(TableProtocol.createActionButton(controller.activity, label,
                            theme == current ? ButtonStyle.PRIMARY : ButtonStyle.SOFT, "theme-" + theme.value, null,
                            new DispatchAction(controller, theme, failure, 2), 48),
                            TableProtocol.createMarginParams(controller.activity, 10, 0, 0, 28));
                }
                return Unit.INSTANCE;
            }
            case 16: {
                // The session step ended before its deadline, so its timeout is cancelled.
                ScheduledTask timeout = (ScheduledTask) this.target;
                if (timeout != null) {
                    timeout.cancel(false);
                }
                return Unit.INSTANCE;
            }
            case 19:
                // Every listener of the reception finished closing: the reception is closed.
                ((NotificationReception) this.target).closeFuture.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 23:
                // A relay call of the return-route ledger reports a notification hint (relay key
                // id, hint): it goes on to the ledger's hint notifier.
                return ((SessionUpdater) ((CerchiaLedger) this.target).monitor).handleUpdate(result, failure);
            case 25:
                // The event loop and the client's close both finished: the client is down.
                ((RelayClient) this.target).readyFuture.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 26:
                // The pending session finished after close: the transport is closed.
                ((RelayNotificationTransport) this.target).closedFuture.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 27:
                // Encodes a notify signal request under the id about to be assigned: no payload.
                return ((RelayNotifySignal) this.target).seal(((Number) result).longValue(), (NotifyHello) failure, null, null);
            case 29:
                // Every relay client reported closed.
                ((RelaySession2) this.target).closeFuture.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 30: {
                // A new meeting's session ticket and mailbox keys (target: the meeting's store) are
                // kept before CREATE is sent, so the same CREATE can be sent again from them.
                Store store = (Store) this.target;
                store.put("create-ticket", (byte[]) result);
                for (Object item : ((java.util.Map) failure).entrySet()) {
                    java.util.Map.Entry key = (java.util.Map.Entry) item;
                    store.put("create-key-" + ((Direction) key.getKey()).code, (byte[]) key.getValue());
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("No completion step for mode " + this.mode);
        }
    }
}
