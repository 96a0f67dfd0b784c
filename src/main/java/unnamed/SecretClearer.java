/*
 * Zeroes a byte-array secret, then, depending on the mode, either closes the session's pending
 * route resource or marks the route cancelled.
 */
package unnamed;

import java.util.Arrays;

public final class SecretClearer implements BinaryOperation {
    public final ManagedSession session;
    public final int mode;

    public SecretClearer(ManagedSession session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public Object clearSecret(Object name, Object secret) {
        int mode = this.mode;
        switch (mode){
            case 0: {
                // The secret must be a byte array, or the cast throws.
                Arrays.fill((byte[])secret, (byte)0);
                PendingRoute route = this.session.descriptor;
                // compareAndSet lets only the first caller that sees the route active close its
                // resource, even across repeated or concurrent calls.
                if (route.active.compareAndSet(true, false)) {
                    route.resource.close();
                }

                return Unit.INSTANCE;
            }
            default: {
                Arrays.fill((byte[])secret, (byte)0);
                // This mode only raises the cancelled flag and closes nothing.
                session.descriptor.cancelled.set(true);
                return Unit.INSTANCE;
            }
        }
    }
}
