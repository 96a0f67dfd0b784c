/*
 * An immutable snapshot of runtime flags and counters: the foreground flag, connection,
 * subscription, contact, control and peer counts, two long counters, and the optional issue and
 * waiting texts. equals and hashCode cover all thirteen fields. toString lists each field as
 * name=value in declaration order.
 */
package unnamed;

public final class SocialRuntimeStatus {
    public final boolean foreground;
    public final int controlConnections;
    public final int liveConnections;
    /**
     * May be null. equals and hashCode handle a null value, and toString prints it as null.
     */
    public final String issue;
    public final int notifyConnections;
    public final int notifySubscriptions;
    public final int migratedContacts;
    public final int legacyContacts;
    public final int pendingControls;
    public final int masterReadyPeers;
    public final long masterScopeTimeouts;
    public final long staleControlsIgnored;
    /**
     * May be null; hashCode counts it as 0 in that case.
     */
    public final String waiting;

    public SocialRuntimeStatus(
        boolean foreground,
        int controlConnections,
        int liveConnections,
        String issue,
        int notifyConnections,
        int notifySubscriptions,
        int migratedContacts,
        int legacyContacts,
        int pendingControls,
        int masterReadyPeers,
        long masterScopeTimeouts,
        long staleControlsIgnored,
        String waiting
    ) {
        this.foreground = foreground;
        this.controlConnections = controlConnections;
        this.liveConnections = liveConnections;
        this.issue = issue;
        this.notifyConnections = notifyConnections;
        this.notifySubscriptions = notifySubscriptions;
        this.migratedContacts = migratedContacts;
        this.legacyContacts = legacyContacts;
        this.pendingControls = pendingControls;
        this.masterReadyPeers = masterReadyPeers;
        this.masterScopeTimeouts = masterScopeTimeouts;
        this.staleControlsIgnored = staleControlsIgnored;
        this.waiting = waiting;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SocialRuntimeStatus that)) {
            return false;
        }
        // Numbers and the flag are compared with ==. The two strings go through Objects2.areEqual
        // because either may be null.
        return foreground == that.foreground &&
               controlConnections == that.controlConnections &&
               liveConnections == that.liveConnections &&
               Objects2.areEqual(issue, that.issue) &&
               notifyConnections == that.notifyConnections &&
               notifySubscriptions == that.notifySubscriptions &&
               migratedContacts == that.migratedContacts &&
               legacyContacts == that.legacyContacts &&
               pendingControls == that.pendingControls &&
               masterReadyPeers == that.masterReadyPeers &&
               masterScopeTimeouts == that.masterScopeTimeouts &&
               staleControlsIgnored == that.staleControlsIgnored &&
               Objects2.areEqual(waiting, that.waiting);
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so a status with foreground set
        // starts at 38161. Each later field is then folded in declaration order, and a null string
        // adds 0.
        int result = Boolean.hashCode(foreground) * 31;
        result = HashUtil.hashInts(controlConnections, result, 31);
        result = HashUtil.hashInts(liveConnections, result, 31);
        result = (result + (issue == null ? 0 : issue.hashCode())) * 31;
        result = HashUtil.hashInts(notifyConnections, result, 31);
        result = HashUtil.hashInts(notifySubscriptions, result, 31);
        result = HashUtil.hashInts(migratedContacts, result, 31);
        result = HashUtil.hashInts(legacyContacts, result, 31);
        result = HashUtil.hashInts(pendingControls, result, 31);
        result = HashUtil.hashInts(masterReadyPeers, result, 31);
        // hashLong takes the running result first and the value last, while hashInts takes the
        // value first. The argument orders of the two helpers must not be mixed up.
        result = HashUtil.hashLong(result, 31, masterScopeTimeouts);
        result = HashUtil.hashLong(result, 31, staleControlsIgnored);
        return result + (waiting != null ? waiting.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Builds text such as SocialRuntimeStatus(foreground=true, controlConnections=2, ...),
        // with one pair per field.
        StringBuilder builder = new StringBuilder("SocialRuntimeStatus(foreground=");
        builder.append(foreground);
        builder.append(", controlConnections=");
        builder.append(controlConnections);
        builder.append(", liveConnections=");
        builder.append(liveConnections);
        builder.append(", issue=");
        builder.append(issue);
        builder.append(", notifyConnections=");
        builder.append(notifyConnections);
        builder.append(", notifySubscriptions=");
        builder.append(notifySubscriptions);
        builder.append(", migratedContacts=");
        builder.append(migratedContacts);
        builder.append(", legacyContacts=");
        builder.append(legacyContacts);
        builder.append(", pendingControls=");
        builder.append(pendingControls);
        builder.append(", masterReadyPeers=");
        builder.append(masterReadyPeers);
        builder.append(", masterScopeTimeouts=");
        builder.append(masterScopeTimeouts);
        // The staleControlsIgnored label and value and the waiting label go to
        // HashUtil.appendLongPart. waiting and the closing parenthesis go to
        // StringBuilders.appendAndBuild, whose result is returned.
        HashUtil.appendLongPart(builder, ", staleControlsIgnored=", staleControlsIgnored, ", waiting=");
        return StringBuilders.appendAndBuild(builder, waiting, ")");
    }
}
