/*
 * Maps an account name to a value from the manager's relay roster or its contact-pin cache, with
 * the index choosing which lookup runs. Index 0 and the default return the roster entry, and 2 and
 * 3 return booleans. Indexes 1, 4 and 5 scan the cache for the first pin with that account name
 * and return its timestamp as a Long, or null when none matches.
 */
package unnamed;

import java.util.Iterator;

public final class LookupFunction implements Transform {
	public final int index;
	public final SocialTableManager registry;
	
	public LookupFunction(SocialTableManager db, int num) {
		this.index = num;
		this.registry = db;
	}

	@Override
	public final Object apply(Object obj) {
		int index = this.index;
	    SocialTableManager db = registry;
	    String name = (String) obj;
	    
	    switch (index) {
	        case 0:
	            RosterIndex store0 = db.relayRoster;
	            // A missing roster yields null rather than an exception.
	            return store0 != null ? store0.find(name) : null;
	        case 1:
	            // Throws a NullPointerException on a null name before any scanning starts.
	            name.getClass();
	            Iterable<?> entries = db.entryCache;
	            Iterator<?> iterator = entries.iterator();
	            Object value = null;
	                   
	            while (iterator.hasNext()) {
	            	Object element = iterator.next();
	                AccountContactPin entry = (AccountContactPin)element;
	                
	                // Blocked pins are skipped, so a name whose only pin is blocked yields null
	                // here, unlike index 4.
	                if (Objects2.areEqual(entry.accountName, name) && !entry.blocked) {
	                	value = element;
	                    break;
	                }
	            }
	            
	            AccountContactPin targetResult = (AccountContactPin) value;
	            return targetResult != null ? Long.valueOf(targetResult.timestamp) : null;
	        case 2:
	            name.getClass();                  
	            RosterIndex store1 = db.relayRoster;
	            
	            // Without a roster the answer is false.
	            return store1 != null ? store1.contains(name) : false;
	        case 3:
	            RosterIndex store2 = db.relayRoster;
	            RosterEntry value2 = store2 != null ? store2.find(name) : null;
	            
	            // True only for a roster entry whose key equals the name, has no pending value and
	            // reports itself active; no entry or a mismatched key gives false.
	            return value2 != null &&
	            		Objects2.areEqual(value2.key, name) && 
	            		value2.pending == null && 
	            		value2.isActive();
	        case 4:
	            name.getClass();
	            
	            Iterable<?> entries2 = db.entryCache;
	            Iterator<?> iterator2 = entries2.iterator();
	            Object value3 = null;
	            
	            while (iterator2.hasNext()) {
	            	Object element = iterator2.next();
	                AccountContactPin entry = (AccountContactPin)element;
	                
	                // Blocked pins count here, so the first pin for the name is used whatever its
	                // blocked flag.
	                if (Objects2.areEqual(entry.accountName, name)) {
	                	value3 = element;
	                    break;
	                }
	            }
	            
	            AccountContactPin nameLookup = (AccountContactPin) value3;
	            return nameLookup != null ? Long.valueOf(nameLookup.timestamp) : null;
	        case 5:
	            name.getClass();
	            
	            Iterable<AccountContactPin> entries3 = db.entryCache;
	            Iterator<AccountContactPin> iterator3 = entries3.iterator();
	            AccountContactPin value4 = null;
	                    
	            while (iterator3.hasNext()) {
	            	AccountContactPin element = iterator3.next();
	                
	                if (Objects2.areEqual(element.accountName, name) && !element.blocked) {
	                	value4 = element;
	                    break;
	                }
	            }
	            
	            if (value4 != null) {
	                // Gives the same result as index 1: the first unblocked pin's timestamp,
	                // autoboxed to Long.
	                return value4.timestamp;
	            } else {
	                return null;
	            }
	        default:
	            RosterIndex store3 = db.relayRoster;
	            return store3 != null ? store3.find(name) : null;
	    }
	}
}
