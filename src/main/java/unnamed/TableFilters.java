package unnamed;

/** Which shared subjects a table hides from its page. */
public final class TableFilters {
    /** Whether the subject of that kind and value is hidden at the table. */
    public static boolean isHidden(TableState state, String value, String kind) {
        return state.hiddenSubjects.contains(new SubjectRef(kind, value));
    }
}
