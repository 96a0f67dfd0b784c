/*
 * Tests a live session's contact list against an event path and a key, and returns false whenever
 * the session is not live. Which constructor was called sets the mode. Mode 0 asks whether no
 * contact carries both the path and the key. Mode 1 finds the one contact with that path and
 * compares its key with the given key.
 */
package unnamed;

import java.util.ArrayList;

public final class MatchPredicate implements Task {
  public final int mode;
  public final AppSession table;
  public final String eventId;
  public final SessionKey key;

  /**
   * Mode 0: check is true only when no contact has both this path and this key.
   */
  public MatchPredicate(AppSession table, String eventId, SessionKey key) {
    this.mode = 0;
    this.table = table;
    this.eventId = eventId;
    this.key = key;
  }

  /**
   * Mode 1: the arguments are the same as mode 0's in a different order, and that order alone
   * selects this mode.
   */
  public MatchPredicate(AppSession table, SessionKey key, String eventId) {
    this.mode = 1;
    this.table = table;
    this.key = key;
    this.eventId = eventId;
  }

  @Override
  public Object check() {
    int mode = this.mode;
    boolean matched = false;
    String eventId = this.eventId;
    SessionKey key = this.key;
    AppSession table = this.table;
    switch (mode) {
      case 0:
        if (table.isLive()) {
          ArrayList contacts = table.contacts.snapshot();
          // An empty list or an exhausted scan (break search) both reach matched = true; a contact
          // whose path and key both match makes the method return false from inside the loop.
          search: {
            if (!contacts.isEmpty()) {
              int count = contacts.size();
              int index = 0;
              SocialKnownContact contact;
              do {
                if (index >= count) {
                  break search;
                }
                Object o = contacts.get(index);
                index++;
                contact = (SocialKnownContact) o;
              } while (!ProtocolCodec.pathOf(contact).equals(eventId)
                  || !table.keyOf(contact).equals(key));
              return matched;
            }
          }
          matched = true;
        }
        return matched;
      default:
        if (table.isLive()) {
          ArrayList contacts = table.contacts.snapshot();
          int count = contacts.size();
          SessionKey none = null;
          int matchCount = 0;
          int index = 0;
          Object found = null;
          // Keeps a contact only when exactly one has the path: a second hit clears found, and so
          // does a scan with no hits. With eventId a, paths [a, b] keep the first item, while [a,
          // b, a] or [b] give null.
          while (true) {
            if (index < count) {
              Object item = contacts.get(index);
              index++;
              if (!ProtocolCodec.pathOf((SocialKnownContact) item).equals(eventId)) {
                continue;
              }
              if (matchCount == 0) {
                matchCount = 1;
                found = item;
                continue;
              }
            } else if (matchCount != 0) {
              break;
            }
            found = null;
            break;
          }
          SocialKnownContact contact = (SocialKnownContact) found;
          // With no single contact to use, null stands in for its key in the comparison.
          if (Objects2.equal(
              contact != null ? table.keyOf(contact) : none, key)) {
            matched = true;
          }
        }
        return matched;
    }
  }
}
