package unnamed;

/**
 * What the table manager runs when a roster refresh finds its contacts changed (see
 * SocialTableManager.startSync).
 */
public interface SyncAction extends Task {
}
