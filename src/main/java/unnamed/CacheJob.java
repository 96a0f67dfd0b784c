/*
 * Task that runs one of several reads or updates against a Dispatcher, chosen by the kind passed
 * at construction. Kind 0 prunes owner.envelopes and returns what is left, and kind 1 returns the
 * notices the current session still holds. Kinds 2 through 8 all return owner.snapshot.get(), and
 * any other kind pushes the session expiry forward. Kind 0, kind 1 and the default branch hold a
 * lock on the envelope map or on the session while they work.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CacheJob implements Task {
   public final int kind;
   public final Dispatcher owner;

   public CacheJob(Dispatcher owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object call() {
      int kind = this.kind;
      Dispatcher owner = this.owner;
      switch (kind) {
         case 0: {
            List list;
            // Pruning and the copy both happen under one hold of the map's lock.
            synchronized (owner.envelopes) {
               ShareSession session = owner.currentSession();
               Iterator iterator = owner.envelopes.entrySet().iterator();
               // drop every entry the session rejects
               while (iterator.hasNext()) {
                  Map.Entry entry = (Map.Entry) iterator.next();
                  try {
                     session.checkCopyOffer((Envelope) entry.getValue());
                  } catch (RejectedOperationException e) {
                     // Removal goes through the iterator, which avoids
                     // ConcurrentModificationException while looping.
                     iterator.remove();
                  }
               }
               Collection values = owner.envelopes.values();
               list = Lists.toList(values);
            }
            return list;
         }
         case 1: {
            ShareSession session = owner.currentSession();
            Object result;
            synchronized (session) {
               // An inactive session drops all held notices and yields the shared empty list.
               if (!session.isActive()) {
                  session.recentNotices.clear();
                  result = EmptyList.INSTANCE;
               } else {
                  session.sweepExpired();
                  // now is read once, after sweepExpired, so every entry is judged against the
                  // same time.
                  long now = session.currentTime();
                  Set entries = session.recentNotices.entrySet();
                  ListUtil.removeMatching(entries, new ExpiredEntryFilter(session, now, 2), true);
                  Iterable held = session.recentNotices.values();
                  // The result is a new list of notices sized to the held count, not a view of
                  // recentNotices.
                  ArrayList lines = new ArrayList<>(CollectionUtil.sizeOrDefault(held));
                  for (RecentNotice line : (Iterable<RecentNotice>) held) {
                     lines.add(line.notice);
                  }
                  result = lines;
               }
            }
            return result;
         }
         case 2:
            return owner.snapshot.get();
         case 3:
            return owner.snapshot.get();
         case 4:
            return owner.snapshot.get();
         case 5:
            return owner.snapshot.get();
         case 6:
            return owner.snapshot.get();
         case 7:
            return owner.snapshot.get();
         case 8:
            return owner.snapshot.get();
         default: {
            ShareSession session = owner.currentSession();
            synchronized (session) {
               session.requireSession();
               // addExact throws ArithmeticException instead of wrapping on overflow; for example,
               // a currentTime of 5000 gives an expiry of 15000.
               session.sessionExpiry = Math.addExact(session.currentTime(), 10000L);
            }
            return Unit.INSTANCE;
         }
      }
   }
}
