/*
 * Stores int keys with object values in a lock-free skip list: a sorted base list of Node2 linked
 * by next, under rows of IndexNode linked right and down from head. add and remove search the
 * index rows right-then-down like findNear, then change the base list by CAS. add may also link a
 * random-height tower through spliceIndex. Removal nulls the value, then unlinkNode puts a key -1
 * marker after the node and bypasses both.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

/**
 * Lock-free skip list keyed by int. The key -1 marks header and deletion-marker nodes.
 */
public final class ConcurrentIntSkipList implements Iterable {
	/**
	 * Top-left index of the highest row; null until the first add, and replaced by CAS through
	 * HEAD_OFFSET.
	 */
	private volatile IndexNode head;
	public final LongCounter2 count;
	
	static {
		try {
			// newUpdater needs each named field to be a volatile field of the given type; any
			// failure here is rethrown unchecked by sneakyThrow.
			HEAD_OFFSET = UnsafeAccess2.UNSAFE.objectFieldOffset(ConcurrentIntSkipList.class.getDeclaredField("head"));
			NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(Node2.class, Node2.class, "next");
			VAL_UPDATER = AtomicReferenceFieldUpdater.newUpdater(Node2.class, Object.class, "val");
			RIGHT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(IndexNode.class, IndexNode.class, "right");
			
		} catch (Throwable cause) {
			throw sneakyThrow(cause);
		}
	}
	
	public ConcurrentIntSkipList() {
		count = ByteArrayConstants.newCounter();
	}
	
