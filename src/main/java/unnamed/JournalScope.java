/*
 * Immutable value that records which circle, roster, proposal, sender, recipient and participant
 * set a note journal belongs to. Equality and hashing use all six fields, and the text form never
 * reveals any of them.
 */
package unnamed;

import java.util.Set;

/**
 * Ambito di un journal di note: cerchia, roster, proposta, autore {@link #sender},
 * destinatario {@link #recipient} e partecipanti.
 */
public final class JournalScope {

    /** Identificativo della cerchia. */
    public final String circle;

    /** Roster della cerchia. */
    public final long roster;

    /** Identificativo della proposta a cui ci si riferisce. */
    public final String proposal;

    /** Autore delle note. */
    public final String sender;

    /** Destinatario del journal. */
    public final String recipient;

    /** Partecipanti della cerchia. */
    public final Set participants;

    /**
     * Stores each argument as given, with no validation and no copy, so the caller's participants
     * set is the same object this scope holds.
     */
    public JournalScope(

            String circle,
            long roster,
            String proposal,
            String sender,
            String recipient,
            Set participants
    ) {

        this.circle = circle;
        this.roster = roster;
        this.proposal = proposal;
        this.sender = sender;
        this.recipient = recipient;
        this.participants = participants;

    }


    @Override
    public final boolean equals(Object other) {

        // Returns early when it is the same reference; the instanceof check below also returns
        // false for null.
        if (this == other) return true;

        if (!(other instanceof JournalScope)) return false;

        JournalScope that = (JournalScope) other;

        // circle, proposal, recipient and participants call equals on this instance's field, so
        // those fields must be non-null here; only sender goes through Objects2.areEqual.
        if (!circle.equals(that.circle)) return false;
        if (roster != that.roster) return false;
        if (!proposal.equals(that.proposal)) return false;
        if (!Objects2.areEqual(sender, that.sender)) return false;
        if (!recipient.equals(that.recipient)) return false;
        if (!participants.equals(that.participants)) return false;

        return true;

    }


    @Override
    public final int hashCode() {

        // Folds roster, proposal, sender and recipient into the hash through nested HashUtil mixes
        // with multiplier 31, seeded with circle's hash times 31.
        int result = HashUtil.mixString(
                HashUtil.mixString(
                        HashUtil.mixString(
                                HashUtil.mixLong(circle.hashCode() * 31, 31, roster),
                                31, proposal),
                        31, sender),
                31, recipient);

        // The participant set's hash is added at the end rather than mixed in; equal scopes have
        // equal sets, so they still hash alike.
        return participants.hashCode() + result;

    }


    @Override
    public final String toString() {

        // Fixed text that omits every field value.
        return "SocialNoteJournalScope(REDACTED)";

    }

}
