package unnamed;

/**
 * What reading the composite journal found: Empty (nothing committed yet), ActiveState (a
 * published head and its state bytes) or FailedReadOutcome (recovery-locked).
 */
public interface JournalState {
}
