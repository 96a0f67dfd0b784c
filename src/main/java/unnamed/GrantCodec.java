package unnamed;

import java.util.Arrays;

/** Opens the stored grant of an inbox, and checks a return destination against an inbox. */
public final class GrantCodec {
    private GrantCodec() {
    }

    /**
     * The write grant stored for an inbox: it must verify against the inbox's route context and
     * name the inbox's own route, on a service the plan knows.
     */
    public static RecoveryWriteGrantEntry openGrant(RecoveryInboxRecord inbox, byte[] grantBytes, DualHolder serviceKeys) {
        RecoveryRouteGrant grant = Utils.verifyRouteGrant(grantBytes, inbox.identity);
        requireSameRoute(inbox, grant.token, true);
        serviceKeys.keyForInbox(inbox.relayId, inbox.instanceId);
        return new RecoveryWriteGrantEntry(inbox.identity, grant, null, inbox.consentGeneration, 4);
    }

    /** A return proposal's destination must be this inbox, on a service the plan knows. */
    public static void verifyReturn(RecoveryInboxRecord inbox, RouteToken destination, DualHolder serviceKeys) {
        requireSameRoute(inbox, destination, true);
        if (serviceKeys.serviceForRoute(destination) == null) {
            throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
        }
    }

    private static void requireSameRoute(RecoveryInboxRecord inbox, RouteToken token, boolean sameWriteToken) {
        boolean same = inbox.relayId.equals((String) token.relayId)
                && Arrays.equals(inbox.instanceId, ((SecretBytes) token.inboxKey).bytes())
                && Arrays.equals(inbox.locator, ((SecretBytes) token.writeToken).bytes()) == sameWriteToken;
        if (!same) {
            throw new RecoveryOperationRejectedException(SyncStatus.CONTACT);
        }
    }
}
