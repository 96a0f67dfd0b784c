/*
 * Presents one of three collection shapes as a single Iterator, with the constructor fixing kind:
 * 0 walks an IndexedMap through a PairIterator, 1 follows ListNode links of an EntryList, and 2
 * walks a CountedMap through an EntryIterator2. Every method switches on kind and casts source and
 * cursor to match. The map kinds return a new IndexedMapEntry for the advanced index, while the
 * list kind returns the node itself and cannot remove.
 */
package unnamed;

import java.util.Iterator;

public final class CompositeIterator implements Iterator {
	public CompositeIterator(IndexedMap map) {
		this.kind = 0;
		this.source = map;
		this.cursor = new PairIterator(map);
	}

	public CompositeIterator(EntryList list) {
		this.kind = 1;
		this.source = list;
		this.cursor = list.head;
	}

	public CompositeIterator(CountedMap map) {
		this.kind = 2;
		this.source = map;
		this.cursor = new EntryIterator2(map);
	}

	@Override
	public boolean hasNext() {
		switch(kind) {
			case 0:
				return ((PairIterator)cursor).hasNext();
			case 1:
				// The list is circular and the cursor starts at head, so reaching head again after
				// the last node ends the walk.
				return ((ListNode)cursor).after != ((EntryList)source).head;
			default:
				return ((EntryIterator2)cursor).hasNext();
		}
	}

	@Override
	public Object next() {
		switch(kind) {
			case 0:
				PairIterator iterator = (PairIterator)cursor;
				if(iterator.hasNext()) {
					iterator.advance();
					return new IndexedMapEntry((IndexedMap)source, iterator.index, 0);
				}
				ErrorReporter.reportNoSuchElement();
				return null;
			case 1:
				ListNode node = ((ListNode)cursor).after;
				cursor = node;
				if(node != ((EntryList)source).head) {
					return node;
				}
				ErrorReporter.reportNoSuchElement();
				return null;
			default:
				EntryIterator2 entries = (EntryIterator2)cursor;
				if(entries.hasNext()) {
					entries.advance();
					return new IndexedMapEntry((CountedMap)source, entries.index, 1);
				}
				ErrorReporter.reportNoSuchElement();
				return null;
		}
	}

	@Override
	public void remove() {
		switch(kind) {
			case 0:
				((PairIterator)cursor).remove();
				return;
			case 1:
				throw new UnsupportedOperationException("read only");
			default:
				((EntryIterator2)cursor).remove();
		}
	}

	public final int kind;
	public final Object source;
	public Object cursor;
}
