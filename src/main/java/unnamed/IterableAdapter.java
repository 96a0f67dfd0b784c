/*
 * Exposes an object as an iterable, with the kind code choosing how: 0 means an object array, 1 a
 * Collection, and anything else an Iterator.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class IterableAdapter implements ItemSequence {
	public final int kind;
	public final Object source;

	public IterableAdapter(int type, Object obj) {
		this.kind = type;
	    this.source = obj;
	}

	@Override
	public final Iterator iterator() {
		int index = this.kind;
	    Object target = this.source;
	    Iterator iter;
	    
	    switch (index) {
	        case 0:
	            Object[] elements = (Object[]) target;
	            return new ArrayIterator(2, elements);
	            
	        case 1:
	            Collection<?> collection = (Collection<?>)target;
	            iter = collection.iterator();
	            return iter;
	        default:
	            // Every call hands back this same iterator, so it can be walked only once.
	            iter = (Iterator)target;
	            return iter;
	    }
	}
}
