/*
 * Pairs a recovery route context with a write grant verified against it, plus an optional consent
 * gate hint and a consent generation. The constructor verifies the incoming grant and keeps only
 * its secret bytes. Each accessor that returns a RecoveryRouteGrant rebuilds and re-verifies it
 * from those bytes through basis. grantKey joins the owner key, the store's backing and state, and
 * the writer key into one colon-separated string. The two build methods put context and grant into
 * a CBOR map through buildRequest, which appends the optional fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RecoveryWriteGrantEntry {
    public final RecoveryRouteContext context;
    // The context, read as the route the grant writes along.
    public final RecoveryRouteContext route;
    public final RecoveryNotificationHint consentGate;
    /** The consent gate under the names the ledger and the trust store read: the grant's hint. */
    public final RecoveryNotificationHint hint;
    public final RecoveryNotificationHint notificationHint;
    public final long consentGeneration;
    public final byte[] grant;

    public RecoveryWriteGrantEntry(RecoveryRouteContext context, RecoveryRouteGrant grant, RecoveryNotificationHint consentGate, long consentGeneration) {
        this.consentGate = consentGate;
        this.hint = consentGate;
        this.notificationHint = consentGate;
        this.consentGeneration = consentGeneration;
        this.context = this.route = context;
        // The bound 9007199254740992 is 2^53, so the generation stays within the integers a double
        // holds exactly; negative values are refused too.
        ListFactory.require(0 <= consentGeneration && consentGeneration < 9007199254740992L);
        // Only the secret of the verified grant is stored; basis rebuilds the grant from it
        // against the context on each call.
        this.grant = Utils.verifyRouteGrant(grant.getSecret(), context).getSecret();
    }

    public RecoveryWriteGrantEntry(RecoveryRouteContext recoveryRouteContext, RecoveryRouteGrant recoveryRouteGrant, RecoveryNotificationHint recoveryNotificationHint, long generation, int defaults) {
        // Bit 4 of defaults drops the hint and bit 8 resets the generation to 0. For example,
        // defaults 12 gives an entry with no hint and generation 0.
        this(recoveryRouteContext, recoveryRouteGrant, (defaults & 4) != 0 ? null : recoveryNotificationHint, (defaults & 8) != 0 ? 0L : generation);
    }

    public final String grantKey() {
        // The store comes from basis(), so each key computation re-verifies the grant.
        RecoveryStore2 store = basis().peer;
        RecoveryRouteContext recoveryRouteContext = this.context;
        String owner = ByteArrays.join(recoveryRouteContext.ownerIdentity.keyOne.getBytes(), new MultiFunction(9));
        String backing = (String) store.backing;
        String state = ByteArrays.join(((ImmutableBytes) store.stateV).getBytes(), new MultiFunction(9));
        String peer = ByteArrays.join(recoveryRouteContext.writerIdentity.keyOne.getBytes(), new MultiFunction(9));
        // The parts are concatenated as owner:backing:state:peer, where owner and peer are the
        // joined bytes of the owner and writer identities' first keys.
        return TextUtil.finish(HashUtil.concatAll(owner, ":", backing, ":", state), ":", peer);
    }

    /** The grant this entry holds, verified against its context. */
    public final RecoveryRouteGrant grant() {
        return basis();
    }

    /** The route replies to this grant go back through: the grant as verified against its context. */
    public final RecoveryRouteGrant returnRoute() {
        return basis();
    }

    /** The slot this grant fills (grantKey as bytes): a newer grant for the same route has the same key. */
    public final ImmutableBytes key() {
        return new ImmutableBytes(grantKey().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The grant's route, as the service checks of a received proposal read it. */
    public final RecoveryRouteGrant getMeeting() {
        return basis();
    }

    public final RecoveryRouteGrant basis() {
        return Utils.verifyRouteGrant(this.grant, this.context);
    }

    public final CborMap buildContextGrant() {
        return buildRequest(new ValuePair("context", new CborByteString(this.context.encodeDescriptors())), new ValuePair("grant", new CborByteString(this.grant)));
    }

    public final CborMap buildGrantContext() {
        return buildRequest(new ValuePair("context", this.context.buildDescriptorFields()), new ValuePair("grant", new CborByteString(this.grant)));
    }

    public final CborMap buildRequest(ValuePair... valuePairs) {
        RecoveryNotificationHint recoveryNotificationHint = this.consentGate;
        // The hint is encoded once here and the bytes are reused for the "notify" entry.
        byte[] notifyBytes = recoveryNotificationHint != null ? recoveryNotificationHint.encode() : null;
        try {
            List requested = ByteArrays.asList(valuePairs);
            // A generation of 0 and a null hint are both left out of the map. With defaults 12,
            // only the requested context and grant pairs are encoded.
            List generation = this.consentGeneration == 0L ? EmptyLists.EMPTY : ListFactory.listOf(new ValuePair("consentGeneration", new CborInteger(this.consentGeneration)));
            ArrayList combined = ListUtil.plus(requested, generation);
            List notify = notifyBytes != null ? ListFactory.listOf(new ValuePair("notify", new CborByteString(notifyBytes))) : EmptyLists.EMPTY;
            ValuePair[] all = (ValuePair[]) ListUtil.plus(combined, notify).toArray(new ValuePair[0]);
            return ListFactory.cborMapOf(Arrays.copyOf(all, all.length));
        } finally {
            // The encoded hint bytes are wiped in the finally block, after the map is built or if
            // building throws.
            if (notifyBytes != null) {
                Arrays.fill(notifyBytes, 0, notifyBytes.length, (byte) 0);
            }
        }
    }

    @Override
    public String toString() {
        // The fixed text keeps the grant secret, context and hint out of any string output.
        return "RecoveryWriteGrantEntry(REDACTED)";
    }
}
