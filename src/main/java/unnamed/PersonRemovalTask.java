package unnamed;

/**
 * Takes a person off the pairing side's people: their entries leave the contacts store, then the
 * meeting screen is read again.
 */
public final class PersonRemovalTask implements Task {
    public final PersonaConnection session;
    public final String personId;

    public PersonRemovalTask(PersonaConnection session, String personId) {
        this.session = session;
        this.personId = personId;
    }

    @Override
    public final Object invoke() {
        session.contacts().remove(personId);
        session.refreshLocal();
        return Unit.INSTANCE;
    }
}
