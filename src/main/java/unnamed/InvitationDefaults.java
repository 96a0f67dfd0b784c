package unnamed;

/** The shared settings object of relay guest invitations (a Kotlin object), read through RelayInvitations. */
public final class InvitationDefaults {
}
