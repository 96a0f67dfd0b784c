/*
 * Holds six captured objects and a kind. invoke casts them to the types that kind needs and runs
 * one of five jobs. Kind 0 swaps the bitmap in a page viewer and rebuilds its previous and next
 * buttons. Kind 1 registers a cancel task and runs a refresh. Kind 2 opens a vault store and, when
 * its checks pass, continues relay setup inside it. Kind 3 tears down a closed peer connection and
 * decides how it may reopen. Any other kind encodes a shared descriptor and sends it as a record.
 * Checked exceptions are rethrown unchanged.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexRelaysActivity;

public final class TaskDispatchCallback implements Transform {
    public final Object second;
    public final Object fifth;
    public final Object third;
    public final Object first;
    public final Object fourth;
    public final Object sixth;
    /**
     * Picks the job. Values other than 0 to 3 run the shared-record encoding branch.
     */
    public final int kind;

    public TaskDispatchCallback(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int i) {
        this.kind = i;

        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final Object invoke(Object arg0) {
        try {
        int kind = this.kind;
        switch (kind) {
        case 0:
	        {
	            ButtonStyle style = ButtonStyle.SOFT;

	            PageImageView pageView = (PageImageView) first;
	            RegexPattern holder = (RegexPattern) second;
	            DraraNexActivity activity = (DraraNexActivity) third;
	            ArrayList bitmaps = activity.bitmaps;
	            TextView captionView = (TextView) fourth;
	            LinearLayout navLayout = (LinearLayout) fifth;
	            ImageSource2 source = (ImageSource2) sixth;
	            ImageFrame pageData = (ImageFrame) arg0;
	            Set pageNames = DraraNexActivity.PAGE_NAMES;
	            final boolean hasPrev = pageData.hasPrevious;
	            final String caption = pageData.caption;
	            final Bitmap bmp = pageData.bitmap;
	            pageView.page = null;
	            pageView.fitToView();
	            if (pageView.maxHeight != null) {
		            pageView.requestLayout();
		        }

	            ViewParent parent = pageView.getParent();
	            if (parent != null) {
		            // Lets the parent intercept touch events again for the new page.
		            parent.requestDisallowInterceptTouchEvent(false);
		        }

	            // The bitmap held in holder.pattern is removed from the activity's bitmap list and
	            // recycled before the new one takes its place, so the list does not keep the old
	            // page's bitmap.
	            Bitmap bitmap = (Bitmap) holder.pattern;
	            if (bitmap != null) {
		            bitmaps.remove((Object) bitmap);
		            bitmap.recycle();
		        }

	            holder.pattern = bmp;
	            bitmaps.add((Object) bmp);
	            pageView.setPage(bmp);

	            captionView.setText((CharSequence) (caption != null ? caption : ""));
	            // The caption view's visibility depends on whether a caption is present, and a
	            // null caption also sets empty text.
	            captionView.setVisibility((caption != null ? 0 : 8));

	            // The buttons are rebuilt on every page. Each one gets an ActivityCallback2 over
	            // the same captured views, kind 0 for previous and 1 for next.
	            navLayout.removeAllViews();
	            if (hasPrev) {
		            View previousButton = TableProtocol.createActionButton(activity, "Precedente", style, "private-pdf-previous", null, new ActivityCallback2(pageData, activity, source, pageView, holder, captionView, navLayout, 0), 48);
		            // Zero width with weight 1 makes the buttons share the row equally when both
		            // are shown.
		            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1f);
		            navLayout.addView(previousButton, (ViewGroup.LayoutParams) layoutParams);
		        }

	            if (pageData.hasNext) {
		            View nextButton = TableProtocol.createActionButton(activity, "Successiva", style, "private-pdf-next", null, new ActivityCallback2(pageData, activity, source, pageView, holder, captionView, navLayout, 1), 48);
		            // A next button that exists but is not enabled is disabled and recorded in
		            // exemptViews.
		            if (!pageData.nextEnabled) {
			            nextButton.setEnabled(false);
			            activity.exemptViews.add((Object) nextButton);
			        }

		            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1f);
		            // The 10 dp gap is added only when a previous button comes before this one.
		            if (hasPrev) layoutParams.setMarginStart(activity.dp(10));
		            navLayout.addView(nextButton, (ViewGroup.LayoutParams) layoutParams);
		        }

	            return Unit.INSTANCE;
	        }
        case 1:
	        {
	            PersonaConnection connection = (PersonaConnection) first;
	            ExpiringEntry entry = (ExpiringEntry) second;
	            RecoveryGuard result = (RecoveryGuard) third;
	            String path = (String) fourth;
	            Challenge2 entryList = (Challenge2) fifth;
	            SessionResult sessionResult = (SessionResult) sixth;

	            Task task = (Task) arg0;
	            // The task is stored as the cancel callback before the refresh starts. If the
	            // refresh throws, the task runs at once and the error is rethrown, so the cleanup
	            // is not left pending.
	            connection.cancelCallback.set(task);
	            try {
		            PersonaConnection.onRefreshUpdated(connection, entry, result, path, entryList, sessionResult);
	            } catch (Throwable e) {
		            task.run();
		            throw e;
		        }
	            return Unit.INSTANCE;
	        }
        case 2:
	        {
	            Challenge2 vault = (Challenge2) first;
	            Task loadFn = (Task) second;
	            RelayAccountRuntimeLease lease = (RelayAccountRuntimeLease) third;
	            Task generateFn = (Task) fourth;
	            RelayOwnerInstallationRequest request = (RelayOwnerInstallationRequest) fifth;
	            byte[] instanceId = (byte[]) sixth;
	            SecureVault secureVault = (SecureVault) arg0;
	            int flags = DraraNexRelaysActivity.defaultFlags;
	            // The vault is bound to the default store before loadFn runs. Setup continues only
	            // when loadFn returns true and the lease is still active, and otherwise fails with
	            // RELAY_UI_CHANGED. generateFn runs once here and is also passed into the
	            // SwitchLambda.
	            vault.bind(secureVault.openDefaultStore(null));
	            if (((Boolean) loadFn.run()).booleanValue() && lease.isActive()) {
		            generateFn.run();
		            return secureVault.runWithDefault(new SwitchLambda(request, instanceId, lease, generateFn, 6));
		        }
	            ThrowHelpers.illegalState("RELAY_UI_CHANGED");
	            return null;
	        }
        case 3:
	        {
	            AutoCloseable loop = (AsyncProvider) first;
	            TunnelSession session = (TunnelSession) arg0;
	            PeerConnection connection = (PeerConnection) second;
	            AppSession app = (AppSession) third;
	            Key5 key = (Key5) fourth;
	            OwnerRef ownerRef = (OwnerRef) fifth;
	            SocialKnownContact contact = (SocialKnownContact) sixth;

	            if (loop != null) {
		            if (loop instanceof AutoCloseable) {
			            ((AutoCloseable) loop).close();
			        } else if (loop instanceof ExecutorService) {
			            ExecutorService es = (ExecutorService) loop;
			            if (es != ForkJoinPool.commonPool()) {
				            boolean interrupted = false;
				            if (!es.isTerminated()) {
					            es.shutdown();
					            boolean terminated = false;
					            while (!terminated) {
						            try {
							            terminated = es.awaitTermination(1L, TimeUnit.DAYS);
							        } catch (InterruptedException interrupt) {
							            if (!interrupted) {
								            interrupted = true;
								            es.shutdownNow();
								        }
							        }
						        }
					            if (interrupted) Thread.currentThread().interrupt();
					        }
				        }
			        } else if (loop instanceof TypedArray) {
			            ((TypedArray) loop).recycle();
			        } else {
			            ThrowHelpers.throwIllegalArgument();
			            return null;
			        }
		        }

	            System.nanoTime();
	            // A connection not yet marked closed gets a reason: the session's closeReason if
	            // set, otherwise closed when it was stopped and lost when it was not.
	            boolean alreadyClosed = connection.closed;
	            if (!alreadyClosed) {
		            String closingReason = session.closeReason;
		            if (closingReason == null) {
			            closingReason = connection.stopped ? "closed" : "lost";
			        }
		            AppSession.markClosed(connection, closingReason);
		        }

	            if (key != null) {
		            NotifyRouter router = app.router;
		            if (router != null) {
			            Lane origin = (Lane) router.originSessions.get(key.id);
			            if (origin != null) {
				            PairCoordinator queue = origin.pairing;
				            if (queue != null) queue.markClosing(key);
				        }
			        }
		        }

	            if (ownerRef != null) {
		            NotifyRouter router = app.router;
		            if (router != null) router.cancelRequest(ownerRef);
		        }

	            // Removing with a value drops the entry only if the contact's path still maps to
	            // this same connection, so a newer connection under that path is kept. The keys
	            // are wiped either way.
	            boolean removed = app.connections.remove(ProtocolCodec.pathOf(contact), (Object) connection);
	            connection.wipeKeys();
	            if (removed) {
		            if (app.router != null) {
			            ControlSession controlSession = connection.session;
			            if (controlSession != null && controlSession.isClosed()) {
				            synchronized (controlSession) {
					            if (!controlSession.closed) throw new IllegalStateException("Check failed.");
					        }
				        }
			        }

		            if (key == null) {
			            // Without a key, control attempts for this contact path are held off for 2
			            // seconds: the stored deadline is now plus 2000000000 ns.
			            app.cooldowns.put("control:" + ProtocolCodec.pathOf(contact), System.nanoTime() + 2000000000L);
			        }

		            boolean abortedReopen = session.aborted || session.sent;
		            String closeReason = session.closeReason;
		            boolean fatalConfigError = false;
		            // For a keyless connection, fatalConfigError becomes true when all of these
		            // hold: the close reason is E2E_READ:RELAY_CLOSED, there is no remoteId,
		            // autoReopen is on, lastRequestId matches the current generation, and the
		            // control session is closed with silentSample set. An aborted or already sent
		            // session also forces it true.
		            if (key == null) {
			            if (Objects2.areEqual(closeReason, "E2E_READ:RELAY_CLOSED")) {
				            if (connection.remoteId == null && app.autoReopen) {
					            if (connection.lastRequestId == app.generation.get()) {
						            ControlSession controlSession = connection.session;
						            if (controlSession != null) {
							            synchronized (controlSession) {
								            fatalConfigError = controlSession.closed && controlSession.silentSample;
								        }
						            }
					            }
					        }
				        }
			            if (abortedReopen) fatalConfigError = true;
			            AppSession.onClosed(connection, app, session, fatalConfigError);
			        } else {
			            BooleanHolder changed = new BooleanHolder();
			            boolean needsSession = !connection.stopped && connection.remoteId == null;
			            String cap = needsSession ? closeReason : null;
			            DispatchTask7 waker = new DispatchTask7(app, connection, changed, session, key);
			            UiActionTask deliver = new UiActionTask(changed, abortedReopen, connection, app, session, 4);
			            GuardedCompletion completion = new GuardedCompletion(app, key, cap, waker, deliver);
			            // With a key, the completion runs on the app executor. If the executor
			            // rejects it, complete(false) is called inline, so the key path still
			            // finishes.
			            try {
				            app.executor.execute((Runnable) completion);
				        } catch (RejectedExecutionException rejected) {
				            completion.complete(false);
				        }
			        }
		        } else if (key != null) {
		            // A connection that was already replaced or gone from the map only releases
		            // its key.
		            AppSession.releaseKey(app, key);
		        }

	            return Unit.INSTANCE;
	        }
        default:
	        {
	            ConditionHost runtime = (ConditionHost) first;
	            PairHolder forwardConstraint = (PairHolder) second;
	            Controller controller = (Controller) third;
	            DispatchTask3 closeFn = (DispatchTask3) fourth;
	            String cachedPayload = (String) fifth;
	            ResourceSpec pendingRecords = (ResourceSpec) sixth;
	            SharedDescriptor descriptor = (SharedDescriptor) arg0;

	            byte[] encoded;
	            // The descriptor is encoded under its own lock and refused with CLOSED once
	            // closed. The layout is one type byte 3, the slot as a two-byte short, the owner
	            // bytes, the header, then the payload.
	            synchronized (descriptor) {
		            if (descriptor.closed) {
			            Errors.failWith(ConnectionErrorCode.CLOSED);
			            throw null;
			        }

		            // The buffer is the payload length plus 99 bytes, and its whole backing array
		            // is used. After the type byte and slot take 3 bytes, the owner and header
		            // together must fit in 96 bytes, or put throws BufferOverflowException. Any
		            // unused room stays zero at the end.
		            ByteBuffer encodedContext = ByteBuffer.allocate(descriptor.payload.length + 99).put((byte) 3).putShort((short) descriptor.slot).put(descriptor.owner.toBytes()).put(descriptor.header).put(descriptor.payload);
		            byte[] bytes = encodedContext.array();
		            encoded = bytes;
		        }

	            try {
		            synchronized (runtime.lock) {
			            runtime.bind(forwardConstraint, controller);
			            // closeFn must return true while runtime.lock is held. A false result
			            // fails with Check failed. before anything is sent.
			            boolean listAdded = (Boolean) closeFn.run();
			            if (!listAdded) throw new IllegalStateException("Check failed.");
			            runtime.sendRecord("SHARED_BODY", controller, runtime.currentId(), "-", cachedPayload, encoded, closeFn);
			            // A copy is cached because the encoded array is zeroed in finally, which
			            // also runs when binding or sending throws.
			            pendingRecords.cachedBytes = Arrays.copyOf(encoded, encoded.length);
			        }
		        } finally {
		            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
		        }
	            return Unit.INSTANCE;
	        }
        }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
