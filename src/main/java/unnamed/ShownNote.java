/*
 * Holds a note session, a LinearLayout and a SecureBuffer that may be null, with equality and
 * hashing defined over all three.
 */
package unnamed;

import android.widget.LinearLayout;

public final class ShownNote {
  public final NoteSession note;
  public final LinearLayout container;
  public final SecureBuffer visual;

  public ShownNote(NoteSession note, LinearLayout container, SecureBuffer visual) {
    this.note = note;
    this.container = container;
    this.visual = visual;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ShownNote)) return false;
    ShownNote that = (ShownNote) other;
    // note is compared by identity, container with equals and visual null-tolerantly; hashCode
    // stays consistent because identical notes have equal hash codes. A null note or container
    // makes hashCode throw, and a null container makes equals throw.
    return note == that.note
        && container.equals(that.container)
        && Objects2.equal(visual, that.visual);
  }

  @Override
  public int hashCode() {
    // Combines as (h(note) * 31 + h(container)) * 31 + h(visual), using 0 for a null visual.
    int hash = note.hashCode();
    hash = hash * 31 + container.hashCode();
    hash = hash * 31 + (visual == null ? 0 : visual.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    return "ShownNote(note=" + note + ", container=" + container + ", visual=" + visual + ")";
  }
}
