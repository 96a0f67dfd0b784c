/*
 * Runs one of two actions on a note session when called: mode 0 returns whether the session is
 * usable, and any other mode closes the session and returns Unit.
 */
package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

public final class ResourceSupplier implements Task {
	public final int mode;
	public final NoteSession resource;
	
	public ResourceSupplier(NoteSession resource, int type) {
		this.mode = type;
		this.resource = resource;
	}
	
	@Override
	public final Object call() {
		int mode = this.mode;
		NoteSession resource = this.resource;

		Unit unit = Unit.INSTANCE;
	    Object result;
	    switch (mode) {
	        case 0:
	            int defaultVal = DraraNexTavoloActivity.DEFAULT_MODE;
	            result = resource.isUsable();
	            break;
	        default:
	            defaultVal = DraraNexTavoloActivity.DEFAULT_MODE;
	            resource.close();
	            result = unit;
	    }

	    return result;
	}
}
