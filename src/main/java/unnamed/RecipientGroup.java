/*
 * Names a set of recipient identifiers kept in priority order, with version and validFrom starting
 * at zero.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class RecipientGroup {
	public RecipientGroup(final String name, final LinkedHashSet<String> membersInPriorityOrder) {
		this.name = name;
		this.members = membersInPriorityOrder;
	}

	public final String name;
	public long version = 0L;
	public long validFrom = 0L;
	public final LinkedHashSet<String> members;
}
