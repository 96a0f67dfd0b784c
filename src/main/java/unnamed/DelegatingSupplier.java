/*
 * Acts as a bound method reference whose invoke picks one receiver call by switchId, so a single
 * class can serve as many small callbacks. The base class receives the receiver, its class, a
 * method name and a JVM descriptor, and invoke casts that receiver to the type the chosen case
 * needs. The two typed constructors fix the id: 27 reads a session's currentTime and 28 reads a
 * lease's open holder. The general constructor accepts any id. Calls without a result return
 * Unit.INSTANCE, so every case yields an object.
 */
package unnamed;

import java.util.Set;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;

public final class DelegatingSupplier extends CallableReference implements Task {

    /**
     * Chooses the branch in invoke; the receiver given to the constructor must match that branch's
     * cast, or invoke fails with ClassCastException.
     */
    public final int switchId;

    public DelegatingSupplier(SecureSession3 secureSession3) {
        // The descriptor now()J names a no-argument method returning long, and case 27 returns the
        // session's currentTime.
        super(0, secureSession3, SecureSession3.class, "now", "now()J");
        this.switchId = 27;
    }

    @Override
    public final Object invoke() {
        ResourceGate resourceGate;
        boolean bl2;
        int n = this.switchId;
        switch (n) {
            case 0: {
                return ((ResourceGate) this.receiver).refresh();
            }
            case 1: {
                resourceGate = (ResourceGate) this.receiver;
                // Refresh and the null check run under the gate's monitor, so other code
                // synchronized on the gate cannot change current between them; the result is true
                // when refresh left nothing current.
                synchronized (resourceGate) {
                    resourceGate.refresh();
                    bl2 = resourceGate.current == null;
                }
                return bl2;
            }
            case 2: {
                return ((ResourceGate) this.receiver).refresh();
            }
            case 3: {
                resourceGate = (ResourceGate) this.receiver;
                synchronized (resourceGate) {
                    resourceGate.refresh();
                    bl2 = resourceGate.current == null;
                }
                return bl2;
            }
            case 4: {
                return ((LocalDeadlineWindow) this.receiver).isOpen();
            }
            case 5: {
                return ((PeerLink) this.receiver).isActive();
            }
            case 6: {
                return ((OfferLease) this.receiver).canOffer();
            }
            case 7: {
                return ((Dispatcher) this.receiver).reservedIds();
            }
            case 8: {
                return ((ManagedSession) this.receiver).isActive();
            }
            case 9: {
                return ((PendingRoute) this.receiver).isResolved();
            }
            case 10: {
                return ((ReservationHandle) this.receiver).isUsable();
            }
            case 11: {
                return ((ReservationHandle) this.receiver).isUsable();
            }
            case 12: {
                return ((TokenGate) this.receiver).isReady();
            }
            case 13: {
                return ((TokenGate) this.receiver).isReady();
            }
            case 14: {
                return ((ReservationHandle) this.receiver).isUsable();
            }
            case 15: {
                return ((TokenGate) this.receiver).isReady();
            }
            case 16: {
                return ((TokenGate) this.receiver).isReady();
            }
            case 17: {
                return ((TokenGate) this.receiver).isReady();
            }
            case 18: {
                return ((TokenGate) this.receiver).isReady();
            }
            case 19: {
                int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                return ((DraraNexAccountActivity) this.receiver).privateUiAdmitted();
            }
            case 20: {
                int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                return ((DraraNexAccountActivity) this.receiver).privateUiAdmitted();
            }
            case 21: {
                ((SecureVault) this.receiver).releaseAll();
                return Unit.INSTANCE;
            }
            case 22: {
                ((SecureVault) this.receiver).releaseAll();
                return Unit.INSTANCE;
            }
            case 23: {
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                return ((DraraNexActivity) this.receiver).canShowUi();
            }
            case 24: {
                int flags = DraraNexApplication.DEFAULT_FLAGS;
                DraraNexApplication draraNexApplication = (DraraNexApplication) this.receiver;
                draraNexApplication.resetSession();
                // The session is reset before the controller's sync coordinator runs, and the
                // coordinator's result becomes the return value.
                return draraNexApplication.getController().syncCoordinator.invoke();
            }
            case 25: {
                return ((NotificationController) this.receiver).syncCoordinator.invoke();
            }
            case 26: {
                int flags = DraraNexApplication.DEFAULT_FLAGS;
                ((DraraNexApplication) this.receiver).resetSession();
                return Unit.INSTANCE;
            }
            case 27: {
                return ((SecureSession3) this.receiver).currentTime();
            }
            case 28: {
                return ((AccountLiveLease) this.receiver).open.get();
            }
            case 29: {
                return ((DraraNexApplication) this.receiver).accountServices.getValue();
            }
            case 30: {
                ((PendingRoute) this.receiver).release();
                return Unit.INSTANCE;
            }
            default: {
                // Any id not listed above, including negative ones, reaches this branch and needs
                // a NoteClient receiver.
                return ((NoteClient) this.receiver).current();
            }
        }
    }

    public DelegatingSupplier(int n, Object object, Class clazz, String string, String string2, int n2) {
        super(n, object, clazz, string, string2);
        // The id is stored as given; invoke checks it only through the switch.
        this.switchId = n2;
    }

    public DelegatingSupplier(AccountLiveLease accountLiveLease) {
        super(0, accountLiveLease, AccountLiveLease.class, "isCurrent", "isCurrent()Z");
        this.switchId = 28;
    }
}
