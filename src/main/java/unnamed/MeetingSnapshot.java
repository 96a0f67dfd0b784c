/*
 * Value class compared field by field: strings go through Objects2.areEqual and booleans and
 * startTime by value. hashCode folds the fields in the same order with a factor of 31, and
 * toString reveals only the state.
 */
package unnamed;

/**
 * Immutable snapshot of one meeting. All thirteen fields take part in equals and hashCode. title,
 * location, topic and notes may be null; meetingId and state may not.
 * In a pairing meeting title is the peer's name, location the peer's key, topic the review code,
 * notes the resume token, startTime the poll interval in ms, hostJoined whether a connected
 * meeting may reconnect, and archived whether the pairing renews an existing contact.
 */
public final class MeetingSnapshot {
   /**
    * meetingId must be non-null, because equals and hashCode call its methods directly.
    */
   public final String meetingId;
   /**
    * Must be non-null: hashCode calls state.hashCode(), while equals compares state by reference.
    */
   public final PeerState state;
   public final String title;
   public final String location;
   public final boolean recording;
   public final boolean locked;
   public final String topic;
   public final boolean muted;
   public final long startTime;
   public final boolean hostJoined;
   public final boolean ended;
   public final String notes;
   public final boolean archived;

   public MeetingSnapshot(
      String meetingId,
      PeerState state,
      String title,
      String location,
      boolean recording,
      boolean locked,
      String topic,
      boolean muted,
      long startTime,
      boolean hostJoined,
      boolean ended,
      String notes,
      boolean archived
   ) {
      this.meetingId = meetingId;
      this.state = state;
      this.title = title;
      this.location = location;
      this.recording = recording;
      this.locked = locked;
      this.topic = topic;
      this.muted = muted;
      this.startTime = startTime;
      this.hostJoined = hostJoined;
      this.ended = ended;
      this.notes = notes;
      this.archived = archived;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof MeetingSnapshot) {
            MeetingSnapshot snapshot = (MeetingSnapshot)other;
            // The fields are checked in declaration order, and the first mismatch returns false.
            if (!this.meetingId.equals(snapshot.meetingId)) {
               return false;
            } else if (this.state != snapshot.state) {
               return false;
            } else if (!Objects2.areEqual(this.title, snapshot.title)) {
               return false;
            } else if (!Objects2.areEqual(this.location, snapshot.location)) {
               return false;
            } else if (this.recording != snapshot.recording) {
               return false;
            } else if (this.locked != snapshot.locked) {
               return false;
            } else if (!Objects2.areEqual(this.topic, snapshot.topic)) {
               return false;
            } else if (this.muted != snapshot.muted) {
               return false;
            } else if (this.startTime != snapshot.startTime) {
               return false;
            } else if (this.hostJoined != snapshot.hostJoined) {
               return false;
            } else if (this.ended != snapshot.ended) {
               return false;
            } else if (!Objects2.areEqual(this.notes, snapshot.notes)) {
               return false;
            } else {
               return this.archived == snapshot.archived;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Each step adds a field's hash and multiplies by 31, and a null string adds 0. For example,
      // a meetingId hash of 1 and a state hash of 2 give (1*31 + 2)*31 = 1023 before the title is
      // folded in.
      int hash = this.meetingId.hashCode() * 31;
      hash = (hash + this.state.hashCode()) * 31;
      String title = this.title;
      hash = (hash + (title == null ? 0 : title.hashCode())) * 31;
      String location = this.location;
      hash = HashUtil.hashBoolean(
         HashUtil.hashBoolean((hash + (location == null ? 0 : location.hashCode())) * 31, 31, this.recording), 31, this.locked
      );
      String topic = this.topic;
      hash = HashUtil.hashBoolean(
         HashUtil.hashBoolean(
            HashUtil.hashLong(
               HashUtil.hashBoolean((hash + (topic == null ? 0 : topic.hashCode())) * 31, 31, this.muted), 31, this.startTime
            ),
            31,
            this.hostJoined
         ),
         31,
         this.ended
      );
      String notes = this.notes;
      hash = (hash + (notes != null ? notes.hashCode() : 0)) * 31;
      // archived is added last without a further multiply. Boolean.hashCode gives 1231 for true
      // and 1237 for false.
      return Boolean.hashCode(this.archived) + hash;
   }

   @Override
   public final String toString() {
      // The other twelve fields, including names, keys and tokens, are left out of the text.
      return "MeetingSnapshot(state=" + this.state + ")";
   }
}
