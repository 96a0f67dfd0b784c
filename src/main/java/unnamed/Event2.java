package unnamed;

/** An event on a relation coordinator's queue (an acknowledgement or a quiet frame). */
public interface Event2 {
}
