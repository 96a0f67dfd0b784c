package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Who sits at the current table, as the Tavolo screen shows it now: the local person, the others
 * present, and two stamps, one for the table (its id and roster revision) and one for who is
 * present. An audience chosen under other stamps is no longer current.
 */
public final class Seating {
    public final TavoloPerson local;
    public final List present;
    public final long tableVersion;
    public final long presenceVersion;

    public Seating(TavoloPage page) {
        TavoloPerson self = null;
        ArrayList seated = new ArrayList();
        ArrayList ids = new ArrayList();
        for (Object element : page.actions) {
            TavoloPerson person = (TavoloPerson) element;
            if (!person.present) {
                continue;
            }
            if (person.local && self == null) {
                self = person;
            }
            seated.add(person);
            ids.add(person.personId);
        }
        Collections.sort(ids);
        this.local = self;
        this.present = seated;
        RosterMessage roster = page.style;
        this.tableVersion = Objects.hash(page.title, roster != null ? roster.rosterId : null);
        this.presenceVersion = ids.hashCode();
    }

    private TavoloPerson presentPerson(String personId) {
        for (Object element : present) {
            TavoloPerson person = (TavoloPerson) element;
            if (person.personId.equals(personId)) {
                return person;
            }
        }
        return null;
    }

    /**
     * The audience for a choice made now: everyone for a null id, else the seated person with
     * that id (never the local person); null when the local person is not seated or that person
     * is not present.
     */
    public final AudienceTarget findTarget(String personId) {
        if (local == null) {
            return null;
        }
        AudienceTarget.Recipient recipient;
        if (personId == null) {
            recipient = new AudienceTarget.Recipient(null, null);
        } else {
            TavoloPerson person = presentPerson(personId);
            if (person == null || person.local) {
                return null;
            }
            recipient = new AudienceTarget.Recipient(person.personId, person.displayName);
        }
        return new AudienceTarget(local.personId, tableVersion, presenceVersion, recipient);
    }

    /** Whether a choice still holds: same local person, same table and presence, recipient still seated. */
    public final boolean isCurrent(AudienceTarget target) {
        if (target == null || local == null || !local.personId.equals(target.personId)
                || target.tableVersion != tableVersion || target.presenceVersion != presenceVersion) {
            return false;
        }
        String recipientId = target.audience.recipientId;
        return recipientId == null || presentPerson(recipientId) != null;
    }
}
