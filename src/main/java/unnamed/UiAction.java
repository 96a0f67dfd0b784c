/*
 * A Task whose variant picks the UI work that invoke performs. Variants 0 and 1 bind an image into
 * a view at a list position while the view is attached to a window. Otherwise they cancel the
 * callback and drop it from the activity's active loads. Any other variant, including 2 from the
 * roster constructor, looks up the controller's cached roster for the buffer's config and shows
 * its entries. It does so only if stop has not yet set the volatile stopped flag.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexTavoloActivity;

public final class UiAction implements Task {
   /**
    * Values 0 and 1 run identical image-binding code; any other value runs the roster branch,
    * which casts host and the object slots to the roster types.
    */
   public final int variant;
   public final KeyEvent.Callback host;
   public final int position;
   /**
    * The slots first to fifth are untyped, and their meaning depends on variant; invoke casts them
    * back, so a slot filled for one variant fails its cast when read as another.
    */
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final Object fifth;
   /** Set by stop: a stopped conversation renderer no longer redraws. */
   public volatile boolean stopped;

   public UiAction(DraraNexTavoloActivity activity, SecureBuffer buffer, RegexPattern pattern, LinearLayout layout, int position, LinearLayout container, View view) {
			this.variant = 2;
			this.host = activity;
			this.first = buffer;
			this.second = pattern;
			this.third = layout;
			this.position = position;
			this.fourth = container;
			this.fifth = view;
   }

   @Override
   public final Object invoke() {
			int variant = this.variant;
			Unit unit = Unit.INSTANCE;
			Object fifth = this.fifth;
			Object fourth = this.fourth;
			Object third = this.third;
			Object second = this.second;
			Object first = this.first;
			KeyEvent.Callback host = this.host;
			switch (variant) {
				case 0 ->
								{
									ImageView view = (ImageView) host;
									DraraNexActivity activity = (DraraNexActivity) first;
									DraraNexApplication application = (DraraNexApplication) second;
									ImageCallback callback = (ImageCallback) third;
									ImageSource2 source = (ImageSource2) fourth;
									Transform transform = (Transform) fifth;
									// Only bind while the view is still on screen; otherwise drop the pending load.
									if (view.isAttachedToWindow()) {
										DraraNexActivity.bindImage(this.position, transform, callback, source, view, activity, application);
									} else {
										// When the view is detached, the callback is cancelled and
										// removed from activeLoads, so the activity no longer
										// holds it.
										callback.cancel();
										activity.activeLoads.remove(callback);
									}

									return unit;
								}
				case 1 ->
								{
									ImageView view = (ImageView) host;
									DraraNexActivity activity = (DraraNexActivity) first;
									DraraNexApplication application = (DraraNexApplication) second;
									ImageCallback callback = (ImageCallback) third;
									ImageSource2 source = (ImageSource2) fourth;
									Transform transform = (Transform) fifth;
									if (view.isAttachedToWindow()) {
										DraraNexActivity.bindImage(this.position, transform, callback, source, view, activity, application);
									} else {
										callback.cancel();
										activity.activeLoads.remove(callback);
									}

									return unit;
								}
				default ->
								{
									// The flag is read once at entry, so a stop call after this
									// point does not interrupt a run that is already past it.
									if (this.stopped) {
										return unit;
									}
									DraraNexTavoloActivity activity = (DraraNexTavoloActivity) host;
									SecureBuffer buffer = (SecureBuffer) first;
									RegexPattern pattern = (RegexPattern) second;
									LinearLayout layout = (LinearLayout) third;
									LinearLayout container = (LinearLayout) fourth;
									View view = (View) fifth;
									List entries = activity.getController().findCachedRoster(buffer.config);
									// A roster that is not cached yet comes back null, and this
									// run draws nothing.
									if (entries != null) {
										DraraNexTavoloActivity.showEntries(activity, buffer, pattern, layout, this.position, container, view, entries);
									}

									return unit;
								}
			}
   }

   public UiAction(ImageView view, int position, DraraNexActivity activity, DraraNexApplication application, ImageCallback callback, ImageSource2 source, Transform transform, int variant) {
			this.variant = variant;
			this.host = view;
			this.position = position;
			this.first = activity;
			this.second = application;
			this.third = callback;
			this.fourth = source;
			this.fifth = transform;
   }

   /** Stops the conversation renderer (variant 2): later runs draw nothing. */
   public final void stop() {
      this.stopped = true;
   }
}
