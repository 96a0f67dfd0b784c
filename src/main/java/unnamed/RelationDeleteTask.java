/*
 * Runs one of three table operations, chosen by kind, on a TableController for a given id. Kind 0
 * removes an object: it closes and drops every SecureBuffer bound to the id, withdraws the id from
 * the table's source, evicts its thumbnails, refreshes deliveries, may submit a follow-up table
 * action, and records a failed local removal in the page state. Kind 1 updates the session's
 * outbox entry for a table id. Any other kind releases the table through the session. Every path
 * that completes returns UnitType.a.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RelationDeleteTask implements Task {
	public final int kind;
	public final TableController session;
	public final String peerId;

	public RelationDeleteTask(TableController viewModel2, String str, int kind) {
		this.kind = kind;
		this.session = viewModel2;
		this.peerId = str;
	}

	@Override
	public final Object execute() {
		switch (this.kind) {
			case 0: {
				TableController viewModel = this.session;
				String contentId = this.peerId;
				LiveTableHandle table = viewModel.requireConnection();
				AppSession session = viewModel.requireSession();
				String tableId = (String) table.backend.header.circle;
				SocialNoteOutbox outboxEntry = session.conditionHost.findOutbox(tableId);
				ConcurrentHashMap<String, SecureBuffer> resourceMap = viewModel.resourceMap;
				// Matching entries are collected first and removed afterwards. remove(key, value)
				// drops an entry only if it still maps to the same buffer, and that buffer is then
				// closed.
				ArrayList<Map.Entry<String, SecureBuffer>> matchingEntries = new ArrayList<>();
				for (Map.Entry<String, SecureBuffer> entry : resourceMap.entrySet()) {
					if (Objects2.equal(entry.getValue().config.key, contentId)) {
						matchingEntries.add(entry);
					}
				}
				for (Map.Entry<String, SecureBuffer> entry : matchingEntries) {
					String key = entry.getKey();
					SecureBuffer resolver = entry.getValue();
					resourceMap.remove(key, resolver);
					resolver.close();
				}
				// set when the local copy could not be removed although it is still stored
				boolean localRemovalFailed;
				try {
					table.resources.getSource().withdrawObject(contentId);
					localRemovalFailed = false;
				} catch (RejectedOperationException e) {
					if (!table.resources.getSource().ids().contains(contentId)) {
						throw e;
					}
					localRemovalFailed = true;
				}
				ThumbnailCache thumbnailCache = viewModel.actionQueue;
				ArrayList releasedEntries;
				// While holding the cache lock, the id is added to skippedKeys and every entry
				// whose ObjectKey has this object id is removed. The removed entries are released
				// only after the lock is dropped, and notifyCompleted runs only if at least one
				// entry was removed.
				synchronized (thumbnailCache) {
					Set skippedKeys = thumbnailCache.skippedKeys;
					skippedKeys.add(contentId);
					Set set = thumbnailCache.entryMap.keySet();
					ArrayList matchingKeys = new ArrayList();
					for (Object item : set) {
						ObjectKey thumbnailKey = (ObjectKey) item;
						if (Objects2.equal(thumbnailKey.objectId, contentId)) {
							matchingKeys.add(thumbnailKey);
						}
					}
					releasedEntries = new ArrayList();
					for (Object item : matchingKeys) {
						ObjectKey thumbnailKey = (ObjectKey) item;
						CacheEntry removedVal = (CacheEntry) thumbnailCache.entryMap.remove(thumbnailKey);
						if (removedVal != null) {
							releasedEntries.add(removedVal);
						}
					}
				}
				for (Object thumbnail : releasedEntries) {
					((CacheEntry) thumbnail).release();
				}
				if (!releasedEntries.isEmpty()) {
					thumbnailCache.notifyCompleted();
				}
				viewModel.handleDeliveries();
				// A follow-up action is submitted for the table only when the table's outbox entry
				// exists, refers to this content id, and is not CANCELLED.
				if (Objects2.equal(outboxEntry != null ? outboxEntry.contentId : null, contentId) && outboxEntry.status != ConfirmationState.CANCELLED) {
					viewModel.submitTableAction((String) table.backend.header.circle, new UiActionFunction(2), new ConditionalAction(viewModel, table, 1));
				}
				if (localRemovalFailed) {
					Object syncLock = viewModel.stateLock;
					// Under stateLock, the state is replaced with a copy that carries a
					// user-facing message about the failed local removal.
					synchronized (syncLock) {
						TavoloPage currentState = viewModel.state;
						viewModel.setState(TavoloPage.copy(currentState, null, null, null, null, null, null, null, null, null, false, "Gli altri non la vedono più, ma il telefono non è riuscito a salvarlo: riproviamo da soli.", null, null, null, null, 126975));
					}
				}
				return UnitType.a;
			}
			case 1: {
				TableController viewModel2 = this.session;
				String contentId2 = this.peerId;
				AppSession session = viewModel2.requireSession();
				ConditionHost conditionHost = session.conditionHost;
				SocialNoteOutbox outboxEntry2 = conditionHost.findOutbox(contentId2);
				String noteId;
				// When there is an outbox entry with a content id, the current table must exist
				// and its id must equal this one, and the outbox is then updated with the entry's
				// note id. Without such an entry, the outbox is updated with a null note id.
				if (outboxEntry2 != null && (noteId = outboxEntry2.contentId) != null) {
					LiveTableHandle table2 = session.currentTable();
					if (table2 == null) {
						Checks.fail("Required value was null.");
						return null;
					}
					if (!((String) table2.backend.header.circle).equals(contentId2)) {
						Checks.fail("Check failed.");
						return null;
					}
					ProtocolUtil.findWholeTableNote(noteId, new ArrayList((java.util.List) viewModel2.state.extras.getOrDefault(table2.resources.getSource().localId, EmptyList.INSTANCE)));
					conditionHost.updateOutbox(contentId2, outboxEntry2.noteId, new MatchingSupplier(session, table2, 0));
				} else {
					conditionHost.updateOutbox(contentId2, null, new MonotonicClock2(8));
				}
				return UnitType.a;
			}
			default: {
				TableController viewModel3 = this.session;
				String contentId3 = this.peerId;
				// Handles any kind other than 0 and 1 by releasing the table for the id through
				// the session.
				viewModel3.requireSession().releaseTable(contentId3);
				return UnitType.a;
			}
		}
	}
}
