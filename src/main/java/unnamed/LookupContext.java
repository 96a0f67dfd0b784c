package unnamed;

/**
 * What a connection needs to turn its pending meeting invitation into a relay guest invitation:
 * the account and relay lease it was derived under, the meeting session it belongs to, the
 * membership grant (its 32-byte secret is the invitation's context, its expiry the invitation's),
 * the relay account record and owner binding, and the parsed meeting invitation.
 */
public final class LookupContext {
    public final String accountId;
    public final RelayAccountRuntimeLease lease;
    public final PersonaConnection connection;
    public final SyncSession2 session;
    public final RelayBootstrapGrant grant;
    public final AccountRecord2 record;
    public final RelayOwnerBinding owner;
    public final MeetingInvitation2 invitation;

    public LookupContext(String accountId, RelayAccountRuntimeLease lease, PersonaConnection connection, SyncSession2 session,
            RelayBootstrapGrant grant, AccountRecord2 record, RelayOwnerBinding owner, MeetingInvitation2 invitation) {
        this.accountId = accountId;
        this.lease = lease;
        this.connection = connection;
        this.session = session;
        this.grant = grant;
        this.record = record;
        this.owner = owner;
        this.invitation = invitation;
    }

    /**
     * Signs the relay guest invitation with the vault's identity, once the connection still holds
     * the same lease and session; otherwise the authority changed.
     */
    public final RelayGuestInvitation verify(ProfileSource profile, MeetingIntroduction introduction) {
        if (this.connection.meetingSession != this.lease || this.connection.currentSession != this.session) {
            throw new ProtocolException3(ErrorCode8.AUTHORITY_CHANGED);
        }
        return InvitationCodec.createInvitation(this.record, this.owner, this.invitation, introduction,
                this.grant.secret, this.grant.expiresAt, profile.identity);
    }
}
