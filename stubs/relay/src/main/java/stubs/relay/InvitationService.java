// Part of the stand-in for the relay that users run, for runs and tests here: the invitations of the PROVISION
// endpoint's port 9446. It tells the relay's membership transport and owner, keeps each sealed invitation that a member
// publishes under the key its guest will fetch it by, and hands it to the first fetch. Invitations are end to end:
// it stores their bytes.
package stubs.relay;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class InvitationService {
    static final byte[] ACKNOWLEDGED = {1};

    /** What the relay knows of its members: whether a membership header admits the request [body] to [path]. */
    public interface Members {
        boolean admits(String path, byte[] body, byte[] membership);
    }

    /** The relay's members; while none are set, no publish is admitted. */
    public Members members;
    final String serviceId;
    final Map<ByteBuffer, byte[]> sealedByKey = new HashMap<>();
    final Set<ByteBuffer> ids = new HashSet<>();

    public InvitationService(String serviceId) {
        this.serviceId = serviceId;
    }

    /** Answers one request to [path] with its lower-case [headers] and [body]; null for a path it doesn't serve. */
    public synchronized RelayV2Service.Answer handle(String path, Map<String, String> headers, byte[] body) {
        try {
            switch (path) {
                case "/relay-membership/v1/invitation-capabilities":
                    if (body.length != 1 || body[0] != (byte) 0xa0) {
                        return new RelayV2Service.Answer(400, new byte[0]);
                    }
                    return new RelayV2Service.Answer(200,
                            Cbor.encode(Cbor.map(0, "DRARANEX-RELAY-MEMBERSHIP-TRANSPORT/1", 1, 1, 2, this.serviceId)));
                case "/relay-membership/v1/invitation-publish":
                    return publish(headers.get("x-draranex-membership"), body);
                case "/relay-membership/v1/invitation-fetch": {
                    TreeMap<?, ?> request = (TreeMap<?, ?>) Cbor.decode(body);
                    if (request.size() != 2 || !"DRARANEX-INVITATION-FETCH/1".equals(request.get(0L))) {
                        return new RelayV2Service.Answer(400, new byte[0]);
                    }
                    byte[] sealed = this.sealedByKey.remove(ByteBuffer.wrap((byte[]) request.get(1L)));
                    return sealed == null ? new RelayV2Service.Answer(404, new byte[0]) : new RelayV2Service.Answer(200, sealed);
                }
                default:
                    return null;
            }
        } catch (RuntimeException malformed) {
            return new RelayV2Service.Answer(400, new byte[0]);
        }
    }

    /**
     * {0: publish tag, 1: invitation id, 2: secret hash, 3: epoch, 4: the guest's fetch key, 5: sealed invitation},
     * from a member -> 0x01. An id or a fetch key that was published before is refused.
     */
    RelayV2Service.Answer publish(String membership, byte[] body) {
        byte[] token;
        try {
            token = membership == null ? null : Base64.getDecoder().decode(membership);
        } catch (IllegalArgumentException invalid) {
            token = null;
        }
        if (token == null || this.members == null || !this.members.admits("/relay-membership/v1/invitation-publish", body, token)) {
            return new RelayV2Service.Answer(403, new byte[0]);
        }
        TreeMap<?, ?> request = (TreeMap<?, ?>) Cbor.decode(body);
        byte[] id = (byte[]) request.get(1L);
        byte[] key = (byte[]) request.get(4L);
        byte[] sealed = (byte[]) request.get(5L);
        if (request.size() != 6 || !"DRARANEX-INVITATION-PUBLISH/1".equals(request.get(0L)) || id.length != 16
                || ((byte[]) request.get(2L)).length != 32 || (Long) request.get(3L) < 1 || key.length != 32
                || sealed.length < 30) {
            return new RelayV2Service.Answer(400, new byte[0]);
        }
        if (this.ids.contains(ByteBuffer.wrap(id)) || this.sealedByKey.containsKey(ByteBuffer.wrap(key))) {
            return new RelayV2Service.Answer(409, new byte[0]);
        }
        this.ids.add(ByteBuffer.wrap(Arrays.copyOf(id, id.length)));
        this.sealedByKey.put(ByteBuffer.wrap(Arrays.copyOf(key, key.length)), sealed);
        return new RelayV2Service.Answer(200, ACKNOWLEDGED);
    }
}
