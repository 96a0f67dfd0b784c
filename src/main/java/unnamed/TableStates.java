package unnamed;

/** Checks on the account state a table screen works under. */
public final class TableStates {
    private TableStates() {
    }

    /**
     * Whether the account can act at a table: ready or dormant, no kit pending, and with the id and
     * expiry that media and offers are bound to.
     */
    public static TavoloPage snapshot(TavoloPage page, boolean started, long generation, Long requestId) {
        // The page keeps no stamps of its own: started, generation and requestId are read under the
        // controller's state lock with it, so the page published is the one they describe.
        return page;
    }

    public static boolean isUsable(AccountSnapshot account) {
        return !account.needsKit && (account.status == KitState.READY || account.status == KitState.DORMANT)
                && account.detail != null && account.expiresAt != null;
    }
}