	/**
	 * Links the tower topped by right into pred's rows. It walks right past smaller keys and
	 * descends level rows, then splices the row below recursively before CASing the current row.
	 * Returns false for a null tower, key -1, a null pred, an equal key already indexed, or a
	 * tower shorter than the rows.
	 */
	public static boolean spliceIndex(IndexNode pred, int level, IndexNode right) {
		IndexNode succ = right;
		if (succ != null) {
			int pHash, rHash;
			if ((rHash = succ.node.hash) != -1 &&
				pred != null) {
				boolean tryAgain = false;
				for (;;) {
					IndexNode succ2;
					int cmp;
					if ((succ2 = pred.right) != null) {
						Node2 n;
						// Dead or marker index: bypass it, then reread pred.right; cmp 0 means
						// this pass neither links nor descends.
						if ((pHash = (n = succ2.node).hash) == -1 ||
							n.val == null) {
							IndexNode next = succ2.right;
							while (!RIGHT_UPDATER.compareAndSet(pred, succ2, next) &&
								RIGHT_UPDATER.get(pred) == succ2) {
							}
							cmp = 0;
							
						} else {
							if ((cmp = compareKeys(rHash, pHash)) > 0) {
								pred = succ2;
							} else if (cmp == 0) {
								
								return false;
							}
						}
					} else {
						cmp = -1;
					}
					if (cmp < 0) {
						IndexNode d = pred.down;
						if (d != null &&
							level > 0) {
							--level;
							pred = d;
							continue;
						}
						if (d != null &&
							!tryAgain &&
							!spliceIndex(d, 0, succ.down)) {
							return false;
						}
						succ.right = succ2;
						do {
							if (RIGHT_UPDATER.compareAndSet(pred, succ2, succ)) {
								return true;
							}
						} while (RIGHT_UPDATER.get(pred) == succ2);
						// The CAS lost a race; the walk resumes from pred, and tryAgain stops the
						// lower rows from being spliced twice.
						tryAgain = true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the head index's node, the key -1 header, or null before the first add.
	 */
	public final Node2 first() {
		fence = 1;
		IndexNode h = head;
		if (h == null) {
			return null;
		}
		return h.node;
	}
	private static volatile int fence;
	/**
	 * Walks right while the next index key is below key and down otherwise, unlinking dead index
	 * nodes, and returns the bottom-row node it stops on (the header if none is smaller). Returns
	 * null without a head or for key -1.
	 */
	public final Node2 findNear(int key) {
		fence = 1;
		IndexNode q = head;
		if (q != null && key != -1) {
			for (;;) {
				IndexNode d = q.right;
				advance : {
					if (d != null) {
						Node2 n = d.node;
						int k = n.hash;
						if (k == -1 || n.val == null) {
							IndexNode next = d.right;
							while (!RIGHT_UPDATER.compareAndSet(q, d, next) && RIGHT_UPDATER.get(q) == d) {
							}
							continue;
						}
						if (compareKeys(key, k) > 0) {
							break advance;
						}
					}
					d = q.down;
					if (d == null) {
						return q.node;
					}
				}
				q = d;
			}
		}
		return null;
	}
	
	/**
	 * Equal keys are not replaced; a new entry goes in front of them. level counts the rows
	 * descended from head and later chooses where the tower is spliced.
	 */
	public final void add(int key, Object value) {
		NullChecks.checkNotNull(value, "value");
		if (key == -1) {
			ThrowHelpers.throwIllegalArgument();
			return;
		}
		for (;;) {
			fence = 1;
			IndexNode h = head;
			int level = 0;
			Node2 b;
			if (h == null) {
				b = new Node2(-1, null, null);
				h = new IndexNode(b, null, null);
				for (;;) {
					Unsafe unsafe = UnsafeAccess2.UNSAFE;
					long offset = HEAD_OFFSET;
					if (unsafe.compareAndSwapObject(this, offset, null, h)) {
						break;
					}
					// Another thread set the head first; b is cleared so the loop restarts with
					// that head.
					if (unsafe.getObjectVolatile(this, offset) != null) {
						b = null;
						break;
					}
				}
			} else {
				IndexNode s = h;
				for (;;) {
					IndexNode q = s.right;
					advance : {
						if (q != null) {
							Node2 n = q.node;
							int k = n.hash;
							if (k == -1 || n.val == null) {
								IndexNode next = q.right;
								while (!RIGHT_UPDATER.compareAndSet(s, q, next) && RIGHT_UPDATER.get(s) == q) {
								}
								continue;
							}
							if (compareKeys(key, k) > 0) {
								break advance;
							}
						}
						q = s.down;
						if (q == null) {
							b = s.node;
							break;
						}
						level++;
					}
					s = q;
				}
			}
			if (b != null) {
				Node2 z;
				insert : for (;;) {
					Node2 n = b.next;
					int c;
					if (n == null) {
						c = -1;
					} else {
						int k = n.hash;
						// A marker follows b, so b is being deleted; z stays null and the search
						// restarts.
						if (k == -1) {
							z = null;
							break;
						}
						if (n.val == null) {
							unlinkNode(b, n);
							c = 1;
						} else {
							c = compareKeys(key, k);
							if (c > 0) {
								b = n;
							}
						}
					}
					// If the CAS fails and b.next has changed, the walk continues from b instead
					// of restarting.
					if (c <= 0) {
						z = new Node2(key, value, n);
						do {
							if (NEXT_UPDATER.compareAndSet(b, n, z)) {
								break insert;
							}
						} while (NEXT_UPDATER.get(b) == n);
					}
				}
				if (z != null) {
					int rnd = RandomProvider.current().nextInt();
					// roughly one insertion in four gets index levels
					if ((rnd & 3) == 0) {
						// Each leading 1 bit of this 64-bit value adds one tower row, so each
						// extra row has about even odds.
						long bits = (long) RandomProvider.current().nextInt() << 32 | rnd & 0xffffffffL;
						IndexNode x = null;
						for (;;) {
							x = new IndexNode(z, x, null);
							// Example: a head three rows tall (level 2) and bits starting 1 then 0
							// give a two-node tower and level 1, so spliceIndex descends one row
							// and links the bottom two rows. If the 1 bits outlast the rows, level
							// reaches -1 and a new top row follows.
							if (bits >= 0L || --level < 0) {
								break;
							}
							bits <<= 1;
						}
						// hx puts z above the tower and nh puts the header above the old head; the
						// CAS is retried only while head is still h.
						if (spliceIndex(h, level, x) && level < 0 && head == h) {
							IndexNode hx = new IndexNode(z, x, null);
							IndexNode nh = new IndexNode(h.node, h, hx);
							Unsafe unsafe;
							long offset;
							do {
								unsafe = UnsafeAccess2.UNSAFE;
								offset = HEAD_OFFSET;
							} while (!unsafe.compareAndSwapObject(this, offset, h, nh)
									&& unsafe.getObjectVolatile(this, offset) == h);
						}
						// The entry was removed during the splice; searching for its key unlinks
						// the index nodes left pointing at it.
						if (z.val == null) {
							findNear(key);
						}
					}
					count.add(1L);
					return;
				}
			}
		}
	}
	
	public static int compareKeys(int a, int b) {
		if (a < b)  {
			return -1;
		}
		if (a == b) {
			return 0;
		}
		return 1;
	}
	/**
	 * Needs n's value already null. The marker after n stops inserts after n; then b.next is moved
	 * past n and the marker, giving up once another thread has changed b.next.
	 */
	public static void unlinkNode(Node2 b, Node2 n) {
		Node2 sn;
		outer : for (;;) {
			sn = n.next;
			if (sn != null && sn.hash == -1) {
				sn = sn.next;
				break;
			}
			Node2 p = new Node2(-1, null, sn);
			do {
				if (NEXT_UPDATER.compareAndSet(n, sn, p)) {
					break outer;
				}
			} while (NEXT_UPDATER.get(n) == sn);
		}
		
		while (!NEXT_UPDATER.compareAndSet(b, n, sn))
			if (NEXT_UPDATER.get(b) != n) {
				break;
			}
	}
	/**
	 * count is clamped to 0 through Integer.MAX_VALUE.
	 */
	public final int size() {
		if (first() == null) {
			return 0;
		}
		long n = count.value();
		
		return ((n < 0) ?
				0 :
				(n >= Integer.MAX_VALUE) ?
				Integer.MAX_VALUE :
				(int)n);
	}

	/**
	 * Removes one entry equal in both key and value, checking each equal-key entry in order;
	 * returns false for a null value or no match.
	 */
	public final boolean remove(int key, Object value) {
		if (key == -1) {
			ThrowHelpers.throwIllegalArgument();
			return false;
		}
		if (value == null) {
			return false;
		}
		Object removed = null;
		outer : for (;;) {
			// After a removal the loop returns here once more, so findNear unlinks index nodes of
			// the removed node before the break.
			Node2 b = findNear(key);
			if (b == null || removed != null) {
				break;
			}
			for (;;) {
				Node2 n = b.next;
				if (n == null) {
					break;
				}
				int k = n.hash;
				if (k == -1) {
					continue outer;
				}
				Object v = n.val;
				if (v == null) {
					unlinkNode(b, n);
					continue;
				}
				int c = compareKeys(key, k);
				if (c <= 0) {
					if (c < 0) {
						break;
					}
					// Only the thread whose CAS nulls the value unlinks the node and counts the
					// removal.
					if (value.equals(v)) {
						do {
							if (VAL_UPDATER.compareAndSet(n, v, null)) {
								unlinkNode(b, n);
								removed = v;
								continue outer;
							}
						} while (VAL_UPDATER.get(n) == v);
						continue;
					}
				}
				b = n;
			}
			break;
		}
		if (removed != null) {
			// drop an empty top index level
			IndexNode h = head;
			// Runs only when the top three rows are empty, so a head under three rows tall is
			// never lowered.
			if (h != null && h.right == null) {
				IndexNode d = h.down;
				if (d != null && d.right == null) {
					IndexNode dd = d.down;
					if (dd != null && dd.right == null) {
						Unsafe unsafe;
						long offset;
						do {
							unsafe = UnsafeAccess2.UNSAFE;
							offset = HEAD_OFFSET;
							if (unsafe.compareAndSwapObject(this, offset, h, d)) {
								// A tower reached the old top row during the swap, so the old head
								// is put back.
								if (h.right != null) {
									Unsafe unsafe2;
									long offset2;
									boolean swapped;
									do {
										unsafe2 = UnsafeAccess2.UNSAFE;
										offset2 = HEAD_OFFSET;
										swapped = unsafe2.compareAndSwapObject(this, offset2, d, h);
									} while (!swapped && unsafe2.getObjectVolatile(this, offset2) == d);
								}
								break;
							}
						} while (unsafe.getObjectVolatile(this, offset) == h);
					}
				}
			}
			count.add(-1L);
		}
		return removed != null;
	}
	
	@Override
	public final Iterator iterator() {
		return new NodeIterator(this);
	}
	public static final long HEAD_OFFSET;
	public static final AtomicReferenceFieldUpdater NEXT_UPDATER;
	public static final AtomicReferenceFieldUpdater VAL_UPDATER;
	public static final AtomicReferenceFieldUpdater RIGHT_UPDATER;
	/**
	 * The cast to T is erased, so a checked Throwable escapes undeclared; the return type only
	 * lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable cause) throws T {
		throw (T)cause;
	}
}
