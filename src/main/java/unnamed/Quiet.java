/*
 * Event2 that pairs a required Key5 ticket with a ControlMessage frame, with value equality over
 * both fields.
 */
package unnamed;

public final class Quiet implements Event2 {

    public final Key5 ticket;
    public final ControlMessage frame;

    public Quiet(Key5 ticket, ControlMessage frame) {
        // getClass() throws NullPointerException for a null ticket, so hashCode can call
        // ticket.hashCode() without a check. frame is not checked.
        ticket.getClass();
        this.ticket = ticket;
        this.frame = frame;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Quiet) {
            Quiet other = (Quiet)o;
            return (Objects2.equal(ticket, other.ticket)
                    && Objects2.equal(frame, other.frame));
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return 31 * ticket.hashCode()
                + Objects2.hashOf(frame);
    }

    @Override
    public final String toString() {
        return "Quiet(ticket=" + ticket + ", frame=" + frame + ")";
    }
}
