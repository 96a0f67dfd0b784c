/*
 * Gives a view its outline in one of two shapes. Shape 0 is an oval inset on each side by twice
 * the InitialAvatarView2 density, rounded. Any other shape uses the ShadowView path, but only when
 * that path is non-empty and convex; otherwise the outline is left untouched.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class OutlineProvider extends ViewOutlineProvider {
	public final int shape;
	public final View view;

	public OutlineProvider(final View view, final int shape) {
		this.shape = shape;
		this.view = view;
	}

	@Override
	public void getOutline(final View view, final Outline outline) {
		switch(shape) {
			case 0:
				int strokePx = ProtocolCodecs.roundToInt(2 * ((InitialAvatarView2)this.view).density);
				outline.setOval(strokePx, strokePx, view.getWidth() - strokePx, view.getHeight() - strokePx);
				break;
			default:
				Path path = ((ShadowView) this.view).path;
				if(!path.isEmpty() && path.isConvex()) {
					outline.setConvexPath(((ShadowView) this.view).path);
				}
				break;
		}
	}
}
