/*
 * Holds an invitation header, binding digest and link; verify checks an introduction against the
 * digest, and toString prints fixed text so no field appears in the string.
 */
package unnamed;

import java.security.MessageDigest;

public final class MeetingInvitation2 {
   public final MeetingInvitation header;
   public final byte[] digest;
   public final String link;

   public MeetingInvitation2(MeetingInvitation header, byte[] digest, String link) {
      this.header = header;
      this.digest = digest;
      this.link = link;
   }

    public final void verify(MeetingIntroduction introduction) {
        // MessageDigest.isEqual compares the two byte arrays without stopping at the first
        // differing byte.
        ProtocolCodecs.require(introduction.version == 0
                && MessageDigest.isEqual(this.digest, introduction.bindingCommitment()));
    }

    @Override
    public final String toString() {
        return "DraraNexMeetingInvitation(REDACTED)";
    }
}
