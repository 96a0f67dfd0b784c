/*
 * Deferred call that loads a sheet media preview. It captures every argument of
 * DraraNexTavoloActivity.loadPreview at construction and, when called, passes them through and
 * returns Unit. Both mode branches, in the constructor and in call, do the same work, so the mode
 * only tells instances apart.
 */
package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

public final class SheetPreviewLoader extends CallableReference implements Task {
	public final int mode;
	public final Session3 scope;
	public final DraraNexTavoloActivity activity;
	public final ImageCallback retry;
	public final Task onLoaded;
	public final DocumentType media;
	public final int index;
	public final LinearLayout layout;
	public final ObjectDescription description;
	public final int flags;
	
	public SheetPreviewLoader(Session3 scope, DraraNexTavoloActivity activity, ImageCallback retry, Task onLoaded, DocumentType media, int index, LinearLayout layout, ObjectDescription description, int flags, int type) {
		// The signature string lists nine parameters, matching the nine values stored here; mode
		// is not among them.
		super(0, BinaryReader.class, "load", "loadSheetPreview$load(Lorg/draranex/app/DraraNexTavoloActivity$SheetMediaScope;Lorg/draranex/app/DraraNexTavoloActivity;Lorg/draranex/app/MediaPreviewRetry;Lkotlin/jvm/functions/Function0;Lorg/lssp/draranex/core/PrivateMedia;ILandroid/widget/LinearLayout;Lorg/lssp/cerchia/core/ObjectDescription;I)V");
		this.mode = type;
		// Every final field is assigned in each branch, as Java requires before the constructor
		// ends.
		switch (this.mode) {
			case 1:
				this.scope = scope;
				this.activity = activity;
				this.retry = retry;
				this.onLoaded = onLoaded;
				this.media = media;
				this.index = index;
				this.layout = layout;
				this.description = description;
				this.flags = flags;
				break;
			default:
				this.scope = scope;
				this.activity = activity;
				this.retry = retry;
				this.onLoaded = onLoaded;
				this.media = media;
				this.index = index;
				this.layout = layout;
				this.description = description;
				this.flags = flags;		
		}
	}
	
	@Override
	public final Object call() {
		int mode = this.mode;
		Object result;
		Unit unit;
		switch(mode) {
			case 0:
				ObjectDescription description = this.description;
            
				int flags = this.flags;
				DraraNexTavoloActivity.loadPreview(this.scope, this.activity, this.retry, this.onLoaded, this.media, this.index, this.layout, description, flags);
				unit = Unit.INSTANCE;
				result = unit;
				break;
			default:
				description = this.description;
            
				flags = this.flags;
				DraraNexTavoloActivity.loadPreview(this.scope, this.activity, this.retry, this.onLoaded, this.media, this.index, this.layout, description, flags);
				unit = Unit.INSTANCE;
				result = unit;		
		}
		
		return result;
	}
}
