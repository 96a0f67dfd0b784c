/*
 * Immutable value of a disposition, a role, a display name and an epoch id, with equality and
 * hashing over all four.
 */
package unnamed;

public final class PendingInspection {
  public final TicketState disposition;
  public final Role role;
  public final String displayName;
  public final String epochId;

  public PendingInspection(TicketState disposition, Role role, String displayName, String epochId) {
    super();
    this.disposition = disposition;
    this.role = role;
    this.displayName = displayName;
    this.epochId = epochId;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof PendingInspection)) return false;
    PendingInspection that = (PendingInspection)other;
    // disposition and role compare by reference with ==; the two strings compare by value, and
    // nulls are allowed.
    if (this.disposition != that.disposition) return false;
    if (role != that.role) return false;
    if (!Objects2.areEqual(displayName, that.displayName)) return false;
    if (!Objects2.areEqual(epochId, that.epochId)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // Builds ((disposition*31 + role)*31 + name)*31 + epoch, where a null role, name or epoch adds
    // 0; the locals reuse field names for running values, and disposition must be non-null.
    int role = this.disposition.hashCode();
    int displayName = 0;
    role *= 31;
    Role inviteRole = this.role;
    int fieldHash;
    if (inviteRole == null) {
      fieldHash = 0;
    } else {
      fieldHash = inviteRole.hashCode();
    }

    role = (role + fieldHash) * 31;
    String name = this.displayName;
    if (name == null) {
      fieldHash = 0;
    } else {
      fieldHash = name.hashCode();
    }

    String epoch = this.epochId;
    if (epoch != null) {
      displayName = epoch.hashCode();
    }

    return (role + fieldHash) * 31 + displayName;
  }

  @Override
  public final String toString() {
    // The label printed is B1PendingInspection, not the class name.
    return "B1PendingInspection(disposition=" + disposition + ", role=" + role + ", displayName=" + displayName + ", epochId=" + epochId + ")";
  }
}
