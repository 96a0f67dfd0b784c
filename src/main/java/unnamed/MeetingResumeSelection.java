/*
 * Holds a meeting resume choice with private copies of its key bytes; resumeKey may be null, but
 * resumeSecret must not be, since its length is read to copy it, and toString prints no field
 * values.
 */
package unnamed;

import java.util.Arrays;

public final class MeetingResumeSelection {
   public final String meetingId;
   public final String selectionId;
   public final byte[] resumeKey;
   public final byte[] resumeSecret;

   public MeetingResumeSelection(String meetingId, String selectionId, byte[] resumeKey, byte[] resumeSecret) {
      this.meetingId = meetingId;
      this.selectionId = selectionId;
      if (resumeKey != null) {
         this.resumeKey = Arrays.copyOf(resumeKey, resumeKey.length);
      } else {
         this.resumeKey = null;
      }

      this.resumeSecret = Arrays.copyOf(resumeSecret, resumeSecret.length);
   }

   @Override
   public String toString() {
      return "MeetingResumeSelection(REDACTED)";
   }
}
