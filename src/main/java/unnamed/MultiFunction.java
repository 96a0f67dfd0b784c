/*
 * Bundles many small one-argument functions into one class, and the mode given to the constructor
 * selects the single function invoke() applies to its argument. Several modes ignore the argument
 * and return Unit. Others turn a byte into two lowercase hex digits, recycle a Bitmap, zero a byte
 * array, read a field, draw a random number, or build a profile or endpoint view. The default mode
 * builds an EndpointSet from an account's relay endpoints, and it needs at least one INGRESS
 * endpoint to do so.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.EditText;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MultiFunction implements Action2, Operation {
    // Selects which of the functions invoke() applies.
    public final int getShortLE;

    /**
     * The mode is fixed for the object's life; values 0 to 28 have their own cases and any other
     * value takes the default endpoint-set branch.
     */
    public MultiFunction(int mode) {
        this.getShortLE = mode;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        switch (this.getShortLE) {
            case 0:
                return unit;
            case 1:
                // Masking with 0xff keeps a negative byte from sign-extending, so (byte) -1
                // formats as "ff" and 10 as "0a"; the copyOf call just yields a one-element
                // argument array.
                return String.format("%02x",
                        Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) value).byteValue() & 0xff)}, 1));
            case 2: {
                Bitmap bitmap = (Bitmap) value;
                bitmap.recycle();
                return unit;
            }
            case 3: {
                Bitmap bitmap = (Bitmap) value;
                bitmap.recycle();
                return unit;
            }
            case 4: {
                byte[] bytes = (byte[]) value;
                // The array is zeroed in place, so the caller's own array is cleared.
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                return unit;
            }
            case 5:
                return ((MediaPayload) value).bytes;
            case 6:
                return String.format("%02x",
                        Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) value).byteValue() & 0xff)}, 1));
            case 7: {
                // This gives the same output as the %02x cases by a different route: 10 becomes
                // "a" in radix 16, and padStart widens it to "0a".
                int unsigned = ((Byte) value).byteValue() & 0xff;
                Checks.checkRadix(16);
                String hex = Integer.toString(unsigned, 16);
                return StringPadding.padStart(2, hex);
            }
            case 8:
                // A fresh SecureRandom is made on each call; the result lies in 0 to value minus
                // 1, and a value that is not positive makes nextInt throw
                // IllegalArgumentException.
                return new SecureRandom().nextInt((Integer) value);
            case 9:
                return String.format("%02x",
                        Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) value).byteValue() & 0xff)}, 1));
            case 10: {
                ProfileSource source = (ProfileSource) value;
                IdentityKeyPair identity = source.identity;
                RecoveryAccountDescriptor record = source.descriptor;
                return new ProfileView(identity, record);
            }
            case 11: {
                int unsigned = ((Byte) value).byteValue() & 0xff;
                Checks.checkRadix(16);
                String hex = Integer.toString(unsigned, 16);
                return StringPadding.padStart(2, hex);
            }
            case 12:
                return ((EditText) value).getText().toString();
            case 13:
                return unit;
            case 14:
                // This mode always throws, whatever the argument.
                throw new RelayServiceException(ErrorKind2.TRUST);
            case 15:
                return unit;
            case 16: {
                PendingRequest2 request = (PendingRequest2) value;
                ContactState state;
                try {
                    state = (ContactState) request.source.get();
                } catch (Exception e) {
                    request.future.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                    state = ContactState.CONTACT;
                }
                return state;
            }
            case 17:
                // The result is true once the future has completed in any way, including
                // exceptionally.
                return ((PendingRequest2) value).future.isDone();
            case 18:
                return unit;
            case 19:
                return unit;
            case 20:
                return unit;
            case 21:
                return unit;
            case 22:
                return unit;
            case 23:
                return unit;
            case 24:
                return String.format("%02x",
                        Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) value).byteValue() & 0xff)}, 1));
            case 25:
                return ((RelayServiceEndpoint) value).kind.code;
            case 26:
                return ((RelayServiceEndpoint) value).host;
            case 27:
                return ((RelayServiceEndpoint) value).port;
            case 28:
                return ((RelayServiceEndpoint) value).address;
            default: {
                // Default mode: the first INGRESS endpoint in the account's order becomes the
                // route's main entry.
                AccountRecord2 account = (AccountRecord2) value;
                Iterable endpoints = account.endpoints;
                ArrayList ingress = new ArrayList<>();
                for (Object item : endpoints) {
                    if (((RelayServiceEndpoint) item).kind == EventKind.INGRESS) {
                        ingress.add(item);
                    }
                }
                EndpointSet result;
                if (ingress.size() > 0) {
                    NotificationReceiveEndpoint info = EndpointMapper.toInfo((RelayServiceEndpoint) ingress.get(0));
                    ArrayList keyed = new ArrayList<>();
                    for (Object item : endpoints) {
                        // Only endpoints whose kind is keyed go into the map, each stored under
                        // its own key; if two share a key, the later one's info replaces the
                        // earlier one at the first one's position.
                        if (((RelayServiceEndpoint) item).kind.keyed) {
                            keyed.add(item);
                        }
                    }
                    int capacity = kotlin.collections.MapsKt.mapCapacity(CollectionUtil.sizeOrDefault(keyed));
                    // The map starts with room for at least 16 entries, even when there are few
                    // keyed endpoints.
                    if (capacity < 16) {
                        capacity = 16;
                    }
                    Map map = new LinkedHashMap<>(capacity);
                    int size = keyed.size();
                    for (int index = 0; index < size; index++) {
                        RelayServiceEndpoint endpoint = (RelayServiceEndpoint) keyed.get(index);
                        map.put(endpoint.key, EndpointMapper.toInfo(endpoint));
                    }
                    IngressRoute route = new IngressRoute(info, map);
                    // The LIVE, NOTE and NOTIFY entries are each chosen from the whole account by
                    // EndpointMapper.select.
                    result = new EndpointSet(route,
                            EndpointMapper.select(account, EventKind.LIVE),
                            EndpointMapper.select(account, EventKind.NOTE),
                            EndpointMapper.select(account, EventKind.NOTIFY));
                } else {
                    // With no INGRESS endpoint, the requirement failure is reported through
                    // Failures.illegalArgument.
                    Failures.illegalArgument("Failed requirement.");
                    result = null;
                }
                return result;
            }
        }
    }
}
